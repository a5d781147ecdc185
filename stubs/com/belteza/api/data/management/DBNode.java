package com.belteza.api.data.management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Stand-in for the host application's API: a stored node with a tag, string properties and child
 * nodes
 * 
 */
public class DBNode
{
	private String tagID;
	
	private final Map<String, String> properties = new HashMap<String, String>();
	
	private final List<DBNode> children = new ArrayList<DBNode>();

	public String getTagID()
	{
		return tagID;
	}

	public void setTagID(String tagID)
	{
		this.tagID = tagID;
	}

	public String getProperty(String key)
	{
		return properties.get(key);
	}

	public void setProperty(String key, String value)
	{
		properties.put(key, value);
	}

	public List<DBNode> getChildren()
	{
		return children;
	}
}
