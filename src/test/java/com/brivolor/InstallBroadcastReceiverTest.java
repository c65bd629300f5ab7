/*
 * Launches the app and checks that it doesn't report a Google Play install. It then sends the
 * install-referrer broadcast to the app's own package and checks that the same helper now reports
 * one.
 */
package com.brivolor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallBroadcastReceiverTest
{
	@Test
	public void installReferrerBroadcastMarksAGooglePlayInstall()
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		assertFalse(helper.AndroidIsGPInstall());

		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName()));
		// The broadcast is delivered on the main looper, which must be drained before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(helper.AndroidIsGPInstall());
	}
}
