/*
 * Navigation bar fragment whose public methods each build a new destination fragment and ask
 * MainActivity to show it. onCreateView inflates the bar layout and caches the hosting activity,
 * so the show methods work only after the view has been created. Every call passes true and
 * FragmentTransaction.TRANSIT_ENTER_MASK to activateFragment, with either a literal tag or the
 * destination class's Tag constant.
 */
package com.telsario.tct.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.fragments.menu.MainMenuFragment;
import com.telsario.tct.fragments.menu.TransportPortalsFragment;
import com.telsario.tct.fragments.privateTransport.IncidentsSearchFragment;
import com.telsario.tct.fragments.privateTransport.PrivatePoiSearchFragment;
import com.telsario.tct.fragments.privateTransport.PrivateRouteSearchFragment;
import com.telsario.tct.fragments.publicTransport.AnnouncementsSearchFragment;
import com.telsario.tct.fragments.publicTransport.PublicPoiSearchFragment;
import com.telsario.tct.fragments.publicTransport.PublicRouteSearchFragment;

public class ContextBarFragment extends Fragment{

	public static final String Tag = "ContextBarFragment";	
	/**
	 * Set in onCreateView and null before then; each show method dereferences it.
	 */
	MainActivity mainActivity;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_context_bar, container, false);
		mainActivity = (MainActivity)getActivity();
		
		return v;
	}


	/**
	 * A new fragment instance is built on every call, and the tag string identifies it to
	 * activateFragment.
	 */
	public void showMainMenu( View v ){
		mainActivity.activateFragment("MainMenuFragment", new MainMenuFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK );	
	}


	public void showTransportPortals( View v){
		mainActivity.activateFragment("TransportPortalsFragment", new TransportPortalsFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
	}


	/**
	 * The private and public route, incident and POI searches use each class's own Tag constant as
	 * the fragment tag.
	 */
	public void showPrivateRouteSearch( View v){
		mainActivity.activateFragment(PrivateRouteSearchFragment.Tag, new PrivateRouteSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
	}
	public void showPrivateIncidentSearch( View v ){
		mainActivity.activateFragment(IncidentsSearchFragment.Tag, new IncidentsSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
	}
	public void showPrivatePoiSearch( View v ){
		mainActivity.activateFragment(PrivatePoiSearchFragment.Tag, new PrivatePoiSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
	}
	public void showPublicRouteSearch( View v){
		mainActivity.activateFragment(PublicRouteSearchFragment.Tag, new PublicRouteSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK); 
	}
	public void showPublicAnnouncementSearch( View v ){
		// Uses a literal tag string rather than a Tag constant, so renaming the class leaves this
		// tag unchanged.
		mainActivity.activateFragment("AnnouncementsSearchFragment", new AnnouncementsSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
	}
	public void showPublicPoiSearch( View v ){
		mainActivity.activateFragment( PublicPoiSearchFragment.Tag, new PublicPoiSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
	}

}
