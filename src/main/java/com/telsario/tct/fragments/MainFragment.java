/*
 * Inflates fragment_main with attachToRoot false, because the fragment manager adds the returned
 * view to the container itself; the fragment keeps no state.
 */
package com.telsario.tct.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsario.tct.R;

/**
 * Blank front-end fragment that only inflates the main layout.
 */	

public class MainFragment extends Fragment{	

	public static final String TAG = "MainFragment";

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){

		View view = inflater.inflate(R.layout.fragment_main, container, false );

		return view;
	}

}
