/*
 * Wraps one AppLovin MAX rewarded ad unit and relays its events to the game. Init binds the SDK
 * instance to this object as both ad and revenue listener and starts the first load; after that,
 * the SDK callbacks drive the state. Each callback reaches AndroidApplovin.OnCallbackSafe with a
 * status code and the rewarded ad type. m_isAvailable caches readiness for IsAvailable: it becomes
 * true on load and false on hide or failure. Failed loads are retried after a doubling delay, and
 * test builds can run a crash or blocking case once an ad is displayed.
 */
package com.brivolor.packages.applovin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.packages.helpers.AssertEx;
import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.LogEx;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

class ApplovinRewardedAds implements MaxRewardedAdListener, MaxAdRevenueListener
{
	private static final String TAG = "ApplovinRewarded";


	private MaxRewardedAd            m_rewardedAd;
	/**
	 * Counts consecutive load failures to pick the backoff exponent; it goes back to 0 on a
	 * successful load.
	 */
	private int                      m_retryAttempt = 0;
	/**
	 * Cached readiness returned by IsAvailable, written by SDK callbacks and by the UI-thread
	 * refresh.
	 */
	private boolean                  m_isAvailable = false;
	/**
	 * Wall-clock millis of the last reload forced by IsAvailable, used only to throttle those
	 * reloads.
	 */
	private long                     lastReloadTime = 0;


	public void Init(String adUnitId)
	{
		CheckThread();
		m_rewardedAd = MaxRewardedAd.getInstance(adUnitId);
		m_rewardedAd.setListener(this);
		m_rewardedAd.setRevenueListener(this);
		TryReloadAds();
	}

	public static int GetTestCaseTypeSafe()
	{
		try
		{
			// If the native method is not linked, the UnsatisfiedLinkError is caught and 0 is
			// returned, which RunTestCase treats as no test case.
			return GetTestCaseType();
		}
		catch (UnsatisfiedLinkError unsatisfiedLinkError) {
			return 0;
		}
	}

	private void CheckThread()
	{
		AssertEx.that(Looper.myLooper() == Looper.getMainLooper(), "[ApplovinRewarded] Must be called on UI thread");
	}


	boolean IsAvailable()
	{
		CustomActivity activity = CustomActivity.getActivity();
		if (activity != null) {
			// runOnUiThread runs this block at once when already on the UI thread, so the return
			// value is fresh there; from another thread the block is queued and the caller gets
			// the previously cached value. With no activity, the cached value is returned
			// unchanged.
			activity.runOnUiThread(() -> {
				if (m_rewardedAd != null) {
					m_isAvailable = m_rewardedAd.isReady();
					if (!m_isAvailable) {
						// force reload ads, at most once per 10 seconds
						final long now = System.currentTimeMillis();
						// Example: with lastReloadTime 0 and now 12000, the gap of 12000 exceeds
						// 10000, so a reload runs; a second call at 15000 sees a gap of 3000 and
						// skips.
						if (now - lastReloadTime > 10000) {
							lastReloadTime = now;
							TryReloadAds();
						}
					}
				}
			});
		}
		return m_isAvailable;
	}


