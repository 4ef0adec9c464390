/*
 * Lists selectable time offsets and stores the tapped one on the shared RouteQuery in
 * MainActivity.dataObjects under "PublicRouteQuery". onCreateView hides the header and footers and
 * wires two buttons that flip departingTime. onActivityCreated loads two parallel resource arrays
 * and fills the list from the display strings. onItemClick maps the tapped row to its integer,
 * writes it as the start or end offset, and goes back.
 */
package com.telsario.tct.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.RouteQuery;

public class DepartureTimeOffsetFragment extends ListFragment implements AdapterView.OnItemClickListener{

 public static String Tag = "DepartureTimeOffsetFragment";
 /**
  * getActivity() returns null before the fragment is attached; the field is reassigned in
  * onCreateView and onActivityCreated.
  */
 MainActivity mainActivity = (MainActivity)getActivity();
 /**
  * Parallel to timeOffsetStringArray: the row position indexes both, so the two resource arrays
  * need the same length and order. For example, display row 2 stores timeOffsetIntArray[2].
  */
 int[] timeOffsetIntArray;
 String[] timeOffsetStringArray;
 boolean departingTime = true;
 
 
 void createTimeOffsetArray(){
	 timeOffsetIntArray = mainActivity.getResources().getIntArray(R.array.time_intervals );
	 timeOffsetStringArray = mainActivity.getResources().getStringArray(R.array.time_intervals_display);
 }
 
 @Override
 public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
   mainActivity = (MainActivity)getActivity();
   mainActivity.hideHeader();
   mainActivity.hideFooters();
   mainActivity.gotoState = 4;
   mainActivity.currentScreen = MainActivity.NORMAL;
  
   View v = inflater.inflate(R.layout.fragment_departure_time_offset, container, false );
   
   final Button departingButton = (Button)v.findViewById(R.id.time_offset_departing_button);
   final Button arrivalButton = (Button)v.findViewById(R.id.time_offset_arriving_button);
   departingButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles rather than selects, as the arrival button does, so tapping the active
			// button switches mode.
			departingTime = !departingTime;
			if ( departingTime ) {
				departingButton.setTextColor(mainActivity.getResources().getColor(R.color.lr));
				arrivalButton.setTextColor(mainActivity.getResources().getColor(R.color.git));
			}
			else{
				departingButton.setTextColor(mainActivity.getResources().getColor(R.color.git));
				arrivalButton.setTextColor(mainActivity.getResources().getColor(R.color.lr));
			}
		}
		});


	arrivalButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			departingTime = !departingTime;
			if ( departingTime ) {
				departingButton.setTextColor(mainActivity.getResources().getColor(R.color.lr));
				arrivalButton.setTextColor(mainActivity.getResources().getColor(R.color.git));
			}
			else{
				departingButton.setTextColor(mainActivity.getResources().getColor(R.color.git));
				arrivalButton.setTextColor(mainActivity.getResources().getColor(R.color.lr));
			}
		}
	});
   
   return v;
 }
 
 @Override
 public void onActivityCreated( Bundle savedInstanceState){
	 super.onActivityCreated(savedInstanceState);
	 mainActivity  = (MainActivity)getActivity();
	 
	 createTimeOffsetArray();
	 
	 // Rows show only the display strings; the matching integers are read by position in
	 // onItemClick.
	 ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_list_item_1, timeOffsetStringArray);
	 setListAdapter(adapter);
 
	 // Runs after onCreateView, so the list view from the inflated layout already exists here.
	 getListView().setOnItemClickListener(this);
 }
 
 
 @Override
 public void onItemClick( AdapterView<?> adapterView, View view, int position, long id){
	 // Reuses the stored query so that only the chosen start or end offset changes; a new
	 // RouteQuery is used when none is stored.
	 RouteQuery routeQuery = new RouteQuery();
	 
	 if ( mainActivity.dataObjects.containsKey("PublicRouteQuery")){
		 routeQuery = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
	 }
	 
	 if ( departingTime )
		 routeQuery.setStartTimeOffset(timeOffsetIntArray[position]);
	 else
		 routeQuery.setEndTimeOffset(timeOffsetIntArray[position]);
 	
	 mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
	 
	 mainActivity.onBackPressed();
 }

}
