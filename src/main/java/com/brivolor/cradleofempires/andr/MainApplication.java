package com.brivolor.cradleofempires.andr;

import android.app.Application;

import com.brivolor.packages.appsflyer.AndroidAppsFlyer;
import com.brivolor.packages.crash_handler.CrashHandler;
import com.google.firebase.FirebaseApp;

/**
 * The app's Application: keeps the instance for code that needs a context before or without the
 * activity, and the build facts taken from BuildConfig.
 */
public class MainApplication extends Application
{
	public static final boolean BUILD_TYPE_TEST = BuildConfig.BUILD_TYPE.equals("test");

	private static MainApplication sInstance;

	public static MainApplication getInstance()
	{
		return sInstance;
	}

	public static boolean isAmazonBuild()
	{
		return BuildConfig.FLAVOR.equals("amazon");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		sInstance = this;
		FirebaseApp.initializeApp(this);
		AndroidAppsFlyer.AppsFlyerInit(this);
		CrashHandler.Init(this);
	}
}
