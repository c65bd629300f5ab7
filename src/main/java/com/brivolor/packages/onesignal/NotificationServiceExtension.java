/*
 * Records each incoming remote notification as RECEIVED in NotificationInfoStorage, keyed by its
 * notification id and typed as plain or gift by AndroidOneSignal.getNotificationType.
 */
package com.brivolor.packages.onesignal;

import android.content.Context;

import com.brivolor.packages.helpers.LogEx;
import com.brivolor.packages.helpers.notifications.NotificationInfoStorage;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

public class NotificationServiceExtension implements  OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event) {
        OSNotification notification = event.getNotification();

        String notificationType = AndroidOneSignal.getNotificationType(notification);

        LogEx.LogD(AndroidOneSignal.TAG, "TestPush NotificationServiceExtension remoteNotificationReceived id : " + notification.getNotificationId());

        NotificationInfoStorage.store(context, NotificationInfoStorage.StorageType.RECEIVED, notification.getNotificationId(), notificationType);

        // Completing with the notification itself, after the store call, lets OneSignal go on to
        // display it.
        event.complete(notification);

    }

}
