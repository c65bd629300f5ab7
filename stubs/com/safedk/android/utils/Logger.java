// Stand-in for the SafeDK SDK's logger, which the ad SDK's build tooling calls from wrapped code.
package com.safedk.android.utils;

import android.util.Log;

public class Logger
{
	public static void d(String message)
	{
		Log.d("SafeDK", message);
	}
}
