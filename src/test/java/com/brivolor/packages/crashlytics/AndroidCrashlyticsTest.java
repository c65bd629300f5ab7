/*
 * Drives the AndroidCrashlytics bridge once through each call and reads the results back from the
 * Firebase Crashlytics and Analytics instances. It checks the user id, the last log line, a custom
 * key, the last recorded exception message, the crash flag across a restart, and a custom event
 * built from a pipe-separated parameter string.
 */
package com.brivolor.packages.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.brivolor.packages.helpers.AppLaunch;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidCrashlyticsTest
{
	@Test
	public void bridgePassesUserLogKeysExceptionsAndEventsToFirebase()
	{
		AppLaunch.start();
		AndroidCrashlytics crashlytics = new AndroidCrashlytics();
		FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();

		crashlytics.Crashlytics_SetUserID("player-7");
		crashlytics.Crashlytics_Log("level 3 loaded");
		crashlytics.Crashlytics_SetData("build", "8.4.5");
		crashlytics.Crashlytics_LogException("bad save");
		assertEquals("player-7", firebase.userId);
		assertEquals("level 3 loaded", firebase.logs.get(firebase.logs.size() - 1));
		assertEquals("8.4.5", firebase.customKeys.get("build"));
		assertEquals("bad save", firebase.exceptions.get(firebase.exceptions.size() - 1).getMessage());
		// No crash has been recorded yet, so the flag starts false; handing an exception to the
		// default uncaught-exception handler records one.
		assertFalse(crashlytics.Crashlytics_DidCrash());
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		FirebaseApp.initializeApp(RuntimeEnvironment.getApplication()); // the next run of the app
		assertTrue(crashlytics.Crashlytics_DidCrash());

		// Parameters alternate key|value, and the unpaired trailing "odd" is dropped. The bundle
		// therefore holds two entries, item=sword and count=3, with the count kept as the string
		// "3". The call returns 1.
		assertEquals(1, crashlytics.Crashlytics_LogCustomEventWithParams("purchase", "item|sword|count|3|odd"));
		// The newest event is last in the list.
		List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(null).events;
		Pair<String, Bundle> event = events.get(events.size() - 1);
		assertEquals("purchase", event.first);
		assertEquals(2, event.second.size());
		assertEquals("sword", event.second.getString("item"));
		assertEquals("3", event.second.getString("count"));
	}
}
