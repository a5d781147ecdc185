/*
 * Publishes folders as a data type. It registers itself as a DataObjectHandlerInterface service
 * and creates folders either from a name prompt or from saved DBNodes. Each new folder is
 * registered as a DataObject service and stored with that registration in the inherited objects
 * map before history tracking starts. Unloading a folder hands each child to every tracked handler
 * that supports it, so nested folders return to this same method and are unloaded recursively. The
 * handler tracker opened in the constructor is closed in close().
 */
package com.belteza.folder;

import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LogHelper;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * 
 * Handler that creates, loads and unloads folder objects
 * 
 */
public class FolderTool extends DataObjectHandler {

	private final ServiceTracker dataHandlerTracker;
	
	@SuppressWarnings("deprecation")
	public FolderTool(BundleContext context) 
	{
		super(context);
		
		name = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "folder");
	
		englishName = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "folder", Locale.ENGLISH);
		
		icon = new ImageIcon(FolderTool.class.getClassLoader().getResource("icons/folder.png"));
		
		dataHandlerTracker = new ServiceTracker(context, DataObjectHandlerInterface.class.getName(), null);
		
		dataHandlerTracker.open();
		
		// Registered after every field is set, and after the tracker opens, so this handler is
		// also among the services the tracker returns; that is how unload reaches nested folders.
		context.registerService(DataObjectHandlerInterface.class.getName(), this, null);
	}

	/**
	 * Asks the user for a name and creates a new folder with it.
	 * An empty name falls back to the default folder name; cancelling creates nothing.
	 */
	protected void loadData(File[] files, Vec4 selectedPosition) 
	{
		// Offers the localised folder name as the default text; cancelling the dialog returns
		// null.
		String name = (String) JOptionPane.showInputDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText("Api", "name") + ":\n", 
				Language.getTranslatedText("Api", "create") + " " + this.name, 
				JOptionPane.PLAIN_MESSAGE,Api.resizeIcon(icon, 32),
				null, this.name);
		
		if(name == null || name.isEmpty())
		{
			if(name == null) 
				return;
			else
				name = this.name;
		}

		FolderObject fo = new FolderObject(name, context);
		
		// Sets the state to SELECTED; the folder has no children yet, so nothing else is affected.
		fo.setEnabled(true);
		
		objects.put(fo, context.registerService(DataObject.class.getName(), fo, null));
		
		fo.enableHistoryTracking(true);
	}
	
	public boolean supports(DataObject object)
	{
		return object instanceof FolderObject;
	}

	public boolean isWorldWindOnly()
	{
		return false;
	}
	
	public void unload(DataObject object)
	{
		if(supports(object))
		{	
			try
			{
				super.unload(object);
				
				Object[] handlers = dataHandlerTracker.getServices(); 
				
				// Iterating over a copy keeps the loop steady even if unloading a child changes
				// the folder's own list.
				ArrayList<DataObject> children = new ArrayList<DataObject>();
				
				for(int i = 0; i < ((FolderObject)object).getObjects().size(); i++)
				{
					children.add(((FolderObject)object).getObjects().get(i));
				}
				
				for(int i = 0; i < children.size(); i++)
				{
					DataObject item = children.get(i);
					
					// Does not stop at the first match; every handler that supports the child is
					// asked to unload it.
					for(Object handler : handlers)
					{
						if(((DataObjectHandlerInterface)handler).supports(item))
							((DataObjectHandlerInterface)handler).unload(item);
					}
				}

				((FolderObject)object).close();
			}
			catch(Exception e)
			{
				// Any exception skips the remaining steps, including closing the folder, and is
				// only logged.
				LogHelper.logError(getClass(), e.getStackTrace());
			}
		}
	}
	
	public void close()
	{
		super.close();
		
		dataHandlerTracker.close();

	}
	
	public DataObject createObjectDBNode(DBNode node)
	{
		// Matches any tag that contains the folder tag, not only an exact match.
		if(node.getTagID().contains(FolderObject.getXMLTag()))
		{
			DataObject object = new FolderObject(name, context);

			object.fromDBNode(node);
			
			objects.put(object, context.registerService(DataObject.class.getName(), object, null));		
			
			object.enableHistoryTracking(true);
			
			return object;
		}
		
		// Null tells the caller, such as FolderObject.fromDBNode, to try the next handler.
		return null;
	}
}
