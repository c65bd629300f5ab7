// Stand-in for the ironSource SDK's integration check: there are no network adapters to check, so
// it only logs that it ran for the activity.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper
{
	public static void validateIntegration(Activity activity)
	{
		Log.i("IntegrationHelper", "validateIntegration " + activity.getLocalClassName() + ": no adapters");
	}
}
