package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;

/**
 * 
 * Stand-in for the host application's API: a service that handles one kind of data object
 * 
 */
public interface DataObjectHandlerInterface
{
	public boolean supports(DataObject object);

	public void unload(DataObject object);

	public DataObject createObjectDBNode(DBNode node);
}
