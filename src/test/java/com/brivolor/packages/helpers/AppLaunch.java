package com.brivolor.packages.helpers;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.brivolor.cradleofempires.andr.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app the way the launcher does, once per test (CustomActivity allows one start a process). */
public final class AppLaunch
{
	public static Intent launcherIntent()
	{
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	public static ActivityController<MainActivity> start(Intent intent)
	{
		CustomActivity.ApplicationInitialized = false;
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	public static MainActivity start()
	{
		return start(launcherIntent()).get();
	}
}
