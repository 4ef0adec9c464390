/*
 * A data holder for one route step: its order, instruction text, distance, duration and point. The
 * numeric fields are boxed Integers, so each can be absent.
 */
package com.telsario.tct.dataObjects;

public class Step {
	private Integer order;
	private String instructions;
	private Integer distance;
	private Integer duration;
	private Point point;
	

	public int getOrder()
	{
		return this.order;
	}
	
	public String getInstructions()
	{
		return this.instructions;
	}
	
	/**
	 * Returns the boxed Integer, so callers receive null when distance was never set; getDuration
	 * works the same way.
	 */
	public Integer getDistance()
	{
		return this.distance;
	}
	
	public Integer getDuration()
	{
		return this.duration;
	}
	
	public Point getPoint()
	{
		return this.point;
	}
	
	public void setOrder(Integer order)
	{
		this.order = order;
	}
	
	public void setInstructions(String instructions)
	{
		this.instructions = instructions;
	}
	
	public void setDistance(Integer distance)
	{
		this.distance = distance;
	}
	
	public void setDuration(Integer duration)
	{
		this.duration = duration;
	}
	
	public void setPoint(Point point)
	{
		this.point = point;
	}
}
