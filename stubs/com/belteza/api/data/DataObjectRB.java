package com.belteza.api.data;

import com.belteza.api.Language;

import java.util.ListResourceBundle;

/**
 * 
 * Stand-in for the host application's API: labels of the rows every data object's sheet has
 * 
 */
public class DataObjectRB extends ListResourceBundle
{
	@Override
	protected Object[][] getContents()
	{
		return new Object[][] {{"name", Language.getTranslatedText("Api", "name")}};
	}
}
