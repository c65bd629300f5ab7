package com.brivolor.packages.adquality;

import android.content.Intent;

import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

/**
 * The activity lifecycle callbacks are empty; only AdQualityStart does any work.
 */
class AndroidAdQuality implements ActivityCallbackListener {
    private static final String TAG = "AndroidAdQuality";

    public AndroidAdQuality() {
    }

    @Override // com.brivolor.packages.helpers.callbacks.ActivityCallbackListener
    public void onCreate() {
    }

    @Override // com.brivolor.packages.helpers.callbacks.ActivityCallbackListener
    public void onStart() {
    }

    @Override // com.brivolor.packages.helpers.callbacks.ActivityCallbackListener
    public void onResume() {
    }

    @Override // com.brivolor.packages.helpers.callbacks.ActivityCallbackListener
    public void onPause() {
    }

    @Override // com.brivolor.packages.helpers.callbacks.ActivityCallbackListener
    public void onStop() {
    }

    @Override // com.brivolor.packages.helpers.callbacks.ActivityCallbackListener
    public void onDestroy() {
    }

    @Override // com.brivolor.packages.helpers.callbacks.ActivityCallbackListener
    public void onActivityResult(int request_code, int result_code, Intent data) {
    }

    /**
     * The initialization is posted to the UI thread, so it runs after this call returns, not
     * during it.
     */
    public void AdQualityStart(final String app_id, final String user_id, final boolean test_mode) {
        CustomActivity.getActivity().runOnUiThread(new Runnable() { // from class: com.brivolor.packages.adquality.AndroidAdQuality.1
            @Override // java.lang.Runnable
            public void run() {
                ISAdQualityConfig.Builder configBuilder = new ISAdQualityConfig.Builder();
                configBuilder.setUserId(user_id);
                configBuilder.setTestMode(test_mode);
                // Test mode also turns on verbose logging; otherwise only errors are logged.
                configBuilder.setLogLevel(test_mode ? ISAdQualityLogLevel.VERBOSE : ISAdQualityLogLevel.ERROR);
                ISAdQualityConfig config = configBuilder.build();
                // The same activity that ran this task is the context passed to the SDK.
                IronSourceAdQuality.getInstance().initialize(CustomActivity.getActivity(), app_id, config);
            }
        });
    }
}
