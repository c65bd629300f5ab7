/*
 * A shadow records what AndroidApplovin hands to native code: status callbacks as "type ads
 * message" and revenue reports as one line. Each test starts the app with a fresh AndroidApplovin,
 * and idle() drains the main looper, where load, show and retry work runs. The tests cover loading
 * and showing both ad types, retries after failed loads, and two shows of one cached ad from
 * another thread.
 */
package com.brivolor.packages.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivolor.packages.helpers.AppLaunch;
import com.facebook.ads.AdSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidApplovinTest.ShadowAndroidApplovin.class)
public class AndroidApplovinTest
{
	/** Records what AndroidApplovin sends to native code. */
	@Implements(AndroidApplovin.class)
	public static class ShadowAndroidApplovin
	{
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void OnCallback(int type, int ads, String msg)
		{
			// An empty message is left out, so a callback without text reads as just two numbers.
			calls.add(type + " " + ads + (msg.isEmpty() ? "" : " " + msg));
		}

		@Implementation
		protected static void OnRevenueCallback(String sourceId, String networkname, String adunitid, String format, double revenue, String currency)
		{
			calls.add(String.join(" ", "revenue", sourceId, networkname, adunitid, format, String.valueOf(revenue), currency));
		}
	}

	/**
	 * The shadow's list is static; startApp clears it so each test sees only its own calls.
	 */
	private final List<String> calls = ShadowAndroidApplovin.calls;
	private AndroidApplovin applovin;

	@Before
	public void startApp()
	{
		AppLaunch.start();
		calls.clear();
		applovin = new AndroidApplovin();
	}

	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsBothAdsThenShowsRewardAndRevenue()
	{
		assertFalse(applovin.ApplovinShowAd(AndroidApplovin.AD_TYPE_REWARDED));
		applovin.ApplovinStart("sdk-key", "rewarded-unit", "inter-unit");
		assertEquals(List.of("LDU"), List.of(AdSettings.dataProcessingOptions));
		idle();
		// After start each ad type gets one callback. As the revenue lines below show, ads value 1
		// goes with the rewarded unit and 2 with the interstitial unit.
		assertEquals(List.of("3 1", "3 2"), calls);
		assertTrue(applovin.ApplovinIsAdAvailable(AndroidApplovin.AD_TYPE_REWARDED));
		assertFalse(applovin.ApplovinIsAdAvailable(AndroidApplovin.AD_TYPE_UNKNOWN));

		calls.clear();
		assertTrue(applovin.ApplovinShowAd(AndroidApplovin.AD_TYPE_REWARDED));
		idle();
		assertTrue(applovin.ApplovinShowAd(AndroidApplovin.AD_TYPE_INTERSTITIALS));
		idle();
		assertEquals(List.of("2 1", "0 1", "7 1", "revenue AppLovin AppLovin rewarded-unit REWARDED 0.01 USD", "3 1",
				"2 2", "7 2", "revenue AppLovin AppLovin inter-unit INTERSTITIAL 0.01 USD", "3 2"), calls);

		applovin.ShowDebugInfo();
		assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").stream().noneMatch(item -> item.msg.contains("debugger")));
	}

	@Test
	public void loadFailureRetriesWithGrowingDelayAndPrecacheLoadsAtOnce()
	{
		applovin.ApplovinStart("sdk-key", "", "inter-unit");
		idle();
		// An empty rewarded unit id makes its load fail at once, while the interstitial still
		// loads.
		assertEquals(List.of("4 1", "3 2"), calls);
		calls.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(List.of(), calls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(List.of("4 1"), calls);

		applovin.ApplovinPrecacheAd(AndroidApplovin.AD_TYPE_REWARDED);
		idle();
		// Precaching loads at once instead of waiting for the pending retry, and fails again.
		assertEquals(List.of("4 1", "4 1"), calls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
		assertEquals(2, calls.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// The next retry after this failure comes at 4000 ms, twice the first delay of 2000 ms.
		assertEquals(3, calls.size());
	}

	@Test
	public void secondShowBeforeTheAdIsReplacedFails() throws Exception
	{
		applovin.ApplovinStart("sdk-key", "rewarded-unit", "inter-unit");
		idle();
		calls.clear();
		// native code calls from its own thread: both shows are queued while the ad is still cached
		CompletableFuture.runAsync(() ->
		{
			applovin.ApplovinShowAd(AndroidApplovin.AD_TYPE_INTERSTITIALS);
			applovin.ApplovinShowAd(AndroidApplovin.AD_TYPE_INTERSTITIALS);
		}).get();
		idle();
		// The second show's failure is reported before the first show's events, and only one
		// revenue line follows.
		assertEquals(List.of("1 2 [ApplovinInterstitialAds] failed to show", "2 2", "7 2",
				"revenue AppLovin AppLovin inter-unit INTERSTITIAL 0.01 USD", "3 2"), calls);
	}
}
