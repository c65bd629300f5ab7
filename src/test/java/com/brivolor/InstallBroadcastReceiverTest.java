package com.brivolor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InstallBroadcastReceiverTest
{
	@Test
	public void installReferrerBroadcastMarksAGooglePlayInstall()
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		assertFalse(helper.AndroidIsGPInstall());
		// the app's files folder as a device has it once the app has run (Robolectric lays its own out elsewhere)
		new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName() + "/files").mkdirs();

		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(helper.AndroidIsGPInstall());
	}
}
