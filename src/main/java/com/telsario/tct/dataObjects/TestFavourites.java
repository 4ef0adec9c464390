/*
 * A serializable favourite record with public fields for its type and start and end text. The
 * no-argument constructor fills placeholder text and type 0.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class TestFavourites implements Serializable{
	public String startLocation;
	public String endLocation;
	public int favouriteType;
	
	public TestFavourites()
	{
		this.favouriteType = 0;
		this.startLocation = "Start Location";
		this.endLocation = "End Location";
	}
	
	public TestFavourites(int type, String start, String end)
	{
		this.favouriteType = type;
		this.startLocation = start;
		this.endLocation = end;
	}
}
