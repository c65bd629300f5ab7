// Stand-in for the ironSource mediation SDK, whose ad servers this machine can't reach: a network
// that has a rewarded video to give. init with an app key makes the video available (without one
// nothing is); showRewardedVideo plays it: opened, started, ended, rewarded, closed, or fails when
// none is available. Listener calls come on the main looper after the call, as the SDK does. It
// keeps the user id, consent and the resumed activity it was given.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public class IronSource
{
	public enum AD_UNIT
	{
		REWARDED_VIDEO
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static RewardedVideoListener listener;
	private static boolean available;
	public static String userId;
	public static Boolean consent;
	public static boolean adaptersDebug;
	public static Activity resumedActivity;

	public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener)
	{
		listener = rewardedVideoListener;
	}

	public static void setUserId(String id)
	{
		userId = id;
	}

	public static void init(Activity activity, String appKey, AD_UNIT... adUnits)
	{
		boolean rewarded = !appKey.isEmpty() && Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO);
		Log.d("IronSource", "init " + appKey + " " + Arrays.toString(adUnits));
		handler.post(() ->
		{
			available = rewarded;
			if (listener != null)
				listener.onRewardedVideoAvailabilityChanged(available);
		});
	}

	public static void setAdaptersDebug(boolean enabled)
	{
		adaptersDebug = enabled;
	}

	public static void setConsent(boolean consentGiven)
	{
		consent = consentGiven;
	}

	public static boolean isRewardedVideoAvailable()
	{
		return available;
	}

	public static void showRewardedVideo()
	{
		boolean playing = available;
		handler.post(() ->
		{
			if (!playing)
			{
				listener.onRewardedVideoAdShowFailed(new IronSourceError("no rewarded video available"));
				return;
			}
			Placement placement = new Placement();
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoAdStarted();
			listener.onRewardedVideoAdEnded();
			listener.onRewardedVideoAdRewarded(placement);
			listener.onRewardedVideoAdClosed();
		});
	}

	public static void onResume(Activity activity)
	{
		resumedActivity = activity;
	}

	public static void onPause(Activity activity)
	{
		resumedActivity = null;
	}
}