	/**
	 * Returns true only when showAd is reached without throwing. A missing ad, an unready ad or a
	 * thrown Throwable all trigger a reload attempt, then report AD_LOAD_FAILED and return false.
	 */
	boolean Show()
	{
		if(m_rewardedAd != null)
		{
			if(m_rewardedAd.isReady())
			{
				try
				{
					CheckThread();
					m_rewardedAd.showAd(CustomActivity.getActivity());
					return true;
				}
				catch (Throwable th)
				{
					TryReloadAds();
				}
			}
			else
			{
				TryReloadAds();
			}
		}

		AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_LOAD_FAILED, AndroidApplovin.AD_TYPE_REWARDED, "[ApplovinRewardedAds] failed to show");
		return false;
	}

	public void TryReloadAds()
	{
		// Loading is skipped while an ad is already ready, so repeated calls from IsAvailable,
		// Show and callbacks request at most what is needed.
		if(m_rewardedAd != null && !m_rewardedAd.isReady())
		{
			CheckThread();
			m_rewardedAd.loadAd();
		}
	}

	// MAX Ad Listener
	@Override
	public void onUserRewarded(final MaxAd ad, final MaxReward reward)
	{
		String networkName = ad.getNetworkName();
		LogEx.LogNativeInfo(TAG, "onUserRewarded: " + networkName);
		LogEx.LogNativeDebugAndPermanent(TAG, "onUserRewarded: " + networkName);
		AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_FINISHED, AndroidApplovin.AD_TYPE_REWARDED, "");
	}

	@Override
	public void onAdLoaded(final MaxAd ad)
	{
		m_isAvailable = true;
		// Resetting here makes the next run of failures start again from the 2 second delay.
		m_retryAttempt = 0;
		AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_LOADED, AndroidApplovin.AD_TYPE_REWARDED, "");
	}

	@Override
	public void onAdDisplayed(final MaxAd ad)
	{
		final String network = ad.getNetworkName();
		LogEx.LogNativeInfo(TAG, "onAdDisplayed: " + network);
		LogEx.LogNativeDebugAndPermanent(TAG, "onAdDisplayed: " + network);
		if(network != null)
		{
			HashMap<String, String> map = new HashMap<>();
			map.put("advert_type", network);
			map.put("type", "Rewarded");
			map.put("message", "success");
			LogEx.LogFirebaseTechParams("Advert_Show", map);
		}

		AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_START, AndroidApplovin.AD_TYPE_REWARDED, "");

		if(MainApplication.BUILD_TYPE_TEST)
		{
			RunTestCase();
		}
	}

	@Override
	public void onAdHidden(final MaxAd ad)
	{
		m_isAvailable = false;
		AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_CLOSED, AndroidApplovin.AD_TYPE_REWARDED, "");

		// The shown ad is consumed, so the next one is requested right away.
		TryReloadAds();
	}

	@Override
	public void onAdClicked(final MaxAd ad)
	{
		AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_CLICKED, AndroidApplovin.AD_TYPE_REWARDED, "");
	}

	@Override
	public void onAdLoadFailed(final String adUnitId, final MaxError error)
	{
		m_isAvailable = false;
		String msg = "onAdLoadFailed code: " + error.getCode() + " msg: " + error.getMessage() + " codeM: " + error.getMediatedNetworkErrorCode();
		Log.i(TAG, msg);
		Log.i(TAG, adUnitId);
		LogEx.LogNativeInfo(TAG, adUnitId);
		LogEx.LogNativeDebugAndPermanent(TAG, msg);
		AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_LOAD_FAILED, AndroidApplovin.AD_TYPE_REWARDED, "");

		// Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
		m_retryAttempt++;
		// The exponent is capped at 6. Attempt 1 gives 2^1 = 2 s, attempt 6 gives 64 s, and
		// attempt 9 is clamped to 6, so it also gives 64 s.
		long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, m_retryAttempt)));

		// The no-argument Handler binds to the looper of the thread running this callback, and the
		// retry runs on that thread.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				TryReloadAds();
			}
		}, delayMillis);
	}

	@Override
	public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
	{
		// Only the cached flag is cleared here; the error details go to the logs and to the
		// AD_START_FAILED callback message.
		m_isAvailable = false;
		int code = error.getCode();
		String msg = error.getMessage();
		int codeM = error.getMediatedNetworkErrorCode();
		String network = ad.getNetworkName();
		String message = "onAdDisplayFailed: " + network + " code:" + code + " msg: " + msg + " codeM: " + codeM;
		LogEx.LogNativeInfo(TAG, message);
		LogEx.LogNativeDebugAndPermanent(TAG,message);
		if(network != null)
		{
			HashMap<String, String> map = new HashMap<>();
			map.put("advert_type", network);
			map.put("type", "Rewarded");
			map.put("message", "failed");
			LogEx.LogFirebaseTechParams("Advert_Show", map);
		}

		AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_START_FAILED, AndroidApplovin.AD_TYPE_REWARDED, message);
	}

	@Override
	public void onAdRevenuePaid(final MaxAd ad)
	{
		AndroidApplovin.OnRevenueCallbackSafe(ad);
	}

	/**
	 * Case 1 throws a RuntimeException on the main looper after 5 s. Case 2 sleeps the main thread
	 * for 10 s after 5 s. Case 3 sleeps the calling thread for 10 s immediately. Other values only
	 * log.
	 */
	void RunTestCase()
	{
		if(MainApplication.BUILD_TYPE_TEST)
		{
			final int testCaseNumber = GetTestCaseTypeSafe();
			LogEx.LogI(TAG, "[AdsDisabler] use test case " + testCaseNumber);
			if (testCaseNumber > 0)
			{
				if (testCaseNumber == 1) {
					LogEx.LogI(TAG, "[AdsDisabler] schedule RuntimeException in 5 seconds");
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							LogEx.LogI(TAG, "[AdsDisabler] throw RuntimeException");
							throw new RuntimeException("Forced Crash from AppLovin Callback");
						}
					}, 5000);
				}
				else if (testCaseNumber == 2) {
					LogEx.LogI(TAG, "[AdsDisabler] schedule block thread");
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							LogEx.LogI(TAG, "[AdsDisabler] block main thread");
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}, 5000);
				}
				else if (testCaseNumber == 3) {
					LogEx.LogI(TAG, "[AdsDisabler] block current thread");
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static native int GetTestCaseType();
}
