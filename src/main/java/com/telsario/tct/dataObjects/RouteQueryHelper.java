/*
 * A serializable holder for search-screen state: the selected operator, an integer search state
 * and a flag for showing all of an operator's stops.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class RouteQueryHelper implements Serializable{
	/**
	 * DEPARTURE and DESTINATION are values for searchState. The constructor sets 0, which matches
	 * neither.
	 */
	public static final int DEPARTURE = 1;
	public static final int DESTINATION = 2;
	
	private String selectedOperator;
	private int searchState;
	private boolean showAllOperatorStops;
	
	public RouteQueryHelper()
	{
		searchState = 0;
		showAllOperatorStops = true;
	}
	
	public String getSelectedOperator()
	{
		return this.selectedOperator;
	}
	
	public void setSelectedOperator(String operator)
	{
		this.selectedOperator = operator;
	}
	
	public int getSearchState()
	{
		return this.searchState;
	}
	
	public void setSearchState(int state)
	{
		this.searchState = state;
	}
	
	public boolean isShowAllOperatorStops()
	{
		return showAllOperatorStops;
	}
	
	public void setShowAllOperatorStops(boolean state)
	{
		this.showAllOperatorStops = state;
	}
	
}
