/*
 * Tests the AppsFlyer package against an AppsFlyerLib whose public fields record what it was given
 * and whose deliverDeepLink passes a link to the registered listener. A shadow records the native
 * callbacks. The first test checks what app launch sets up, event and session reporting and the
 * push token. It then shares an invite and feeds the shared link back as a deferred deep link. The
 * second test checks that a direct link is ignored and that sharing fails with an empty invite
 * one-link.
 */
package com.brivolor.packages.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidAppsFlyerTest.ShadowAndroidAppsFlyer.class)
public class AndroidAppsFlyerTest
{
	@Implements(AndroidAppsFlyer.class)
	public static class ShadowAndroidAppsFlyer
	{
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void OnGenerateLinkCallback(String mailboxId) { calls.add("generated " + mailboxId); }

		@Implementation
		protected static void OnShareLinkCallback(int status, String mailboxId) { calls.add("shared " + status); }

		@Implementation
		protected static void OnDeepLinkingCallback(String a, String b, String c, String d) { calls.add("link " + a + " " + b + " " + c + " " + d); }

		@Implementation
		protected static void OnDeepLinkingCallbackInvite(String a, String b, String c, String d) { calls.add("invite " + a + " " + b + " " + c + " " + d); }

		@Implementation
		protected static void OnDeepLinkingCallbackData(String data) { calls.add("data " + data); }
	}

	private MainActivity activity;
	private final AndroidAppsFlyer appsFlyer = new AndroidAppsFlyer();
	private final AppsFlyerLib lib = AppsFlyerLib.getInstance();

	@Before
	public void start()
	{
		ShadowAndroidAppsFlyer.calls.clear();
		activity = AppLaunch.start();
	}

	/** Shares an invite link and returns the link the chooser got. */
	private String shareInvite()
	{
		appsFlyer.AppsFlyerShareInviteLink("Join me", "mb1", "fb1", "dev1");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the share intent, and that intent's text extra is the link; null means
		// no activity was started.
		return chooser == null ? null : chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void startEventsSessionUidTokenInviteLinkAndDeferredDeepLink()
	{
		assertTrue(lib.started);
		assertEquals("USD", lib.currencyCode);
		// Launch alone starts the library with USD and the device UID as the customer user id.
		assertEquals(AndroidHelper.AndroidGetDeviceUIDStatic(activity), lib.customerUserId);

		// The assertion below shows "level|5|mode" turning into level=5 only: the trailing key
		// with no value is not sent.
		appsFlyer.AppsFlyerTrackEvent("level_up", "level|5|mode");
		assertEquals("level_up", lib.events.get(lib.events.size() - 1).first);
		assertEquals(Map.of("level", "5"), lib.events.get(lib.events.size() - 1).second);
		HashMap<String, Object> score = new HashMap<>(Map.of("score", 7));
		appsFlyer.AppsFlyerTrackEventEx("score", score);
		assertEquals(score, lib.events.get(lib.events.size() - 1).second);
		int sessions = lib.sessions;
		appsFlyer.AppsFlyerReportTrackSession();
		assertEquals(sessions + 1, lib.sessions);
		String uid = appsFlyer.getAppsFlyerUID();
		assertFalse(uid.isEmpty());
		// The UID is non-empty and the same on a second read.
		assertEquals(uid, appsFlyer.getAppsFlyerUID());
		appsFlyer.onTokenReceived("push-token");
		assertEquals("push-token", lib.uninstallToken);

		String link = shareInvite();
		assertEquals(Arrays.asList("generated mb1", "shared 0"), ShadowAndroidAppsFlyer.calls);
		// Passing true delivers the link as deferred. The second test shows that a false, direct
		// delivery leaves no refer data.
		lib.deliverDeepLink(Uri.parse(link), true);
		// One deferred invite link yields three callbacks in this order, and the device id is
		// stored in user defaults as the invite referrer.
		assertEquals(Arrays.asList("generated mb1", "shared 0", "link mb1 fb1 dev1 invite", "invite mb1 fb1 dev1 invite", "data invite"),
				ShadowAndroidAppsFlyer.calls);
		assertEquals("dev1", AndroidHelper.UserDefaultsGetValue("KEY_INVITES_REFERRER_ID"));
		assertTrue(appsFlyer.AppsFlyerHasNewReferData());
		assertEquals("mb1", appsFlyer.AppsFlyerGetNewReferMailboxId());
		assertEquals("fb1", appsFlyer.AppsFlyerGetNewReferFacebookId());
		assertEquals("dev1", appsFlyer.AppsFlyerGetNewReferDeviceId());
		appsFlyer.AppsFlyerClearReferData();
		assertFalse(appsFlyer.AppsFlyerHasNewReferData());
		// After clearing, the getters return an empty string, not null.
		assertEquals("", appsFlyer.AppsFlyerGetNewReferMailboxId());
	}

	@Test
	public void directDeepLinkIsIgnoredAndLinkErrorReported()
	{
		lib.deliverDeepLink(Uri.parse("https://app.onelink.me/x?deep_link_value=invite&deep_link_sub4=mb2"), false);
		assertFalse(appsFlyer.AppsFlyerHasNewReferData());

		lib.setAppInviteOneLink("");
		assertNull(shareInvite());
		// With an empty invite one-link the share reports status 3 and no chooser is started.
		assertEquals(Arrays.asList("shared 3"), ShadowAndroidAppsFlyer.calls);
	}
}
