// Stand-in for the ironSource Ad Quality SDK, whose servers this machine can't reach: it keeps the
// app key and settings it is initialized with and logs that at the configured log level; it sends
// nothing.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.util.Log;

public class IronSourceAdQuality
{
	private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

	public String appKey;
	public ISAdQualityConfig config;

	public static IronSourceAdQuality getInstance()
	{
		return INSTANCE;
	}

	public void initialize(Context context, String appKey, ISAdQualityConfig config)
	{
		this.appKey = appKey;
		this.config = config;
		if (config.logLevel.priority <= Log.INFO)
			Log.i("IronSourceAdQuality", "initialized " + appKey + " user " + config.userId + (config.testMode ? " (test mode)" : ""));
	}
}
