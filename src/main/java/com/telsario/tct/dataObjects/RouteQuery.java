/*
 * Holds the inputs for one journey search and turns them into query values and a display label.
 * The inputs are the start and end points with their text, whether the trip is public, the
 * excluded modes and operators, and either an absolute date or an integer offset for departure or
 * arrival. The four time setters update two flags, isDepartureTime and isTimeOffset.
 * getDateDisplayString, getStartDateForQuery and getEndDateForQuery all branch on these flags, so
 * the time setter called last decides which value is used. Adding to or removing from an exclusion
 * list replaces it with a fresh copy.
 */
package com.telsario.tct.dataObjects;

import com.telsario.tct.MainActivity;
import com.telsario.tct.utilities.DateUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RouteQuery implements Serializable{
	private String privateMode;
	/**
	 * Null until set. Both null and empty mean no exclusions for the isUsing checks and for
	 * getExcludedModesForQuery.
	 */
	private List<String> excludedModes;
	private List<String> excludedOperators;
	/**
	 * A null date means no absolute time has been chosen for that end of the trip.
	 */
	private Date startDate = null;
	private Date endDate = null;
	private String startLocationText = "";
	private String endLocationText = "";
	private Point startLocation = null;
	private Point endLocation = null;
	private boolean isPublic = true;
	private int startTimeOffset;
	private int endTimeOffset;
	/**
	 * True means the chosen time applies to departure, false means it applies to arrival.
	 */
	private boolean isDepartureTime = true;
	/**
	 * True means the offset fields are used, false means the Date fields are used. With the
	 * defaults and zero offsets the query reads as "Next departure".
	 */
	private boolean isTimeOffset = true;
	
	public RouteQuery()
	{
		startTimeOffset = 0;
		endTimeOffset = 0;
	}
	
	/**
	 * Copies the points, their text, the public flag and the exclusions from a saved favourite.
	 * Time settings stay at their defaults, so the new query starts at "Next departure". Each
	 * exclusion list is created only when the favourite's array is non-empty; otherwise the field
	 * stays null.
	 */
	public RouteQuery(Favourite fav)
	{
		this.startTimeOffset = 0;
		this.endTimeOffset = 0;
		setStartLocation(fav.getStartPoint());
		setEndLocation(fav.getEndPoint());
		setStartLocationText(fav.getStartText());
		setEndLocationText(fav.getEndText());
		this.isPublic = fav.isPublic();
		if(fav.getExcludedModes() != null && fav.getExcludedModes().length>0)
		{
			this.excludedModes = new ArrayList<String>();
			String[] exMods = fav.getExcludedModes();
			for(int i = 0; i<exMods.length; i++)
			{
				// Empty mode entries are skipped
				if(!exMods[i].isEmpty())
				{
					this.excludedModes.add(exMods[i]);
				}
			}
		}
		
		// Unlike modes, operator entries are copied without dropping empty strings.
		if(fav.getExcludedOperators() != null && fav.getExcludedOperators().length>0)
		{
			this.excludedOperators = new ArrayList<String>();
			String[] exOps = fav.getExcludedOperators();
			for(int i = 0; i<exOps.length; i++)
			{
				this.excludedOperators.add(exOps[i]);
			}
		}		
	}
	
	/**
	 * Swaps each point together with its text so the text still describes the same place. Dates,
	 * offsets and flags are left unchanged.
	 */
	public void switchLocationAndDestination()
	{
		Point tempLocation = this.startLocation;
		this.startLocation = this.endLocation;
		this.endLocation = tempLocation;
		
		String tempLocationText = this.startLocationText;
		this.startLocationText = this.endLocationText;
		this.endLocationText = tempLocationText;
	}
	
	/**
	 * Falls back to the current UTC time only when both dates are null; otherwise it formats
	 * startDate.
	 */
	public String getStartDateString()
	{
		if(startDate == null && endDate == null)
		{
			return DateUtility.dateToIsoFormatUtcDate(DateUtility.getCurrentDateUtc());
		}
		else
		{
			return DateUtility.dateToIsoFormatUtcDate(startDate);
		}
	}
	
	public String getEndDateString()
	{
		if(endDate == null)
		{
			return null;
		}
		else
		{
			return DateUtility.dateToIsoFormatUtcDate(endDate);
		}
	}
	
	public String getPrivateMode()
	{
		return this.privateMode;
	}
	
	public void setPrivateMode(String mode)
	{
		this.privateMode = mode;
	}
	
	public List<String> getExcludedModes()
	{
		return this.excludedModes;
	}
	
	public void setExcludedModes(List<String> modes)
	{
		this.excludedModes = modes;
	}
	
	public List<String> getExcludedOperators()
	{
		return this.excludedOperators;
	}
	
	public void setExcludedOperators(List<String> operators)
	{
		this.excludedOperators = operators;
	}
	
	public Date getStartDate()
	{
		return this.startDate;
	}
	
	/**
	 * Switches to absolute departure mode. The offset fields keep their values but are ignored
	 * while isTimeOffset is false.
	 */
	public void setStartDate(Date date)
	{
		this.isTimeOffset = false;
		this.isDepartureTime = true;
		this.startDate = date;
	}
	
	public Date getEndDate()
	{
		return this.endDate;
	}
	
	/**
	 * Switches to absolute arrival mode, so getStartDateForQuery returns null unless every time
	 * value is unset.
	 */
	public void setEndDate(Date date)
	{
		this.isTimeOffset = false;
		this.isDepartureTime = false;
		this.endDate = date;
	}
	
	public String getStartLocationText()
	{
		return this.startLocationText;
	}
	
	public void setStartLocationText(String text)
	{
		this.startLocationText = text;
	}
	
	public String getEndLocationText()
	{
		return this.endLocationText;
	}
	
	public void setEndLocationText(String text)
	{
		this.endLocationText = text;
	}
	
	public Point getStartLocation()
	{
		return this.startLocation;
	}
	
	public void setStartLocation(Point startLocation)
	{
		this.startLocation = startLocation;
	}
	
	public Point getEndLocation()
	{
		return this.endLocation;
	}
	
	public void setEndLocation(Point endLocation)
	{
		this.endLocation = endLocation;
	}
	
	public boolean isPublic()
	{
		return this.isPublic;
	}
	
	public void setPublic(boolean isPublic)
	{
		this.isPublic = isPublic;
	}
	
	public int getStartTimeOffset()
	{
		return this.startTimeOffset;
	}
	
	/**
	 * Switches to departure-offset mode. Any stored dates are kept but ignored.
	 */
	public void setStartTimeOffset(int offset)
	{
		this.isTimeOffset = true;
		this.isDepartureTime = true;
		this.startTimeOffset = offset;
	}
	
	public int getEndTimeOffset()
	{
		return this.endTimeOffset;
	}
	
	public void setEndTimeOffset(int offset)
	{
		this.isTimeOffset = true;
		this.isDepartureTime = false;
		this.endTimeOffset = offset;
	}
	
	/**
	 * The first four tests return "Next departure" whenever the active value is still its default
	 * (offset 0 or date null). For example, after setEndTimeOffset(15) the flags are offset=true
	 * and departure=false, so every test fails and the result is "Arriving in " plus the label
	 * that the activity lists for 15.
	 */
	public String getDateDisplayString(MainActivity activity)
	{
		if(startTimeOffset == 0 && isDepartureTime && isTimeOffset)
		{
			return "Next departure";
		}
		else if(endTimeOffset == 0 && !isDepartureTime && isTimeOffset)
		{
			return "Next departure";
		}
		else if(endDate == null && !isDepartureTime && !isTimeOffset)
		{
			return "Next departure";
		}
		else if(startDate == null && isDepartureTime && !isTimeOffset)
		{
			return "Next departure";
		}
		else
		{
			if(isTimeOffset) //Leaving/Arrival in ...
			{
				if(isDepartureTime) //Leaving in ...
				{
					return "Leaving in "+getOffsetString(startTimeOffset, activity);
				}
				else //Arriving in ...
				{
					return "Arriving in "+getOffsetString(endTimeOffset, activity);
				}
			}
			else //Leaving/Arriving at ...
			{
				if(isDepartureTime) //Leaving at ...
				{
					return "Leaving at "+DateUtility.dateToTimeDateString(startDate);
				}
				else //Arriving at ...
				{
					return "Arriving at "+DateUtility.dateToTimeDateString(endDate);
				}
			}
		}
	}
	
	/**
	 * Copies the list into a new array. It returns null, not an empty array, when there are no
	 * exclusions, so callers must check for null.
	 */
	public String[] getExcludedModesForQuery()
	{
		String[] modes;
		if(this.excludedModes == null || this.excludedModes.size() == 0)
		{
			modes = null;
		}
		else
		{
			modes = new String[this.excludedModes.size()];
			for(int i = 0; i<this.excludedModes.size(); i++)
			{
				modes[i] = this.excludedModes.get(i);
			}
		}
		return modes;
	}
	
	/**
	 * Same contract as getExcludedModesForQuery: null for a null or empty list, otherwise a copied
	 * array in list order.
	 */
	public String[] getExcludedOperatorsForQuery()
	{
		String[] operators;
		if(this.excludedOperators == null || this.excludedOperators.size() == 0)
		{
			operators = null;
		}
		else
		{
			operators = new String[this.excludedOperators.size()];
			for(int i = 0; i<this.excludedOperators.size(); i++)
			{
				operators[i] = this.excludedOperators.get(i);
			}
		}
		return operators;
	}
	
	/**
	 * The first test returns the current UTC time whenever both dates are null and both offsets
	 * are zero, whatever the flags say. So after setEndTimeOffset(0) this returns now instead of
	 * null.
	 */
	public String getStartDateForQuery()
	{
		if(this.endDate == null && this.endTimeOffset == 0 &&
		   this.startDate == null && this.startTimeOffset == 0)
		{
			return DateUtility.dateToIsoFormatUtcDate(DateUtility.getCurrentDateUtc());
		}
		if(this.isDepartureTime == false) //Time selected for ARRIVAL, so departure is irrelevant
		{
			return null;
		} //So if we get past here, time must be selected for DEPARTURE
		else if(isTimeOffset) //"Leaving in" or "Next departure"
		{
			return DateUtility.currentTimeUtcOffsetBy(getStartTimeOffset());
		}
		else //Leaving at ...
		{
			return DateUtility.dateToIsoFormatUtcDate(this.startDate);
		}
	}
	
	/**
	 * There is no all-unset shortcut here. In the default departure state this returns null, so
	 * only the start value is sent.
	 */
	public String getEndDateForQuery()
	{
		if(this.isDepartureTime == true) //Time selected for DEPARTURE, so arrival is irrelevant
		{
			return null;
		} //So if we get past here, time must be selected for ARRIVAL
		else if(isTimeOffset) //"Arriving in" or "Next departure"
		{
			return DateUtility.currentTimeUtcOffsetBy(getEndTimeOffset());
		}
		else //Arriving at ...
		{
			return DateUtility.dateToIsoFormatUtcDate(this.endDate);
		}
	}
	
	/**
	 * Does a linear search over two parallel arrays from the activity and returns the label at the
	 * first index whose value equals the offset. It returns "" when no entry matches. The label
	 * array must be at least as long as the value array.
	 */
	private String getOffsetString(int offsetValue, MainActivity activity)
	{
		int[] offsetIntArray = activity.getTimeOffsetIntArray();
		String[] offsetStringArray = activity.getTimeOffsetStringArray();
		
		String runningString = "";
		
		for(int i = 0; i<offsetIntArray.length; i++)
		{
			if(offsetValue == offsetIntArray[i])
			{
				runningString = offsetStringArray[i];
				break;
			}
		}
		
		return runningString;
	}
	
	/**
	 * Ignores null or empty input. It builds a new list instead of modifying the current one, so a
	 * list passed to setExcludedModes is left untouched. Duplicates are not checked, so adding
	 * "Bus" twice stores it twice.
	 */
	public void addExcludedMode(String mode)
	{
		if(mode == null || mode.isEmpty())
		{
			return;
		}
		List<String> modes = new ArrayList<String>();
		if(this.excludedModes != null)
		{
			modes.addAll(this.excludedModes);
		}
		modes.add(mode);
		this.excludedModes = modes;
	}
	
	/**
	 * Removes every entry equal to the mode, ignoring case. It walks backwards so that removing
	 * index i does not shift entries not yet checked. Nothing happens while the list is null.
	 */
	public void removeExcludedMode(String mode)
	{
		List<String> modes = new ArrayList<String>();
		if(this.excludedModes != null)
		{
			modes.addAll(this.excludedModes);
			for(int i = modes.size()-1; i>=0; i--)
			{
				if(modes.get(i).equalsIgnoreCase(mode))
				{
					modes.remove(i);
				}
			}
			this.excludedModes = modes;
		}
	}
	
	/**
	 * Same rules as addExcludedMode: null or empty input is ignored, a new list replaces the old
	 * one, and duplicates are allowed.
	 */
	public void addExcludedOperator(String operator)
	{
		if(operator == null || operator.isEmpty())
		{
			return;
		}
		List<String> operators = new ArrayList<String>();
		if(this.excludedOperators != null)
		{
			operators.addAll(this.excludedOperators);
		}
		operators.add(operator);
		this.excludedOperators = operators;
	}
	
	/**
	 * Removes every case-insensitive match, going backwards through a copied list. A null list is
	 * left null.
	 */
	public void removeExcludedOperator(String operator)
	{
		List<String> operators = new ArrayList<String>();
		if(this.excludedOperators != null)
		{
			operators.addAll(this.excludedOperators);
			for(int i = operators.size()-1; i>=0; i--)
			{
				if(operators.get(i).equalsIgnoreCase(operator))
				{
					operators.remove(i);
				}
			}
			this.excludedOperators = operators;
		}
	}
	
	/**
	 * Returns false only when the list holds exactly "Rail". contains is case-sensitive, unlike
	 * removeExcludedMode, so "rail" does not count as excluded.
	 */
	public boolean isUsingTrain()
	{
		if(this.excludedModes == null || this.excludedModes.contains("Rail") == false)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Same test as isUsingTrain, for the exact string "Bus".
	 */
	public boolean isUsingBus()
	{
		if(this.excludedModes == null || this.excludedModes.contains("Bus") == false)
		{
			return true;
		}
		return false;
	}
	
	public boolean isUsingTaxi()
	{
		if(this.excludedModes == null || this.excludedModes.contains("Taxi") == false)
		{
			return true;
		}
		return false;
	}
	
	public boolean isUsingBoat()
	{
		if(this.excludedModes == null || this.excludedModes.contains("Boat") == false)
		{
			return true;
		}
		return false;
	}
}
