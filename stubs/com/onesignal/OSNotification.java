// Stand-in for OneSignal's OSNotification: one push as it reached the device, its raw JSON
// payload and the notification id the payload's "custom" entry carries ("i").
package com.onesignal;

import org.json.JSONObject;

public class OSNotification
{
	private final String rawPayload;
	private final String notificationId;

	OSNotification(String rawPayload)
	{
		this.rawPayload = rawPayload;
		String id = null;
		try {
			id = new JSONObject(new JSONObject(rawPayload).optString("custom")).optString("i", null);
		} catch (Exception e) {
			// not a payload of this service: no id
		}
		this.notificationId = id;
	}

	public String getRawPayload()
	{
		return rawPayload;
	}

	public String getNotificationId()
	{
		return notificationId;
	}
}
