/*
 * Lets the user pick a date and time and stores it on the shared RouteQuery kept in
 * MainActivity.dataObjects under "PublicRouteQuery". onCreateView seeds the pickers from that
 * query, limits the selectable dates and wires the buttons. Confirm writes the picked moment as
 * the start or end date, depending on isDepartingTime, then goes back; cancel only goes back. The
 * two mode buttons flip isDepartingTime and swap their text colours, and onCreateDialog with
 * onTimeSet give a TimePickerDialog path that stores the same query.
 */
package com.telsario.tct.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.RouteQuery;

import java.util.Calendar;

public class DateTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

    public static String Tag = "DateTimePickerFragment";
	MainActivity mainActivity;
	/**
	 * When true, confirm writes the start date; when false, the end date. Each new fragment
	 * instance starts in departing mode.
	 */
	private boolean isDepartingTime = true;

	/**
	 * Called from both onCreateView and onResume, so header and footers stay hidden after
	 * returning to this screen.
	 */
	public void updateContext(){
		mainActivity.hideFooters();
		mainActivity.hideHeader();
	}

	@Override
	public void onResume(){
		super.onResume();
        updateContext();
		mainActivity.gotoState = 4;
		mainActivity.currentScreen = MainActivity.NORMAL;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mainActivity = (MainActivity)getActivity();
        updateContext();
        View v =  inflater.inflate(R.layout.fragment_date_time_picker, container, false);

		((Button)v.findViewById(R.id.button_public_route_time_picker_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});
 
		//Start from the date already stored in the query, if any
		Calendar cal = Calendar.getInstance();
		// Seed order is the query's start date, then its end date, then the current time from
		// Calendar.getInstance().
		RouteQuery routeQuery = null;
		if ( mainActivity.dataObjects.containsKey("PublicRouteQuery") ){
			routeQuery = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
		}
		if (routeQuery != null ){
			if ( routeQuery.getStartDate() != null )
				cal.setTime(routeQuery.getStartDate());
			else if ( routeQuery.getEndDate() != null)
				cal.setTime(routeQuery.getEndDate());
		}


		final TimePicker tp = (TimePicker)v.findViewById(R.id.timepicker_public_route_search);
		tp.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		// In 24-hour view, HOUR_OF_DAY (0–23) maps directly onto setCurrentHour.
		tp.setIs24HourView(true);
		tp.setCurrentHour( cal.get(Calendar.HOUR_OF_DAY) );
		tp.setCurrentMinute( cal.get(Calendar.MINUTE) );


		final DatePicker dp = (DatePicker)v.findViewById(R.id.date_picker_public_route_search);
		dp.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		dp.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			dp.setCalendarViewShown(false);
			// The lower bound is now minus one hour (60*60*1000 = 3,600,000 ms) and the upper
			// bound now plus 30 days. The l suffixes keep the product in long: 3,600,000*24*30 =
			// 2,592,000,000, which exceeds Integer.MAX_VALUE (2,147,483,647).
			dp.setMinDate(System.currentTimeMillis() - 60l*60l*1000);
			dp.setMaxDate(System.currentTimeMillis() + 60l*60l*1000*24*30 );
		}else{
			//Older devices: reset the picker when a date before the initial one is chosen

			final int minYear = cal.get(Calendar.YEAR);
			final int minMonth = cal.get(Calendar.MONTH);
			final int minDay = cal.get(Calendar.DAY_OF_MONTH);
			final Calendar calendar = cal;

			dp.init(minYear, minMonth, minDay, new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					Calendar chosenDate = Calendar.getInstance();
					chosenDate.set(Calendar.MILLISECOND, 999);
					// set(year, month, day) leaves the hour, minute and second at the current
					// time, so the comparison uses that instant on the chosen day. If the seed
					// instant is later, init restores the seed date and reinstalls this same
					// listener.
					chosenDate.set(year, monthOfYear, dayOfMonth);
					if ( calendar.after(chosenDate) )
						view.init(minYear, minMonth, minDay, this);

				}
			});
		}



		((Button)v.findViewById(R.id.button_public_route_time_picker_confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the stored query when there is one, so writing the start date keeps any
				// end date or offsets already on it.
				RouteQuery routeQuery = new RouteQuery();

				if ( mainActivity.dataObjects.containsKey("PublicRouteQuery") ){
					routeQuery = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
				}
				
				int minute = tp.getCurrentMinute();
				int hour = tp.getCurrentHour();
				int day = dp.getDayOfMonth();
				int month = dp.getMonth();
				int year = dp.getYear();
				// Overwrites year through minute on the shared cal; seconds and milliseconds keep
				// the values from when cal was seeded.
				cal.set(year, month, day, hour, minute);
				
				if ( isDepartingTime  )
					routeQuery.setStartDate( cal.getTime());
				else
					routeQuery.setEndDate(cal.getTime());
				
				// Stored under the same key before going back, so the previous screen can read it
				// from dataObjects.
				mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
				mainActivity.onBackPressed();
			}
		});



		((Button)v.findViewById(R.id.button_public_route_time_picker_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});

		final Button departingButton = (Button)v.findViewById(R.id.time_date_departing_button);
		final Button arrivalButton = (Button)v.findViewById(R.id.time_date_arriving_button);



		departingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both mode buttons toggle rather than select, so tapping the button that is
				// already active switches modes; lr colours the active button and git the other.
				isDepartingTime = !isDepartingTime;
				if ( isDepartingTime ) {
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
				isDepartingTime = !isDepartingTime;
				if ( isDepartingTime ) {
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
	public Dialog onCreateDialog( Bundle savedInstanceState){
		//create a timepicker based off of the system calendar. 
		Calendar calendar = Calendar.getInstance();
		// Starts at the current time and follows the system 12/24-hour setting, unlike the inline
		// picker, which is fixed to 24-hour.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return new TimePickerDialog( mainActivity , this, hour, minute, DateFormat.is24HourFormat(mainActivity));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourofday, int minute ) {
		// Stores the existing query, or a new empty RouteQuery when none is stored, under
		// "PublicRouteQuery".
		RouteQuery routeQuery = new RouteQuery();

		if ( mainActivity.dataObjects.containsKey("PublicRouteQuery") ){
			routeQuery = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
		}

		mainActivity.dataObjects.put("PublicRouteQuery", routeQuery );
	}

}
