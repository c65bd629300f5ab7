// Stand-in for the OneSignal push SDK (4.x API as the app calls it). Nothing goes off the device:
// it keeps the app id, the tags and the subscription, gives the device a player id, and keeps the
// app's handlers. A push reaches the app through receivePush (the service delivering one: the
// extension class named in the manifest meta-data "com.onesignal.NotificationServiceExtension",
// then the foreground handler, then the notification is shown) and openPush (the user opening
// one: the opened handler, then the app is launched).
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OneSignal
{
	private static final String TAG = "OneSignal";
	private static final String CHANNEL_ID = "onesignal_default";

	public interface OSNotificationOpenedHandler
	{
		void notificationOpened(OSNotificationOpenedResult result);
	}

	public interface OSNotificationWillShowInForegroundHandler
	{
		void notificationWillShowInForeground(OSNotificationReceivedEvent event);
	}

	public interface OSRemoteNotificationReceivedHandler
	{
		void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event);
	}

	public static boolean locationShared = true;
	public static boolean pushDisabled;
	public static String appId;
	public static final Map<String, String> tags = new LinkedHashMap<>();
	private static Context appContext;
	private static OSNotificationWillShowInForegroundHandler foregroundHandler;
	private static OSNotificationOpenedHandler openedHandler;

	public static void setLocationShared(boolean shared)
	{
		locationShared = shared;
	}

	public static void initWithContext(Context context)
	{
		appContext = context.getApplicationContext();
	}

	public static void setAppId(String id)
	{
		appId = id;
		Log.d(TAG, "app id " + id);
	}

	public static void disablePush(boolean disable)
	{
		pushDisabled = disable;
		Log.d(TAG, "push disabled " + disable);
	}

	public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler)
	{
		foregroundHandler = handler;
	}

	public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler)
	{
		openedHandler = handler;
	}

	public static void sendTag(String key, String value)
	{
		tags.put(key, value);
		Log.d(TAG, "tag " + key + "=" + value);
	}

	public static void deleteTag(String key)
	{
		tags.remove(key);
		Log.d(TAG, "tag deleted " + key);
	}

	/** Null until initWithContext and setAppId; the player id is made once and kept on the device. */
	public static OSDeviceState getDeviceState()
	{
		if (appContext == null || appId == null)
			return null;
		SharedPreferences prefs = appContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
		String id = prefs.getString("player_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("player_id", id).apply();
		}
		return new OSDeviceState(id);
	}

	/** The service delivers a push (its JSON payload). Returns the notification shown, or null. */
	public static OSNotification receivePush(String rawPayload, boolean appInForeground) throws Exception
	{
		if (appContext == null || pushDisabled)
			return null; // the service sends nothing to an unsubscribed device
		OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(new OSNotification(rawPayload));
		Bundle meta = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
		String extension = meta == null ? null : meta.getString("com.onesignal.NotificationServiceExtension");
		if (extension != null) {
			Object handler = Class.forName(extension).getDeclaredConstructor().newInstance();
			((OSRemoteNotificationReceivedHandler) handler).remoteNotificationReceived(appContext, event);
			if (event.result == null)
				return null;
			event = new OSNotificationReceivedEvent(event.result);
		}
		if (appInForeground && foregroundHandler != null) {
			foregroundHandler.notificationWillShowInForeground(event);
			if (event.result == null)
				return null;
		} else {
			event.complete(event.getNotification());
		}
		show(event.result);
		return event.result;
	}

	/** The user opens a push (its JSON payload): the opened handler, then the app's launch activity. */
	public static void openPush(String rawPayload)
	{
		if (openedHandler != null)
			openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(rawPayload)));
		Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		if (launch != null)
			appContext.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private static void show(OSNotification notification)
	{
		JSONObject payload;
		try {
			payload = new JSONObject(notification.getRawPayload());
		} catch (Exception e) {
			payload = new JSONObject();
		}
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
		Notification shown = new Notification.Builder(appContext, CHANNEL_ID)
			.setSmallIcon(appContext.getApplicationInfo().icon)
			.setContentTitle(payload.optString("title"))
			.setContentText(payload.optString("alert"))
			.setAutoCancel(true)
			.build();
		String id = notification.getNotificationId();
		manager.notify(id == null ? 0 : id.hashCode(), shown);
	}
}
