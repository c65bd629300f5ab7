package com.brivolor.packages;

import android.util.Log;

/**
 * Platform hook that the game reaches through AndroidHelper.AndroidOnJniPackagesInit once its JNI
 * packages are loaded. The Java packages are created by native code itself, so there is nothing
 * left to set up here but the record of it.
 */
public class PlatformCode
{
	private static final String TAG = "PlatformCode";

	public static void onJniPackagesInit()
	{
		Log.i(TAG, "JNI packages initialized");
	}
}
