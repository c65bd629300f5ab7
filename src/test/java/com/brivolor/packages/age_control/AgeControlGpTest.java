/*
 * A shadow replaces the native OnCallback with a recorder of "lower/upper/result" strings.
 * request() runs one MakeRequest, drains the main looper and requires exactly one callback. The
 * test checks the production path first. It then sets BUILD_TYPE_TEST and walks through cheat
 * values in user defaults, each of which decides the answer until the range key is emptied.
 */
package com.brivolor.packages.age_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AgeControlGpTest.ShadowAgeControlGp.class)
public class AgeControlGpTest
{
	@Implements(AgeControlGp.class)
	public static class ShadowAgeControlGp
	{
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void OnCallback(int age_lower, int age_upper, int request_result)
		{
			calls.add(age_lower + "/" + age_upper + "/" + request_result);
		}
	}

	private static String request()
	{
		// The list is static and shared by all requests, so it is cleared before each one.
		ShadowAgeControlGp.calls.clear();
		new AgeControlGp().MakeRequest();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowAgeControlGp.calls.size());
		return ShadowAgeControlGp.calls.get(0);
	}

	@Test
	public void productionManagerAndTestBuildCheatsReachNative()
	{
		AppLaunch.start();
		// the real manager finds no Play Store here and fails with AgeSignalsException
		assertEquals("-1/-1/6", request());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogEx");
		// The reason for the failure is read from the last line LogEx wrote under its own tag.
		assertTrue(logs.get(logs.size() - 1).msg.contains("state=AgeSignalsException: -2"));

		// BUILD_TYPE_TEST is static final, but ReflectionHelpers writes it anyway. The finally
		// block puts false back even when an assertion fails.
		ReflectionHelpers.setStaticField(MainApplication.class, "BUILD_TYPE_TEST", true);
		try
		{
			AndroidHelper.UserDefaultsSetValue("ID_CHEAT_AGE_RANGE", "ID_SET_AGE_RANGE_VERIFIED_18+");
			assertEquals("-1/-1/1", request());
			AndroidHelper.UserDefaultsSetValue("ID_CHEAT_AGE_RANGE", "ID_SET_AGE_UNKNOWN");
			assertEquals("-1/-1/2", request());
			AndroidHelper.UserDefaultsSetValue("ID_CHEAT_AGE_RANGE", "ID_SET_AGE_ERROR");
			assertEquals("-1/-1/6", request());
			AndroidHelper.UserDefaultsSetValue("ID_CHEAT_AGE_RANGE", "ID_SET_AGE_RANGE_0_12");
			assertEquals("0/12/4", request());
			// The supervise key is set alongside the range and stays set. The result changes while
			// the 0/12 bounds stay, and the later ranges keep it.
			AndroidHelper.UserDefaultsSetValue("ID_CHEAT_AGE_SUPERVISE_STATUS", "ID_SET_AGE_SUPERVISED");
			assertEquals("0/12/3", request());
			AndroidHelper.UserDefaultsSetValue("ID_CHEAT_AGE_RANGE", "ID_SET_AGE_RANGE_13_15");
			assertEquals("13/15/3", request());
			AndroidHelper.UserDefaultsSetValue("ID_CHEAT_AGE_RANGE", "ID_SET_AGE_RANGE_16_17");
			assertEquals("16/17/3", request());
			// no scenario chosen: the production manager answers
			AndroidHelper.UserDefaultsSetValue("ID_CHEAT_AGE_RANGE", "");
			assertEquals("-1/-1/6", request());
		}
		finally
		{
			ReflectionHelpers.setStaticField(MainApplication.class, "BUILD_TYPE_TEST", false);
		}
	}
}
