package com.belteza.api.data;

import com.belteza.api.ui.helpers.LayoutHelper;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * 
 * Stand-in for the host application's API: base of the handlers, with an item in the main frame's
 * Create menu and the objects they registered
 * 
 */
public abstract class DataObjectHandler implements DataObjectHandlerInterface
{
	protected final BundleContext context;

	protected String name;

	protected String englishName;

	protected Icon icon;

	/**
	 * Each object held, with its data object service
	 */
	protected final Map<DataObject, ServiceRegistration<?>> objects = new LinkedHashMap<DataObject, ServiceRegistration<?>>();

	private JMenuItem item;

	public DataObjectHandler(BundleContext context)
	{
		this.context = context;
	}

	protected abstract void loadData(File[] files, Vec4 selectedPosition);

	/**
	 * Adds the handler's item to the Create menu
	 */
	public void open()
	{
		item = new JMenuItem(name, icon);
		
		item.addActionListener(e -> loadData(null, null));
		
		LayoutHelper.getMainFrame().getJMenuBar().getMenu(0).add(item);
	}

	/**
	 * Removes the item and unloads every object held
	 */
	public void close()
	{
		LayoutHelper.getMainFrame().getJMenuBar().getMenu(0).remove(item);
		
		for(DataObject object : new ArrayList<DataObject>(objects.keySet()))
		{
			if(objects.containsKey(object))
				unload(object);
		}
	}

	/**
	 * Unregisters the object's service; an object not held is ignored
	 */
	public void unload(DataObject object)
	{
		ServiceRegistration<?> registration = objects.remove(object);
		
		if(registration != null)
			registration.unregister();
	}
}
