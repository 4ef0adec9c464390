/*
 * Footer bar fragment that inflates fragment_footer_bar without attaching it to the container. It
 * caches the hosting MainActivity in onCreate and defines no other behaviour.
 */
package com.telsario.tct.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;

public class FooterBarFragment extends Fragment{

    public static String Tag = "FooterBarFragment";

    MainActivity mainActivity;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){

        return inflater.inflate(R.layout.fragment_footer_bar, container, false);

    }

}
