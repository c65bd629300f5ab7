/*
 * Covers both ends of a delayed local notification. ScheduleNotification packs every display
 * parameter as an extra into a broadcast intent aimed at this receiver and arms a wakeup alarm
 * with it. When the alarm fires, the system calls onReceive, which reads the same extras back. It
 * creates the notification channel once per process and hands the values to
 * NotificationPublisherHelper.DisplayNotification. The id serves both as the PendingIntent request
 * code and as the notification id, so scheduling the same id again replaces the earlier alarm. The
 * extra key constants are the contract between the two halves.
 */
package com.brivolor.packages.helpers.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.brivolor.packages.helpers.CustomActivity;

public class NotificationPublisher extends BroadcastReceiver {

    private static final String TAG = "NotificationPublisher";

    /**
     * Used for both putExtra and getExtra. Alarms already scheduled carry the old key names, so
     * renaming a key drops that value from alarms armed before the change.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION_TITLE = "notification-title";
    public static String NOTIFICATION_MESSAGE_STRING = "notification-message-string";
    public static String NOTIFICATION_SOUND = "notification-sound";
    public static String NOTIFICATION_ICON = "notification-icon";
    public static String NOTIFICATION_PUSH_TYPE = "notification-push-type";
    public static String NOTIFICATION_PUSH_ID = "notification-push-id";
    public static String NOTIFICATION_TRANSITION_TYPE = "notification-transition-type";
    public static String NOTIFICATION_TRANSITION_PARAM = "notification-transition-param";
    public static String NOTIFICATION_SMALL_BACK = "notification-small-back";
    public static String NOTIFICATION_BIG_BACK = "notification-big-back";
    public static String NOTIFICATION_BIG_PICTURE = "notification-big-picture";
    public static String NOTIFICATION_SMALL_TITLE_COLOR = "notification-small-title-color";
    public static String NOTIFICATION_SMALL_TEXT_COLOR = "notification-small-text-color";
    public static String NOTIFICATION_BIG_TEXT_COLOR = "notification-big-text-color";
    public static String NOTIFICATION_RES_FOLDER = "notification-res-folder";
    /**
     * Per-process flag, so a new process creates the channel again. It is set before the call, so
     * a failed creation is not retried in this process.
     */
    private static boolean channelCreated = false;

    /**
     * Here delay is in milliseconds; NotificationHandler has already multiplied its seconds by
     * 1000.
     */
    public static void ScheduleNotification(int id, String title, String text, long delay, String sound, String icon, String pushType, String pushID, String transitionTypeStr, String transitionParam, String smallBack, String bigBack, String bigPicture, String smallTitleColor, String smallTextColor, String bigTextColor, String resFolder) {
        Context context = CustomActivity.getContext();
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);

        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_MESSAGE_STRING, text);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOUND, sound);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ICON, icon);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_PUSH_ID, pushID);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_PUSH_TYPE, pushType);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TRANSITION_TYPE, transitionTypeStr);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TRANSITION_PARAM, transitionParam);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SMALL_BACK, smallBack);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_BIG_BACK, bigBack);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_BIG_PICTURE, bigPicture);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SMALL_TITLE_COLOR, smallTitleColor);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SMALL_TEXT_COLOR, smallTextColor);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_BIG_TEXT_COLOR, bigTextColor);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_RES_FOLDER, resFolder);

        // With FLAG_UPDATE_CURRENT, an existing PendingIntent for the same id gets this intent's
        // extras. A reschedule with the same id therefore shows the newest content.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // AlarmManager.set with an equal PendingIntent replaces the earlier alarm, so only one
        // alarm per id can be pending.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, notificationIntent, flags);

        // elapsedRealtime counts from boot, including deep sleep, and ignores wall-clock changes.
        // This matches the ELAPSED_REALTIME_WAKEUP alarm type below. For example, a 5000 ms delay
        // at 100000 ms uptime fires at 105000.
        long nowSystemTime = SystemClock.elapsedRealtime();
        long futureSystemTime = nowSystemTime + delay;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm wakes the device, and AlarmManager.set may deliver it later than requested.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureSystemTime, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing id extra reads as 0 and any missing string extra reads as null. Nulls
            // reach the helper, whose attribute parsing catches the resulting exception.
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            String title = intent.getStringExtra(NOTIFICATION_TITLE);
            String messageStr = intent.getStringExtra(NOTIFICATION_MESSAGE_STRING);
            String sound = intent.getStringExtra(NOTIFICATION_SOUND);
            String icon = intent.getStringExtra(NOTIFICATION_ICON);
            String pushID = intent.getStringExtra(NOTIFICATION_PUSH_ID);
            String pushType = intent.getStringExtra(NOTIFICATION_PUSH_TYPE);
            String transitionTypeStr = intent.getStringExtra(NOTIFICATION_TRANSITION_TYPE);
            String transitionParam = intent.getStringExtra(NOTIFICATION_TRANSITION_PARAM);
            String smallBack = intent.getStringExtra(NOTIFICATION_SMALL_BACK);
            String bigBack = intent.getStringExtra(NOTIFICATION_BIG_BACK);
            String bigPicture = intent.getStringExtra(NOTIFICATION_BIG_PICTURE);
            String smallTitleColor = intent.getStringExtra(NOTIFICATION_SMALL_TITLE_COLOR);
            String smallTextColor = intent.getStringExtra(NOTIFICATION_SMALL_TEXT_COLOR);
            String bigTextColor = intent.getStringExtra(NOTIFICATION_BIG_TEXT_COLOR);
            String resFolder = intent.getStringExtra(NOTIFICATION_RES_FOLDER);
            // The channel must exist before the first display, because on Android 8 and above a
            // notification posted to a missing channel is not shown.
            if (channelCreated == false) {
                channelCreated = true;
                NotificationPublisherHelper.CreateNotificationChannel(context);
            }
            NotificationPublisherHelper.DisplayNotification(context, id, title, messageStr, sound, icon, pushType, pushID, transitionTypeStr, transitionParam, smallBack, bigBack, bigPicture, smallTitleColor, smallTextColor, bigTextColor, resFolder);
        } catch (Exception e) {
            Log.e(TAG, "onReceive: failed to publish notification.");
            // String.valueOf turns a null exception message into the text "null", because Log.e
            // does not accept a null message.
            Log.e(TAG, String.valueOf(e.getMessage()));
            Log.e(TAG, "something wrong with resources?");
        }
    }
}
