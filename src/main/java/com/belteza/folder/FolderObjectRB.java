/*
 * Returns the base data-object bundle contents plus one row mapping "colourIndex" to the
 * translated "icon" text. The array is built once and cached in a static field.
 */
package com.belteza.folder;

import com.belteza.api.Language;
import com.belteza.api.data.DataObjectRB;

public class FolderObjectRB extends DataObjectRB 
{

	private static Object[][] results = null;
	@Override
	protected Object[][] getContents() 
	{	
		if(results == null)
		{
			Object[][] dataArray = super.getContents();

			results = new Object[dataArray.length + 1][2];

			for(int i = 0; i < dataArray.length; i++)	
				for(int t = 0; t < dataArray[i].length; t++)
					results[i][t] = dataArray[i][t];

			results[dataArray.length][0] = "colourIndex"; 
			results[dataArray.length][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "icon"); 
		}
			
		return results;
	}
}
