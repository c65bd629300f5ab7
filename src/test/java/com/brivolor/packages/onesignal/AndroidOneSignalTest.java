/*
 * Tests the push wrapper by calling it and then reading static fields on the OneSignal class: app
 * id, tags, the push-disabled flag and location sharing. The first test checks that tags sent
 * before initialization are dropped, that the player id is empty until then and stable afterwards,
 * and that subscribing flips the push-disabled flag. The second feeds raw payloads through
 * receivePush and openPush, then reads back through the helper the stored notification ids with
 * their types and the type of the last opened push.
 */
package com.brivolor.packages.onesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidOneSignalTest
{
	/**
	 * GIFT's custom field is itself a JSON string holding the id n-gift. PLAIN's is an object
	 * holding n-plain and extra data. The expected types are "onesignal_gift" for the first and
	 * "onesignal" for the second.
	 */
	private static final String GIFT = "{\"title\":\"Gift\",\"alert\":\"Take it\",\"custom\":\"{\\\"i\\\":\\\"n-gift\\\"}\"}";
	private static final String PLAIN = "{\"alert\":\"News\",\"custom\":{\"i\":\"n-plain\",\"a\":{\"screen\":\"shop\"}}}";

	@Test
	public void initTagsPlayerIdAndSubscription()
	{
		AppLaunch.start();
		AndroidOneSignal oneSignal = new AndroidOneSignal();
		oneSignal.SendTag("early", "1");
		// Before initialization SendTag has no effect and the player id is empty.
		assertFalse(OneSignal.tags.containsKey("early"));
		assertEquals("", oneSignal.GetPlayerId());

		assertTrue(oneSignal.InitializeOneSignal());
		// Initialization sets the app id but does not share location, and pushes stay disabled
		// until SetSubscription(true).
		assertEquals("YOUR_ONESIGNAL_APP_ID", OneSignal.appId);
		assertFalse(OneSignal.locationShared);
		assertTrue(OneSignal.pushDisabled);

		oneSignal.SendTag("level", "12");
		oneSignal.SendTag("vip", "yes");
		oneSignal.DeleteTag("vip");
		assertEquals("12", OneSignal.tags.get("level"));
		assertFalse(OneSignal.tags.containsKey("vip"));

		String playerId = oneSignal.GetPlayerId();
		assertFalse(playerId.isEmpty());
		assertEquals(playerId, oneSignal.GetPlayerId());

		oneSignal.SetSubscription(true);
		assertFalse(OneSignal.pushDisabled);
		oneSignal.SetSubscription(false);
		assertTrue(OneSignal.pushDisabled);
	}

	@Test
	public void pushesReceivedAndOpenedAreStoredWithTheirType() throws Exception
	{
		Context context = AppLaunch.start();
		AndroidOneSignal oneSignal = new AndroidOneSignal();
		oneSignal.InitializeOneSignal();
		AndroidHelper helper = new AndroidHelper();
		// Stored info is cleared first so the counts below cover only this test's pushes.
		helper.AndroidClearReceivedRemoteNotificationsInfo();
		assertNull(OneSignal.receivePush(GIFT, false)); // unsubscribed: nothing arrives
		assertTrue(helper.AndroidGetReceivedRemoteNotifications().isEmpty());

		oneSignal.SetSubscription(true);
		assertNotNull(OneSignal.receivePush(GIFT, false));
		assertNull(OneSignal.receivePush(PLAIN, true)); // in the foreground it is not shown
		Map<String, String> received = helper.AndroidGetReceivedRemoteNotifications();
		// Both subscribed pushes are stored, but only the background one, GIFT, was posted to the
		// notification manager.
		assertEquals(2, received.size());
		assertEquals("onesignal_gift", received.get("n-gift"));
		assertEquals("onesignal", received.get("n-plain"));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());

		OneSignal.openPush(GIFT);
		assertEquals("onesignal_gift", helper.AndroidGetNotificationType());
		OneSignal.openPush("{not json"); // a bad payload counts as a plain push, as does none
		assertEquals("onesignal", helper.AndroidGetNotificationType());
		helper.AndroidClearNotificationTransitionsInfo();
		assertEquals("", helper.AndroidGetNotificationType());
		assertEquals("onesignal", AndroidOneSignal.getNotificationType(null));
	}
}
