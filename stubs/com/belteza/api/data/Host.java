package com.belteza.api.data;

import com.belteza.api.ui.helpers.LayoutHelper;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * 
 * Stand-in for the host application's start: boots Felix, starts the bundle jars named on the
 * command line and shows the main frame, with a tab for each loaded data object
 * 
 */
public class Host
{
	/**
	 * Packages of the class path that the bundles import
	 */
	private static final String PACKAGES = "com.belteza.api,com.belteza.api.data,com.belteza.api.data.management,"
			+ "com.belteza.api.ui.helpers,com.l2fprod.common.beans,com.l2fprod.common.beans.editor,com.l2fprod.common.demo,"
			+ "com.l2fprod.common.propertysheet,gov.nasa.worldwind,gov.nasa.worldwind.geom,gov.nasa.worldwind.globes,"
			+ "gov.nasa.worldwind.render";

	public static void main(String[] args) throws Exception
	{
		Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-cache", Constants.FRAMEWORK_STORAGE_CLEAN, 
				Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT, Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, PACKAGES));
		
		felix.start();
		
		JFrame frame = LayoutHelper.getMainFrame();
		
		JTabbedPane tabs = new JTabbedPane();
		
		frame.add(tabs);
		
		new ServiceTracker<Object, DataObject>(felix.getBundleContext(), DataObject.class.getName(), null)
		{
			public DataObject addingService(ServiceReference<Object> reference)
			{
				DataObject object = (DataObject) context.getService(reference);
				
				tabs.addTab(object.name, object.icon, object.getEditor());
				
				return object;
			}

			public void removedService(ServiceReference<Object> reference, DataObject object)
			{
				tabs.remove(object.sheet);
			}
		}.open();
		
		DataObject.listeners.add(object -> 
		{
			int index = tabs.indexOfComponent(object.sheet);
			
			if(index >= 0)
			{
				tabs.setTitleAt(index, object.name);
				
				tabs.setIconAt(index, object.icon);
			}
		});
		
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				try
				{
					felix.stop();
					
					felix.waitForStop(0);
				}
				catch(Exception x)
				{
					x.printStackTrace();
				}
				
				System.exit(0);
			}
		});
		
		for(String jar : args)
			felix.getBundleContext().installBundle(new File(jar).toURI().toString()).start();
		
		frame.setSize(500, 400);
		
		frame.setVisible(true);
	}
}
