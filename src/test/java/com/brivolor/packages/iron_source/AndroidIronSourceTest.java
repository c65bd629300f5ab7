/*
 * Checks AndroidIronSource against the IronSource class on the test classpath: lifecycle
 * forwarding, consent taken from user defaults, start, rewarded-video availability and show
 * callbacks. A nested shadow replaces the two native callback methods and records each call as a
 * string in a static list. Tests clear the list, drive the wrapper, idle the main looper and
 * compare the recorded codes in order.
 */
package com.brivolor.packages.iron_source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidIronSourceTest.ShadowAndroidIronSource.class)
public class AndroidIronSourceTest
{
	/** Records what AndroidIronSource sends to native code. */
	@Implements(AndroidIronSource.class)
	public static class ShadowAndroidIronSource
	{
		/**
		 * The list is static because the shadow instance is not reachable from the test, and each
		 * test clears it before use.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void nativeCallback(int pCallback)
		{
			calls.add(String.valueOf(pCallback));
		}

		@Implementation
		protected void nativeStringCallback(int pCallback, String param)
		{
			calls.add(pCallback + " " + param);
		}
	}

	/**
	 * This alias lets the tests read the shadow's static list.
	 */
	private final List<String> calls = ShadowAndroidIronSource.calls;

	@Test
	public void startConsentAvailabilityShowAndLifecycle()
	{
		ActivityController<MainActivity> controller = AppLaunch.start(AppLaunch.launcherIntent());
		MainActivity activity = controller.get();
		calls.clear();
		AndroidIronSource ironSource = new AndroidIronSource();
		// Pausing clears IronSource's resumed activity, and resuming sets it back to this
		// activity.
		controller.pause();
		assertNull(IronSource.resumedActivity);
		controller.resume();
		assertSame(activity, IronSource.resumedActivity);

		// Consent is read from the ID_GDPR_CONSENT_ADS_ENABLED default: "YES" gives true and "NO"
		// gives false.
		AndroidHelper.UserDefaultsSetValue("ID_GDPR_CONSENT_ADS_ENABLED", "YES");
		ironSource.IronSourceUpdateConsent();
		assertTrue(IronSource.consent);
		AndroidHelper.UserDefaultsSetValue("ID_GDPR_CONSENT_ADS_ENABLED", "NO");
		ironSource.IronSourceUpdateConsent();
		assertFalse(IronSource.consent);

		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel("offline_notification_channel", "offline", NotificationManager.IMPORTANCE_DEFAULT));
		// Starting sets the user ID and deletes offline_notification_channel, and both are checked
		// only after the main looper has run.
		ironSource.IronSourceStart("app-key", "user-1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("user-1", IronSource.userId);
		assertTrue(ironSource.IronSourceIsRewardedVideoAvailable());
		assertNull(manager.getNotificationChannel("offline_notification_channel"));

		ironSource.IronSourceShowRewardedVideo();
		shadowOf(Looper.getMainLooper()).idle();
		// available, open, start, stop, rewarded, close
		assertEquals(List.of("5", "0", "8", "9", "2", "1"), calls);
	}

	@Test
	public void showWithoutVideoReportsShowFail()
	{
		AppLaunch.start();
		calls.clear();
		AndroidIronSource ironSource = new AndroidIronSource();
		// With an empty app key, no rewarded video becomes available.
		ironSource.IronSourceStart("", "user-1");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ironSource.IronSourceIsRewardedVideoAvailable());
		ironSource.IronSourceShowRewardedVideo();
		shadowOf(Looper.getMainLooper()).idle();
		// Showing without a video records code 6, then code 3 with the failure message.
		assertEquals(List.of("6", "3 no rewarded video available"), calls);
	}
}
