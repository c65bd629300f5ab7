// Stand-in for the AppLovin SDK (MAX mediation), whose servers this machine can't reach: initialize
// keeps the configuration and calls the listener back on the main looper, as the SDK does once set up.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk
{
	private static final AppLovinSdk INSTANCE = new AppLovinSdk();

	public AppLovinSdkInitializationConfiguration configuration;

	public interface SdkInitializationListener
	{
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	public static AppLovinSdk getInstance(Context context)
	{
		return INSTANCE;
	}

	public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener)
	{
		this.configuration = configuration;
		Log.d("AppLovinSdk", "initialize mediation " + configuration.mediationProvider);
		new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
	}

	public void showMediationDebugger()
	{
		Log.d("AppLovinSdk", "mediation debugger shown");
	}
}
