/*
 * Wraps a single MAX interstitial ad. Init creates it, registers this object as its ad and revenue
 * listener, and starts the first load. The SDK callbacks keep m_isAvailable and the retry counter
 * current and forward each event to the native side through AndroidApplovin.OnCallbackSafe. Hiding
 * an ad starts the next load, and a failed load schedules a retry with a growing delay. Calls into
 * the ad are expected on the UI thread, which CheckThread asserts.
 */
package com.brivolor.packages.applovin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.brivolor.packages.helpers.AssertEx;
import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.LogEx;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

class ApplovinInterstitialAds implements MaxAdListener, MaxAdRevenueListener {
    private static final String TAG = "ApplovinInterstitialAds";

    private MaxInterstitialAd m_interstitialAd;
    private int m_retryAttempt = 0;
    private boolean m_isAvailable = false;

    /**
     * Time of the last reload started by IsAvailable. It limits those reloads to one per 10 s.
     */
    private long lastReloadTime = 0;

    public void Init(String key) {
        CheckThread();
        m_interstitialAd = new MaxInterstitialAd(key);
        m_interstitialAd.setListener(this);
        m_interstitialAd.setRevenueListener(this);

        TryReloadAds();
    }

    private void CheckThread()
    {
        AssertEx.that(Looper.myLooper() == Looper.getMainLooper(), "[ApplovinInterstitialAds] Must be called on UI thread");
    }

    /**
     * Returns the cached flag at once and posts a refresh to the UI thread, so the answer reflects
     * the state before this call. The refresh also reloads an ad that is not ready, at most once
     * every 10000 ms: checks at 0 s, 4 s and 12 s reload at 0 s and 12 s. With no activity,
     * nothing is refreshed.
     */
    boolean IsAvailable() {
        CustomActivity activity = CustomActivity.getActivity();
        if(activity != null) {
            activity.runOnUiThread(() -> {
                if (m_interstitialAd != null) {
                    m_isAvailable = m_interstitialAd.isReady();
                    if (!m_isAvailable) {
                        long nowTime = System.currentTimeMillis();
                        if (nowTime - lastReloadTime > 10000) {
                            lastReloadTime = nowTime;
                            TryReloadAds();
                        }
                    }
                }
            });
        }

        return m_isAvailable;
    }

    /**
     * Runs on the UI thread. If the ad is missing or not ready, it reports AD_START_FAILED and
     * returns false, and an ad that is not ready also starts a new load. True means showAd was
     * called; the display itself is reported later by onAdDisplayed or onAdDisplayFailed.
     */
    boolean Show(){
        if ( m_interstitialAd != null ) {
            if (m_interstitialAd.isReady()) {
                CheckThread();
                m_interstitialAd.showAd(CustomActivity.getActivity());
                return true;
            } else {
                TryReloadAds();
            }
        }

        AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_START_FAILED, AndroidApplovin.AD_TYPE_INTERSTITIALS, "[ApplovinInterstitialAds] failed to show");
        return false;
    }

    /**
     * Does nothing before Init or while an ad is ready, so a ready ad is never replaced.
     */
    void TryReloadAds() {

        if (m_interstitialAd != null) {
            if (!m_interstitialAd.isReady()) {
                CheckThread();
                m_interstitialAd.loadAd();
            }
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        m_isAvailable = true;
        // Reset so that the next run of failures starts again at a 2 s delay.
        m_retryAttempt = 0;
        AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_LOADED, AndroidApplovin.AD_TYPE_INTERSTITIALS, "");
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        String networkName = ad.getNetworkName();
        LogEx.LogNativeInfo(TAG, "onAdDisplayed: "+networkName);
        LogEx.LogNativeDebugAndPermanent(TAG, "onAdDisplayed: "+networkName);

        if(networkName != null)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("advert_type", networkName);
            map.put("type", "Interstitial");
            map.put("message", "success");

            LogEx.LogFirebaseTechParams("Advert_Show", map);
        }

        AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_START, AndroidApplovin.AD_TYPE_INTERSTITIALS, "");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        m_isAvailable = false;
        AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_CLOSED, AndroidApplovin.AD_TYPE_INTERSTITIALS, "");
        // The shown ad is used up, so loading the next one starts right after the close is
        // reported.
        TryReloadAds();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_CLICKED, AndroidApplovin.AD_TYPE_INTERSTITIALS, "");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        m_isAvailable = false;
        String message = "onAdLoadFailed code: " + error.getCode() + " msg: " + error.getMessage()+" codeM: "+error.getMediatedNetworkErrorCode();
        Log.i(TAG, message);
        Log.i(TAG, adUnitId);

        LogEx.LogNativeInfo(TAG, adUnitId);
        LogEx.LogNativeDebugAndPermanent(TAG, message);

        AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_LOAD_FAILED, AndroidApplovin.AD_TYPE_INTERSTITIALS, "");

        // Reload the ad with an exponentially higher delay, up to a maximum delay (in this case 64 seconds)

        m_retryAttempt++;
        // Attempt 1 waits 2000 ms, attempt 3 waits 8000 ms, and attempt 6 and later wait 64000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, m_retryAttempt)));

        // A new Handler() binds to the looper of the thread running this callback, so the retry
        // runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TryReloadAds();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A failed display sends the analytics event with "failed" and passes the error text to
        // the native side. Unlike onAdHidden, it does not start a new load.
        m_isAvailable = false;
        int code = error.getCode();
        String msg = error.getMessage();
        int codeM = error.getMediatedNetworkErrorCode();
        String networkName = ad.getNetworkName();
        String message = "onAdDisplayFailed: " + networkName + " code:" + code + " msg: " + msg+" codeM: "+codeM;

        LogEx.LogNativeInfo(TAG, message);
        LogEx.LogNativeDebugAndPermanent(TAG, message);

        if(networkName != null)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("advert_type", networkName);
            map.put("type", "Interstitial");
            map.put("message", "failed");

            LogEx.LogFirebaseTechParams("Advert_Show", map);
        }

        AndroidApplovin.OnCallbackSafe(AndroidApplovin.AD_START_FAILED, AndroidApplovin.AD_TYPE_INTERSTITIALS, message);
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        AndroidApplovin.OnRevenueCallbackSafe(ad);
    }

}
