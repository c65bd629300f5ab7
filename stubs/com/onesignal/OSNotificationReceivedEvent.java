// Stand-in for OneSignal's OSNotificationReceivedEvent: hands a received push to the app's
// handler, which completes it with the notification to show or null to show nothing.
package com.onesignal;

public class OSNotificationReceivedEvent
{
	private final OSNotification notification;
	OSNotification result;

	OSNotificationReceivedEvent(OSNotification notification)
	{
		this.notification = notification;
	}

	public OSNotification getNotification()
	{
		return notification;
	}

	public void complete(OSNotification notification)
	{
		result = notification;
	}
}
