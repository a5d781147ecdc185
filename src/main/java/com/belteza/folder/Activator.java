package com.belteza.folder;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator 
{

	private FolderTool folderTool;
	
	/**
	 * Name of the language file to use for this bundle
	 */
	 public final static String LANGUAGE_FILE_NAME = "Folder";
	/**
	 * Starts the bundle
	 * Creates and opens the folder tool
	 * 
	 * @param context an osgi <code>BundleContext</code> reference
	 * 
	 * @throws Exception
	 * 
	 */
	public void start(BundleContext context) throws Exception {
		
		// The tool registers itself as a data object handler while it is being built, so open is
		// only called on a registered handler.
		folderTool = new FolderTool(context);
		
		folderTool.open();
	}


	/**
	 * Stops the bundle
	 * 
	 * @param context an osgi <code>BundleContext</code> reference
	 * 
	 * @throws Exception
	 * 
	 */
	public void stop(BundleContext context) throws Exception {
		
		// The null check covers a start that threw before the tool was created, so stop does not
		// fail on top of it.
		if(folderTool != null)
			folderTool.close();
	}

}
