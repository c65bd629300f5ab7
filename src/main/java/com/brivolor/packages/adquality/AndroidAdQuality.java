/*
 * Starts the ironSource Ad Quality SDK for a given app and user, with test mode also switching
 * logging between verbose and errors only. Of the methods here, only AdQualityStart does anything;
 * the activity lifecycle callbacks are empty.
 */
package com.brivolor.packages.adquality;

import android.content.Intent;

import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

class AndroidAdQuality implements ActivityCallbackListener {
    private static final String TAG = "AndroidAdQuality";

    public AndroidAdQuality() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int request_code, int result_code, Intent data) {
    }

    public void AdQualityStart(final String app_id, final String user_id, final boolean test_mode) {
        // Building the config and initializing are posted to the current activity's UI thread, so
        // this call returns before they run.
        CustomActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ISAdQualityConfig.Builder configBuilder = new ISAdQualityConfig.Builder();
                configBuilder.setUserId(user_id);
                configBuilder.setTestMode(test_mode);
                // Test mode logs at VERBOSE; otherwise only errors are logged.
                configBuilder.setLogLevel(test_mode ? ISAdQualityLogLevel.VERBOSE : ISAdQualityLogLevel.ERROR);
                ISAdQualityConfig config = configBuilder.build();
                // The activity is looked up again when the runnable runs, not captured when
                // AdQualityStart is called.
                IronSourceAdQuality.getInstance().initialize(CustomActivity.getActivity(), app_id, config);
            }
        });
    }
}
