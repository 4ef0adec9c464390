/*
 * A serializable name and description pair. The no-argument constructor fills placeholder text.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class TestPoiObject implements Serializable{
	public String name;
	public String description;
	
	public TestPoiObject()
	{
		this.name = "No name";
		this.description = "No description";
	}
	
	public TestPoiObject(String name, String description)
	{
		this.name = name;
		this.description = description;
	}
}
