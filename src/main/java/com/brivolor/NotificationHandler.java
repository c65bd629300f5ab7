/*
 * Static entry points that create the notification channel, schedule numbered notifications and
 * cancel their pending alarms. Scheduling and cancelling share one static counter: each schedule
 * takes the next request code, and a cancel probes every code back down to 1 and then resets the
 * counter.
 */
package com.brivolor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ideaworks3d.marmalade.LoaderActivity;

@SuppressWarnings("deprecation")
public class NotificationHandler {
	public static void CreateNotificationChannel(){
		NotificationPublisherHelper.CreateNotificationChannel(LoaderActivity.m_Activity);
	}
	public static void ScheduleNotification(String titleID, byte[] textID, long delay, String sound, String icon, String extra, String wait_section, String wait_param, String background_small, String background_big, String main_image, String title_color, String text_color, String text_big_color, String unpackedFolderSuffix){
		// Decodes the text bytes with the platform default charset.
		String text = new String(textID);
		// The counter is incremented before use, so the first notification gets id 1, and id 0 is
		// never probed when cancelling.
		idNotification++;
		// The delay is scaled by 1000 before being passed on, so 30 becomes 30000.
		NotificationPublisher.ScheduleNotification(idNotification,titleID,text,delay*1000, sound, icon, extra, wait_section, wait_param, background_small, background_big, main_image, title_color, text_color, text_big_color, unpackedFolderSuffix);
	}

	public static void CancelAllNotifications()
	{
		Context context=LoaderActivity.m_Activity;
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
		Intent notificationIntent = new Intent(context, NotificationPublisher.class);
		// The first 15 request codes are always probed, since a new process's counter misses the
		// alarms an earlier process set
		int id = idNotification < 15 ? 15 : idNotification;
		while (id != 0) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_NO_CREATE);
			if (pendingIntent != null) {
				alarmManager.cancel(pendingIntent);
			}
			--id;
		}
		// After the reset, the next scheduled notification reuses id 1.
		idNotification=0;
	}

	private static final String TAG = "NotificationHandler";
	private static int idNotification = 0;
}
