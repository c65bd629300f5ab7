// Stand-in for Meta Audience Network's AdSettings: keeps the data processing options (Limited Data
// Use) that the app sets for ads; nothing is sent anywhere.
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public class AdSettings
{
	public static String[] dataProcessingOptions = new String[0];
	public static int dataProcessingCountry;
	public static int dataProcessingState;

	public static void setDataProcessingOptions(String[] options, int country, int state)
	{
		dataProcessingOptions = options;
		dataProcessingCountry = country;
		dataProcessingState = state;
		Log.d("AdSettings", "data processing options " + Arrays.toString(options) + " " + country + " " + state);
	}
}
