// Stand-in for the Facebook SDK's FacebookSdk: keeps the data processing options (Limited Data Use)
// set for app events.
package com.facebook;

public final class FacebookSdk
{
	public static String[] dataProcessingOptions = new String[0];
	public static int dataProcessingCountry;
	public static int dataProcessingState;

	public static void setDataProcessingOptions(String[] options, int country, int state)
	{
		dataProcessingOptions = options;
		dataProcessingCountry = country;
		dataProcessingState = state;
	}
}
