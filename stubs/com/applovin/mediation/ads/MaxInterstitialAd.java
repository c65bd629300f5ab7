// Stand-in for AppLovin MAX: an interstitial ad unit (see FullscreenAd).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd
{
	public MaxInterstitialAd(String adUnitId)
	{
		super(adUnitId, MaxAdFormat.INTERSTITIAL);
	}

	public void setListener(MaxAdListener listener)
	{
		this.listener = listener;
	}
}
