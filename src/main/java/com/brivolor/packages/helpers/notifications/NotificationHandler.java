/*
 * Hands out ids for local notification alarms and cancels those alarms again. ScheduleNotification
 * increments a shared static counter and decodes the message bytes. It converts the delay from
 * seconds to milliseconds and passes everything to NotificationPublisher, which arms the alarm.
 * CancelAllNotifications looks up each alarm's PendingIntent by id and cancels it, then resets the
 * counter so ids start again at 1.
 */
package com.brivolor.packages.helpers.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivolor.packages.helpers.CustomActivity;

public class NotificationHandler {

    /**
     * Last id handed out, shared by both methods; 0 means none since the last cancel.
     */
    private static int idNotification = 0;

    public static void ScheduleNotification(String title, byte[] message, long delay, String sound, String icon, String pushType, String pushID, String transitionTypeStr, String transitionParam, String SmallBack, String BigBack, String bigPicture, String smallTitleColor, String smallTextColor, String bigTextColor, String resFolder) {

        // Decoded with the platform default charset.
        String messageStr = new String(message);

        // Incremented before use, so the first id is 1 and 0 stays free as the stop value of the
        // cancel loop.
        idNotification++;
        // The delay arrives in seconds and NotificationPublisher expects milliseconds, e.g. 5
        // becomes 5000.
        NotificationPublisher.ScheduleNotification(idNotification, title, messageStr, delay * 1000, sound, icon, pushType, pushID, transitionTypeStr, transitionParam, SmallBack, BigBack, bigPicture, smallTitleColor, smallTextColor, bigTextColor, resFolder);
    }

    public static void CancelAllNotifications() {
        Context context = CustomActivity.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        int id = idNotification;
        // Ids 15 down to 1 are always probed, since the counter of a fresh process misses the
        // alarms that an earlier process set.
        if (id < 15) {
            id = 15;
        }
        while (id != 0) {
            // FLAG_NO_CREATE makes getBroadcast return null when no matching PendingIntent exists,
            // so probing never creates one. Matching uses the request code and the intent's
            // component, not its extras.
            int flags = PendingIntent.FLAG_NO_CREATE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                flags |= PendingIntent.FLAG_IMMUTABLE;
            PendingIntent notificationPI = PendingIntent.getBroadcast(context, id, notificationIntent, flags);
            // Decremented after the lookup, so a counter of 20 probes ids 20 down to 1 and never
            // 0.
            id--;
            if (notificationPI != null) {
                alarmManager.cancel(notificationPI);
            }
        }

        idNotification = 0;
    }
}
