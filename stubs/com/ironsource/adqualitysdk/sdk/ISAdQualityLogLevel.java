// Stand-in for the ironSource Ad Quality SDK: how much it logs.
package com.ironsource.adqualitysdk.sdk;

import android.util.Log;

public enum ISAdQualityLogLevel
{
	VERBOSE(Log.VERBOSE),
	ERROR(Log.ERROR);

	final int priority;

	ISAdQualityLogLevel(int priority)
	{
		this.priority = priority;
	}
}
