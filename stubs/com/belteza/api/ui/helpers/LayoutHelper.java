package com.belteza.api.ui.helpers;

import com.belteza.api.Language;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * 
 * Stand-in for the host application's API: the one main frame, whose first menu is Create
 * 
 */
public class LayoutHelper
{
	private static JFrame mainFrame;

	public static synchronized JFrame getMainFrame()
	{
		if(mainFrame == null)
		{
			mainFrame = new JFrame();
			
			mainFrame.setJMenuBar(new JMenuBar());
			
			mainFrame.getJMenuBar().add(new JMenu(Language.getTranslatedText("Api", "create")));
		}
		
		return mainFrame;
	}
}
