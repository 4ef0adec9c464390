/*
 * A serializable private route option whose travel time, distance and arrival time are all held as
 * strings. The no-argument constructor sets each one to "-1".
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class TestPrivateRouteOption implements Serializable{
	public String travelTime;
	public String distance;
	public String arrivalTime;
	
	public TestPrivateRouteOption()
	{
		this.travelTime = "-1";
		this.distance = "-1";
		this.arrivalTime = "-1";
	}
	
	public TestPrivateRouteOption(String travelTime, String distance, String arrivalTime)
	{
		this.travelTime = travelTime;
		this.distance = distance;
		this.arrivalTime = arrivalTime;
	}
}
