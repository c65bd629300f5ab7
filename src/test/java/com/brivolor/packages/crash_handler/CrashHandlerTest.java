/*
 * Checks the crash-reporting setup under Robolectric. When the application's static isAmazonBuild
 * is shadowed to return true, starting the application launches CrashService in a process ending
 * in ":crash". The service logs that its daemon started, the start intent carries the crash file
 * path, and AndroidStopCrashHandler stops the service again. Without the shadow, neither a start
 * nor a stop is recorded.
 */
package com.brivolor.packages.crash_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest
{
	/**
	 * Replaces only isAmazonBuild on the application class; extending ShadowApplication keeps
	 * shadowOf(app) usable for the service checks.
	 */
	@Implements(MainApplication.class)
	public static class ShadowAmazonBuild extends ShadowApplication
	{
		@Implementation
		protected static boolean isAmazonBuild()
		{
			return true;
		}
	}

	@Test
	@Config(shadows = ShadowAmazonBuild.class)
	public void amazonBuildStartsCrashServiceAtLaunchAndStopsItOnRequest() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The service was started while Robolectric created the application, before any activity
		// was launched, so it is already queued here.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CrashService.class.getName(), started.getComponent().getClassName());
		// processName is the package name followed by the suffix, so cutting off the package-name
		// prefix leaves the suffix alone, e.g. "pkg:crash" becomes ":crash".
		assertEquals(":crash", app.getPackageManager().getServiceInfo(new ComponentName(app, CrashService.class), 0).processName
				.substring(app.getPackageName().length()));

		// Runs the service with the very intent that started it, using flags 0 and start id 1.
		Robolectric.buildService(CrashService.class, started).create().startCommand(0, 1);
		String crashPath = app.getExternalFilesDir(null).getAbsolutePath() + "/crash.txt";
		assertTrue(ShadowLog.getLogsForTag(CrashHandler.TAG).stream().anyMatch(l -> l.msg.equals(
				"CrashService.onDaemonStart NDCrash out-of-process daemon is successfully started with unwinder: libunwind")));
		assertEquals(crashPath, started.getStringExtra("ndcrash.path"));

		// The stop is requested after a normal launch, and the stopped service is matched by class
		// name.
		AppLaunch.start();
		new AndroidHelper().AndroidStopCrashHandler();
		assertEquals(CrashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void otherBuildsInstallNoCrashHandler()
	{
		Application app = RuntimeEnvironment.getApplication();
		AppLaunch.start();
		new AndroidHelper().AndroidStopCrashHandler();
		// Both queues are empty: the launch started no service and the stop call recorded no stop.
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStoppedService());
	}
}
