/*
 * Connects a native game layer to AppLovin MAX mediation for rewarded and interstitial ads.
 * Requests from the native side are moved onto the UI thread. There the SDK is initialized, and
 * once it reports ready, the two ad wrappers are set up with their ad unit keys. Results go back
 * through the static Safe methods, which pass the native OnCallback one of the AD_ event codes and
 * an AD_TYPE_ value, and pass each paid impression to OnRevenueCallback.
 */
package com.brivolor.packages.applovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.packages.helpers.CustomActivity;
import com.facebook.ads.AdSettings;

public class AndroidApplovin {

    /**
     * Ad type codes shared with the native side. Any other value makes show, precache and
     * availability do nothing or return false.
     */
    public final static int AD_TYPE_UNKNOWN = 0;
    public final static int AD_TYPE_REWARDED = 1;
    public final static int AD_TYPE_INTERSTITIALS = 2;

    /**
     * Event codes passed as the first argument of OnCallback.
     */
    public final static int AD_FINISHED = 0;
    public final static int AD_START_FAILED = 1;
    public final static int AD_START = 2;
    public final static int AD_LOADED = 3;
    public final static int AD_LOAD_FAILED = 4;
    public final static int AD_CLICKED = 5; // ads clicked
    public final static int AD_INIT_FAILED = 6;

    public final static int AD_CLOSED = 7;

    // native side may not be loaded, ignore the link error
    public static void OnCallbackSafe(int event, int adType, String msg) {
        try {
            OnCallback(event, adType, msg);
        } catch (UnsatisfiedLinkError e) {

        }
        ;
    }

    public static void OnRevenueCallbackSafe(MaxAd ad) {
        // The source "AppLovin" and the currency "USD" are fixed here; every other argument is
        // read from the ad.
        try {
            OnRevenueCallback("AppLovin", ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(),
                    ad.getRevenue(),"USD");
        } catch (UnsatisfiedLinkError e) {

        }
        ;
    }

    private final static String TAG = "ApplovinMediation";

    ApplovinRewardedAds m_rewardedAds = new ApplovinRewardedAds();
    ApplovinInterstitialAds m_interstitialAds = new ApplovinInterstitialAds();

    private void ApplovinStartOnUiThread(final String key, final String keyRewarded, final String keyInterstitial) {

        // Facebook's Limited Data Use option is set before the SDK starts, and only for non-Amazon
        // builds.
        if (!MainApplication.isAmazonBuild())
            AdSettings.setDataProcessingOptions(new String[] { "LDU" }, 0, 0);

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder( key )
                        .setMediationProvider( "max" )
                        .build();


        // The wrappers get their ads only inside this listener. Until the SDK finishes
        // initializing, ApplovinIsAdAvailable returns false and no show is queued.
        AppLovinSdk.getInstance(CustomActivity.getActivity()).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {

            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                m_rewardedAds.Init(keyRewarded);
                m_interstitialAds.Init(keyInterstitial);
            }
        });
    }

    /**
     * With no current activity, the start is dropped and not retried.
     */
    public void ApplovinStart(final String key, final String keyRewarded, final String keyInterstitial) {
        CustomActivity activity = CustomActivity.getActivity();
        if (activity == null) {
            Log.w("AppLovinShow", "Activity is null, cannot show ad");
            return;
        }

        activity.runOnUiThread(() -> {
            ApplovinStartOnUiThread( key, keyRewarded, keyInterstitial );
        });
    }

    private boolean ApplovinShowAdOnUiThread(int adType) {
        if( adType == AD_TYPE_REWARDED )
            return m_rewardedAds.Show();
        else if( adType == AD_TYPE_INTERSTITIALS )
            return m_interstitialAds.Show();

        return false;
    }

    /**
     * Returns true once the show is queued on the UI thread, not when it succeeds. The UI-thread
     * result is discarded. A failure is reported through OnCallback instead.
     */
    boolean ApplovinShowAd(final int adType) {

        // The wrapper answers from a cached flag. It refreshes that flag on the UI thread
        // afterwards, so the answer can lag the ad's real state by one call.
        if( !ApplovinIsAdAvailable( adType ) )
        {
            return false;
        }

        CustomActivity activity = CustomActivity.getActivity();
        if (activity == null) {
            Log.w("AppLovinShow", "Activity is null, cannot show ad");
            return false;
        }

        activity.runOnUiThread(() -> {
            ApplovinShowAdOnUiThread( adType );
        });

        return true;
    }

    /**
     * Must run on the UI thread, which ApplovinPrecacheAd arranges. The wrapper loads only if its
     * ad is not already ready.
     */
    void ApplovinPrecacheAdOnUiThread(final int adType) {

        if (adType == AD_TYPE_REWARDED)
            m_rewardedAds.TryReloadAds();
        else if (adType == AD_TYPE_INTERSTITIALS)
            m_interstitialAds.TryReloadAds();
    }

    void ApplovinPrecacheAd(final int adType) {
        CustomActivity activity = CustomActivity.getActivity();
        if (activity == null) {
            Log.w("AppLovinPrecache", "Activity is null, cannot show ad");
            return;
        }

        activity.runOnUiThread(() -> {
            ApplovinPrecacheAdOnUiThread( adType );
        });
    }

    /**
     * May be called from any thread. Each wrapper returns its last known state at once.
     */
    boolean ApplovinIsAdAvailable(int adType) {
        boolean result = false;
        if (adType == AD_TYPE_REWARDED)
            result = m_rewardedAds.IsAvailable();
        else if (adType == AD_TYPE_INTERSTITIALS)
            result = m_interstitialAds.IsAvailable();

        return result;
    }

    void ShowDebugInfo() {
        // mediation debugger, only on test builds
        if (MainApplication.BUILD_TYPE_TEST)
            AppLovinSdk.getInstance(CustomActivity.getActivity()).showMediationDebugger();
    }

    /**
     * Only logs; no consent value is passed to the SDK.
     */
    void ApplovinUpdateConsent() {
        Log.d(TAG,"ApplovinConsent");
    }

    /**
     * These are provided by the native library. Call them through the Safe wrappers, which swallow
     * the UnsatisfiedLinkError thrown when that library is not loaded.
     */
    private static native void OnCallback(int event, int adType, String msg);

    private static native void OnRevenueCallback(String sourceId, String networkname, String adunitid, String format, double revenue, String currency);
}
