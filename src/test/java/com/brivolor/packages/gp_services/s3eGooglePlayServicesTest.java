/*
 * Walks s3eGooglePlayServices through sign-in, first without and then with a Google account on the
 * device, then unlocks and shows an achievement and signs out. A shadow records the native sign-in
 * and sign-out callbacks as "in" and "out". idle runs the main looper after each step because
 * results arrive there.
 */
package com.brivolor.packages.gp_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AppLaunch;
import com.google.android.gms.games.AchievementsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = s3eGooglePlayServicesTest.ShadowPlayServices.class)
public class s3eGooglePlayServicesTest
{
	@Implements(s3eGooglePlayServices.class)
	public static class ShadowPlayServices
	{
		/**
		 * Static and never cleared, so it holds every callback of the test in order.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void native_SignInCallback()
		{
			calls.add("in");
		}

		@Implementation
		protected static void native_SignOutCallback()
		{
			calls.add("out");
		}
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signInAchievementsAndSignOut()
	{
		MainActivity activity = AppLaunch.start();
		s3eGooglePlayServices games = new s3eGooglePlayServices();

		// no Google account on the device: not authenticated, so native code hears sign-out
		games.s3eGooglePlayServicesSignIn();
		idle();
		assertFalse(games.s3eGooglePlayServicesWasSignedIn());

		// Adding an account of type "com.google" is what lets the second sign-in succeed and
		// report "in".
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
		games.s3eGooglePlayServicesSignIn();
		idle();
		assertTrue(games.s3eGooglePlayServicesWasSignedIn());

		// Unlocking returns true. The achievements screen is then started for a result with
		// request code 9002 and lists the unlocked id under EXTRA_UNLOCKED.
		assertTrue(games.s3eGooglePlayServicesUnlockAchievement("first_city", false));
		assertTrue(games.s3eGooglePlayServicesShowAchievements());
		idle();
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9002, shown.requestCode);
		assertEquals(Arrays.asList("first_city"), shown.intent.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED));

		games.s3eGooglePlayServicesSignOut();
		idle();
		assertFalse(games.s3eGooglePlayServicesWasSignedIn());
		// The first "out" comes from the failed first sign-in, "in" from the second sign-in, and
		// the last "out" from the sign-out.
		assertEquals(Arrays.asList("out", "in", "out"), ShadowPlayServices.calls);
	}
}
