/*
 * Wraps the OneSignal SDK for the app. InitializeOneSignal must run first, because it sets
 * mInitialized, and every tag, player-id and subscription method checks that flag before touching
 * the SDK. When a notification is opened, its raw JSON payload is used to classify it as plain or
 * gift, and the result is recorded in NotificationInfoStorage. The same static classifier is
 * shared with NotificationServiceExtension for received notifications.
 */
package com.brivolor.packages.onesignal;

import android.content.Context;

import androidx.work.WorkManager;

import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.LogEx;
import com.brivolor.packages.helpers.notifications.NotificationInfoStorage;
import com.onesignal.OSDeviceState;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidOneSignal {

    public static final String TAG = "AndroidOneSignal";

    public static final String REMOTE_NOTIFICATION_VALUE = "onesignal";
    public static final String REMOTE_GIFT_NOTIFICATION_VALUE = "onesignal_gift";
    public static final String REMOTE_NOTIFICATION_KEY = "remote_notification";

    // onesignal
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    /**
     * Set only by InitializeOneSignal. While it is false, SendTag, DeleteTag and SetSubscription
     * do nothing, and GetPlayerId returns an empty string.
     */
    boolean mInitialized = false;

    // A notification whose "custom" payload carries no "a" entry counts as a gift.
    private static boolean isGiftNotification(OSNotification notification) {
        String stringJson = notification.getRawPayload();
        LogEx.LogD(TAG, "isGiftNotification stringJson: " + stringJson);

        try {
            JSONObject jObject = new JSONObject(stringJson);
            // When "custom" is absent, optString gives an empty string rather than null. Parsing
            // that empty string below throws JSONException, so the method falls through to return
            // false.
            String customJson = jObject.optString("custom");
            if (customJson != null) {
                JSONObject customObject = new JSONObject(customJson);
                Object additionalData = customObject.opt("a");
                if (additionalData != null) {
                    LogEx.LogD(TAG, "isGiftNotification return false");
                    return false;
                } else {
                    LogEx.LogD(TAG, "isGiftNotification return true");
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogEx.LogD(TAG, "isGiftNotification return false2");
        return false;
    }

    public static String getNotificationType(OSNotification notification){
        // A null notification is never inspected and counts as plain, so getNotificationType(null)
        // returns REMOTE_NOTIFICATION_VALUE.
        return ((notification != null) && isGiftNotification(notification)) ? AndroidOneSignal.REMOTE_GIFT_NOTIFICATION_VALUE : AndroidOneSignal.REMOTE_NOTIFICATION_VALUE;
    }


    public boolean InitializeOneSignal() {
        OneSignal.setLocationShared(false);

        try {
            WorkManager.getInstance(CustomActivity.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            mInitialized = false;
        }

        OneSignal.initWithContext(CustomActivity.getContext());
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        // Push starts disabled and stays so until SetSubscription(true) is called after initialization.
        OneSignal.disablePush(true);
        // Completing with null keeps the notification from being displayed while the app is in the
        // foreground.
        OneSignal.setNotificationWillShowInForegroundHandler(notificationReceivedEvent -> notificationReceivedEvent.complete(null));
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult result) {
                Context context = CustomActivity.getContext();
                LogEx.LogD(TAG, "TestPush notificationOpened");


                String notificationType = getNotificationType(result.getNotification());

                // Opens are stored under the fixed key REMOTE_NOTIFICATION_KEY, whereas received
                // notifications are keyed by their notification id.
                NotificationInfoStorage.store(context, NotificationInfoStorage.StorageType.OPENED, REMOTE_NOTIFICATION_KEY, notificationType);
            }
        });

        mInitialized = true;
        return true;
    }

    public void SendTag(String key, String value) {
        if (!mInitialized) return;
        OneSignal.sendTag(key, value);
    }

    public void DeleteTag(String key) {
        if (!mInitialized) return;
        OneSignal.deleteTag(key);
    }

    public String GetPlayerId() {
        // Returns an empty string, never null, in three cases: when uninitialized, when the SDK
        // has no device state yet, or when the user id is null or empty. Callers therefore only
        // need an isEmpty check.
        if (!mInitialized) return "";

        OSDeviceState device = OneSignal.getDeviceState();
        if (device == null) {
            return "";
        }

        String id = device.getUserId();
        if (id == null || id.isEmpty()) {
            return "";
        }

        return id;
    }

    public void SetSubscription(boolean enable)
    {
        if (!mInitialized) return;
        // The flag is inverted, so enable=true calls disablePush(false) and turns push back on
        // after InitializeOneSignal disabled it.
        OneSignal.disablePush(!enable);
    }
}
