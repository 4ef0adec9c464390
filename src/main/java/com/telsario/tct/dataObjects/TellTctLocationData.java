/*
 * A serializable wrapper around an optional SearchItem location. hasLocation reports whether one
 * has been set.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class TellTctLocationData implements Serializable{
	private SearchItem location;
	
	public void TellTctLocationData()
	{
		
	}
	
	public void setLocation(SearchItem location)
	{
		this.location = location;
	}
	
	public SearchItem getLocation()
	{
		return this.location;
	}
	
	/**
	 * True exactly when a location is non-null.
	 */
	public boolean hasLocation()
	{
		if(this.location != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
