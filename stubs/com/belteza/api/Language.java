package com.belteza.api;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 
 * Stand-in for the host application's API: reads texts from the language files
 * languages/&lt;file&gt;.properties, first through the calling class's class loader (a bundle's own
 * files), then through the host's
 * 
 */
public class Language
{
	private static final StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	public static String getTranslatedText(String file, String key)
	{
		return getText(file, key, Locale.getDefault(), walker.getCallerClass());
	}

	public static String getTranslatedText(String file, String key, Locale locale)
	{
		return getText(file, key, locale, walker.getCallerClass());
	}

	private static String getText(String file, String key, Locale locale, Class<?> caller)
	{
		try
		{
			return ResourceBundle.getBundle("languages." + file, locale, caller.getClassLoader()).getString(key);
		}
		catch(MissingResourceException e)
		{
			return ResourceBundle.getBundle("languages." + file, locale, Language.class.getClassLoader()).getString(key);
		}
	}
}
