package com.belteza.api.ui.helpers;

/**
 * 
 * Stand-in for the host application's API: writes errors to the error stream
 * 
 */
public class LogHelper
{
	public static void logError(Class<?> source, StackTraceElement[] trace)
	{
		System.err.println(source.getName());
		
		for(StackTraceElement element : trace)
			System.err.println("\tat " + element);
	}
}
