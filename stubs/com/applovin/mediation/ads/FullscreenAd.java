// Stand-in for AppLovin MAX full-screen ads, whose ad servers this machine can't reach: a network
// that has an ad to give. loadAd gets one ad for the unit (an empty unit id fails to load); showAd
// uses it up: displayed, (rewarded,) hidden, then the revenue paid for it. Listeners are called on
// the main looper after the call, as the SDK does.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd
{
	static final String NETWORK = "AppLovin";
	// what the network pays for a shown ad, in USD
	static final double REVENUE = 0.01;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private final MaxAdFormat format;
	MaxAdListener listener;
	private MaxAdRevenueListener revenueListener;
	private MaxAd ad;
	private boolean loading;

	FullscreenAd(String adUnitId, MaxAdFormat format)
	{
		this.adUnitId = adUnitId;
		this.format = format;
	}

	public void setRevenueListener(MaxAdRevenueListener revenueListener)
	{
		this.revenueListener = revenueListener;
	}

	public boolean isReady()
	{
		return ad != null;
	}

	public void loadAd()
	{
		if (loading || ad != null)
			return;
		loading = true;
		handler.post(() ->
		{
			loading = false;
			if (adUnitId.isEmpty())
			{
				listener.onAdLoadFailed(adUnitId, new MaxError(-1, "no ad unit id"));
				return;
			}
			ad = new MaxAd(adUnitId, format, NETWORK, REVENUE);
			listener.onAdLoaded(ad);
		});
	}

	public void showAd(Activity activity)
	{
		MaxAd shown = ad;
		ad = null;
		handler.post(() ->
		{
			if (shown == null)
			{
				listener.onAdDisplayFailed(new MaxAd(adUnitId, format, NETWORK, 0), new MaxError(-2, "no ad ready"));
				return;
			}
			listener.onAdDisplayed(shown);
			onShown(shown);
			listener.onAdHidden(shown);
			if (revenueListener != null)
				revenueListener.onAdRevenuePaid(shown);
		});
	}

	void onShown(MaxAd ad)
	{
	}
}
