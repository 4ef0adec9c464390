/*
 * A serializable incident record with public category, address and distance fields. The
 * no-argument constructor uses placeholder text and a distance of -1.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class TestIncident implements Serializable{
	public String category;
	public String address;
	public int distance;
	
	public TestIncident()
	{
		this.category = "Category";
		this.address = "Address";
		this.distance = -1;
	}
	
	public TestIncident(String category, String address, int distance)
	{
		this.category = category;
		this.address = address;
		this.distance = distance;
	}
}
