/*
 * Checks how AndroidGLHelper decides, from a renderer name, whether shared GL contexts are
 * supported. A blacklisted renderer is refused at once. An untested renderer gets false while
 * EGLTestActivity is launched to run the test, and the outcome is kept as a marker file under the
 * app's no_backup directory that later answers read. runTest plays that test activity and its
 * Worker with a chosen result.
 */
package com.brivolor.packages.glhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AndroidGLHelperTest
{
	/** Runs EGLTestActivity with its Worker created (the Worker's EGL test needs a GPU) and hands back the Worker's result. */
	private static void runTest(MainActivity main, int workerResult)
	{
		Intent test = shadowOf(main).getNextStartedActivity();
		assertEquals(EGLTestActivity.class.getName(), test.getComponent().getClassName());
		// setup() takes the test activity to resumed, and by then it has started the Worker for a
		// result.
		ActivityController<EGLTestActivity> controller = Robolectric.buildActivity(EGLTestActivity.class, test).setup();
		Intent work = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		Robolectric.buildActivity(EGLTestActivity.Worker.class, work).create();
		// Handing the chosen result back must make the test activity finish.
		shadowOf(controller.get()).receiveResult(work, workerResult, null);
		assertTrue(controller.get().isFinishing());
		// Clears leftover launches so that later null checks see only new starts.
		shadowOf(main.getApplication()).clearNextStartedActivities();
	}

	@Test
	public void sharedContextsAnswerFromBlacklistAndTestMarkers()
	{
		MainActivity main = AppLaunch.start();
		AndroidGLHelper helper = new AndroidGLHelper();
		// A renderer on the blacklist is refused without starting a test.
		assertFalse(helper.IsSharedContextsSupported("NVIDIA Tegra 3"));
		assertNull(shadowOf(main).getNextStartedActivity());

		// a worker that fails leaves its FAILED marker
		assertFalse(helper.IsSharedContextsSupported("Adreno 640"));
		// The first query for an untested renderer returned false and started the test, which
		// runTest now fails.
		runTest(main, Activity.RESULT_CANCELED);
		File markers = new File(main.getApplicationInfo().dataDir, "no_backup");
		assertTrue(new File(markers, "egl_test_failed").exists());
		// With the failed marker present, the answer is false and no new test starts.
		assertFalse(helper.IsSharedContextsSupported("Adreno 640"));
		assertNull(shadowOf(main).getNextStartedActivity());

		// on a fresh install a passing worker leaves the PASSED marker
		new File(markers, "egl_test_failed").delete();
		// Flushing cached results returns true here. A new helper is made for each query
		// afterwards, so no instance carries an earlier answer.
		assertTrue(new AndroidGLHelper().IsSharedContextsSupportedFlushCachedResults("Adreno 640"));
		assertFalse(new AndroidGLHelper().IsSharedContextsSupported("Adreno 640"));
		runTest(main, Activity.RESULT_OK);
		assertFalse(new File(markers, "egl_test_failed").exists());
		// After a passing run, no failed marker exists and the renderer is reported as supported.
		assertTrue(new AndroidGLHelper().IsSharedContextsSupported("Adreno 640"));
	}
}
