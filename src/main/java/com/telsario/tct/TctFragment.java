package com.telsario.tct;

import android.support.v4.app.Fragment;

/**
 * Base fragment of the portal screens.
 */
public class TctFragment extends Fragment
{
    protected int gotoOnBackPressed;
}
