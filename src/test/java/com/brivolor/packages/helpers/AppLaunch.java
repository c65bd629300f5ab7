package com.brivolor.packages.helpers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.brivolor.cradleofempires.andr.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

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

	/** Runs the main looper until done holds (at most about 30 s): for answers that come from other threads. */
	public static boolean runMainLooperUntil(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		return done.getAsBoolean();
	}
}
