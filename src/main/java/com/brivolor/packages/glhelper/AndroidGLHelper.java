/*
 * Decides whether the device may use shared EGL contexts. A blacklist of device-model substrings
 * answers false at once. Otherwise, the first call on an instance with no stored test result
 * starts EGLTestActivity, and every call returns the result that EGLTestActivity currently
 * reports. Because startActivity returns before the test runs, the call that launches the test
 * reads the stored state from before the test.
 */
package com.brivolor.packages.glhelper;

import android.content.Intent;
import android.util.Log;

import com.brivolor.packages.helpers.CustomActivity;
import com.safedk.android.utils.Logger;

class AndroidGLHelper {

    private boolean m_wasTestActivityLaunched = false;
    private static String TAG = "AndroidGLHelper";

    public boolean IsSharedContextsSupported(String deviceModel)
    {
        Log.i(TAG, String.format("Device ID: %s", deviceModel));

        // Check if device is in blacklist of known bad EGL implementations
       String deviceModelBlackList[] = new String[] {"Tegra 2", "Tegra 3", "tegra 2", "tegra 3"};
        for (String deviceInBlacklist : deviceModelBlackList) {
            // Matching is case-sensitive, which is why both spellings are listed: "NVIDIA Tegra 3"
            // matches, but "TEGRA 3" does not.
            if (deviceModel.contains(deviceInBlacklist)) {
                Log.i(TAG, "Device is in black list, don't use shared EGL contexts, no need to launch test.");
                return false;
            }
        }

        // Check if test was completed before, or if it's still running
        if (!EGLTestActivity.isSharedContextsTested(CustomActivity.getActivity()) && !m_wasTestActivityLaunched)
        {
            // Set before launching so that later calls on this instance do not start a second test
            // while the first has not yet stored its result.
            m_wasTestActivityLaunched = true;
            Log.i(TAG, "Starting EGLTestActivity...");

            Intent eglTestActivityIntent = new Intent(CustomActivity.getActivity(), EGLTestActivity.class);
            safedk_CustomActivity_startActivity_4e74a70bdf96b6620035442c80415948(CustomActivity.getActivity(), eglTestActivityIntent);
        }
        else
        {
            Log.i(TAG, "Test was completed before or activity is still running, using cached results...");
        }

        return EGLTestActivity.isSharedContextsSupported(CustomActivity.getActivity());
    }

    public boolean IsSharedContextsSupportedFlushCachedResults(String deviceModel)
    {
        return EGLTestActivity.flushReadMarkersReadResult(CustomActivity.getActivity());
    }

    public static void safedk_CustomActivity_startActivity_4e74a70bdf96b6620035442c80415948(CustomActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brivolor/packages/helpers/CustomActivity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped silently after the call has been logged.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
