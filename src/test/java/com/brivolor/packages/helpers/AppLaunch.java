package com.brivolor.packages.helpers;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.brivolor.cradleofempires.andr.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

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
		// FileProvider keeps the roots it read per authority; each test has its own data folder
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	public static MainActivity start()
	{
		return start(launcherIntent()).get();
	}
}
