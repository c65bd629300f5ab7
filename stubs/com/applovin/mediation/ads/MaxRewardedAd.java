// Stand-in for AppLovin MAX: a rewarded ad unit (see FullscreenAd); the user is rewarded once the
// ad has been displayed.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends FullscreenAd
{
	private MaxRewardedAd(String adUnitId)
	{
		super(adUnitId, MaxAdFormat.REWARDED);
	}

	public static MaxRewardedAd getInstance(String adUnitId)
	{
		return new MaxRewardedAd(adUnitId);
	}

	public void setListener(MaxRewardedAdListener listener)
	{
		this.listener = listener;
	}

	@Override
	void onShown(MaxAd ad)
	{
		((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
	}
}
