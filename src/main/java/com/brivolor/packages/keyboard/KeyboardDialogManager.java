/*
 * Shows one shared keyboard dialog on the current activity's UI thread and closes it on stop;
 * onStop is only delivered if construction found an activity and its callback manager.
 */
package com.brivolor.packages.keyboard;

import android.app.Activity;

import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackListener;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackManager;

public class KeyboardDialogManager implements ActivityCallbackListener
{
    /**
     * Static, so all manager instances share and reuse one dialog.
     */
    private static KeyboardDialog mKeyboardDialog;

    public KeyboardDialogManager()
    {
        CustomActivity activity = CustomActivity.getActivity();
        if (activity != null) {
            ActivityCallbackManager callbackManager = activity.getCallbackManager();
            if (callbackManager != null)
                callbackManager.addActivityCallbackListener(this);
        }
    }

    public boolean startKeyboardInput()
    {
        Activity activity = CustomActivity.getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> {
                // Built lazily on the UI thread; later calls show the same dialog again.
                if (mKeyboardDialog == null)
                    mKeyboardDialog = new KeyboardDialog(CustomActivity.getActivity());
                mKeyboardDialog.show();
            });
        // True even when no activity exists and nothing is shown.
        return true;
    }

    @Override
    public void onStop()
    {
        if (mKeyboardDialog != null && mKeyboardDialog.isShowing())
            mKeyboardDialog.closeDialog(false);
    }
}
