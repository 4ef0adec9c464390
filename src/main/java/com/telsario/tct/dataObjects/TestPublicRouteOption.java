/*
 * A serializable public route option with an operator id, start and end stop names, a
 * next-departure string and a distance to the start stop. The no-argument constructor uses
 * placeholder values.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class TestPublicRouteOption implements Serializable{
	public int operatorId;
	public String startStop;
	public String endStop;
	public String nextDeparture;
	public int distanceToStartStop;
	
	public TestPublicRouteOption()
	{
		this.operatorId = -1;
		this.startStop = "???";
		this.endStop = "???";
		this.nextDeparture = " xyz";
		this.distanceToStartStop = 0;
	}
	
	/**
	 * The departure time is the second parameter but fills nextDeparture, so callers pass it
	 * before the two stop names.
	 */
	public TestPublicRouteOption(int operatorId, String departureTime, String startStop, String endStop, int distanceToStartStop)
	{
		this.operatorId = operatorId;
		this.startStop = startStop;
		this.endStop = endStop;
		this.nextDeparture = departureTime;
		this.distanceToStartStop = distanceToStartStop;
	}
}
