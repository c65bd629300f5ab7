/*
 * Checks local notifications from start to finish: AndroidHelper schedules an alarm, the alarm's
 * broadcast posts a notification on a configured channel, and tapping it launches MainActivity
 * with the transition extras. A second test checks that cancelling all notifications removes every
 * alarm and resets the ID counter. The schedule helper fixes the text, delay and type so the tests
 * vary only the push ID and the transition param.
 */
package com.brivolor.packages.helpers.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.cradleofempires.andr.R;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest
{
	private static void schedule(AndroidHelper helper, String pushId, String transitionParam)
	{
		// The text is passed as UTF-8 bytes, with a 60-second delay, the type "harvest" and the
		// transition type "open_building".
		helper.AndroidScheduleNotification("Crops are ready".getBytes(StandardCharsets.UTF_8), 60, "harvest", pushId,
				"open_building", transitionParam, "", "", "", "", "", "", "/res/");
	}

	private static ShadowAlarmManager alarms(Context context)
	{
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void scheduledAlarmPostsNotificationOnItsChannelAndItsTapOpensMainActivity() throws Exception
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		// Cancelling first makes the notification posted below take ID 1.
		helper.AndroidCancelAllNotifications();
		schedule(helper, "push-7", "farm");

		ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// The trigger time is the current elapsed time plus 60 seconds turned into milliseconds,
		// 60_000, as a wakeup alarm.
		assertEquals(SystemClock.elapsedRealtime() + 60_000, alarm.getTriggerAtMs());
		alarm.operation.send(); // the alarm fires: its broadcast goes to the manifest's receiver
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created when the notification is posted. Its sound is the raw
		// notification resource, addressed through the package's android.resource URI.
		NotificationChannel channel = manager.getNotificationChannel("CoEm_Channel");
		String sound = "android.resource://com.brivolor.cradleofempires.andr/" + R.raw.notification;
		assertEquals(sound, channel.getSound().toString());
		assertTrue(channel.shouldVibrate());
		assertArrayEquals(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}, channel.getVibrationPattern());

		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("CoEm_Channel", notification.getChannelId());
		assertEquals(activity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Crops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon_notification, notification.getSmallIcon().getResId());

		// The content intent targets MainActivity and carries the scheduled ID, type and
		// transition extras.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		AppLaunch.start(tap); // cold start from the notification
		assertEquals("open_building", helper.AndroidGetNotificationTransitionType());
		assertEquals("farm", helper.AndroidGetNotificationTransitionParam());
		assertEquals("push-7", helper.AndroidGetNotificationID());
		assertEquals("local_notification", helper.AndroidGetNotificationType());

		ActivityController<MainActivity> running = AppLaunch.start(AppLaunch.launcherIntent());
		// The stored info is cleared before newIntent, so the values below can only come from the
		// new intent.
		helper.AndroidClearNotificationTransitionsInfo();
		// On a warm start, newIntent reads the extras again: the changed param and the unchanged
		// ID both show up.
		running.newIntent(tap.putExtra("NotificationTransitionParam", "mine"));
		assertEquals("mine", helper.AndroidGetNotificationTransitionParam());
		assertEquals("push-7", helper.AndroidGetNotificationID());
	}

	@Test
	public void cancelAllRemovesEveryAlarmAndIdsRestartAtOne()
	{
		MainActivity activity = AppLaunch.start();
		AndroidHelper helper = new AndroidHelper();
		schedule(helper, "a", "1");
		schedule(helper, "b", "2");
		assertEquals(2, alarms(activity).getScheduledAlarms().size());

		// Cancel-all removes both scheduled alarms, so no next alarm is left.
		helper.AndroidCancelAllNotifications();
		assertNull(alarms(activity).getNextScheduledAlarm());

		schedule(helper, "c", "3");
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms(activity).getScheduledAlarms();
		assertEquals(1, left.size());
		// The notification scheduled after the cancel carries NOTIFICATION_ID 1, so the counter
		// starts over.
		assertEquals(1, shadowOf(left.get(0).operation).getSavedIntent().getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0));
	}
}
