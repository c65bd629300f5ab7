/*
 * Exercises the AndroidFacebook bridge against the Facebook SDK: login and permissions, share and
 * game-request dialogs, Graph requests, app events, and token renewal, expiry and logout. A shadow
 * turns the four native callbacks into "kind success" strings, and each test compares that list at
 * the end, so the order of calls matters. Every test starts logged out with a session from
 * AndroidFBInit. answer plays the user's reply to whichever SDK screen was opened last.
 */
package com.brivolor.packages.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidFacebookTest.ShadowAndroidFacebook.class)
public class AndroidFacebookTest
{
	@Implements(AndroidFacebook.class)
	public static class ShadowAndroidFacebook
	{
		/**
		 * Static, so the setup clears it before each test.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void LoginCallback(Object fbSession, boolean success) { calls.add("login " + success); }

		@Implementation
		protected void DialogCallback(Object dialog, boolean success) { calls.add("dialog " + success); }

		@Implementation
		protected void RequestCallback(Object request, boolean success) { calls.add("request " + success); }

		@Implementation
		protected void RenewAccessTokenCallback(boolean success) { calls.add("renew " + success); }
	}

	private MainActivity activity;
	private AndroidFacebook fb;
	private Object session;

	@Before
	public void startWithSession()
	{
		// Clearing the current access token makes every test start logged out.
		AccessToken.setCurrentAccessToken(null);
		ShadowAndroidFacebook.calls.clear();
		activity = AppLaunch.start();
		fb = new AndroidFacebook();
		session = fb.AndroidFBInit("123");
	}

	/** Plays the user on the SDK screen the app opened last: answers it with the result. */
	private Intent answer(String action, int resultCode, Intent data)
	{
		// Fails if nothing was started for a result. Idling afterwards lets callbacks posted to
		// the main looper run before the caller checks state.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
		return started.intent;
	}

	@Test
	public void loginDialogsGraphRequestsAppEventsAndTokenRenewal()
	{
		// With no token, TryLogin fails without opening any screen and reports "login false".
		assertFalse(fb.AndroidFBSession_TryLogin(session));
		// Behavior 3 shows up as "WEB_ONLY" on the login intent. The FACEBOOK_LOGIN_STARTED user
		// default reads "STARTED" until the login result clears it to an empty string.
		assertTrue(fb.AndroidFBSession_Login(session, new String[] {"public_profile", "email"}, 3));
		assertEquals("STARTED", AndroidHelper.UserDefaultsGetValue("FACEBOOK_LOGIN_STARTED"));
		assertEquals("WEB_ONLY", answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, null).getStringExtra("behavior"));
		assertEquals("", AndroidHelper.UserDefaultsGetValue("FACEBOOK_LOGIN_STARTED"));
		assertTrue(fb.AndroidFBSession_LoggedIn(session));
		// The user id here is the process uid as a string; post ids and Graph replies below are
		// checked against it.
		String user = String.valueOf(Process.myUid());
		assertEquals(user, fb.AndroidFBSession_UserID(session));
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), fb.AndroidFBSession_AccessToken(session));
		List<String> permissions = Arrays.asList(fb.AndroidFBSession_GetPermissions(session));
		assertTrue(permissions.containsAll(Arrays.asList("public_profile", "email")));
		// Asking only for an already granted permission opens no screen, yet still reports "login
		// true", and TryLogin now succeeds. Together with the answered login, these make the first
		// four entries of the expected list.
		fb.AndroidFBSession_Login(session, new String[] {"email"}, 0);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(fb.AndroidFBSession_TryLogin(session));

		// Dialog params land as intent extras. A completed share returns a post id made of the
		// user id, an underscore and more text.
		Object share = fb.AndroidFBDialog_WithAction(session, "feed");
		fb.AndroidFBDialog_AddParamString(share, "link", "https://game.example/play");
		assertTrue(fb.AndroidFBDialog_Show(share));
		assertEquals("https://game.example/play", answer("com.facebook.share.SHARE", Activity.RESULT_OK, null).getStringExtra("link"));
		assertTrue(fb.AndroidFBDialog_DidCompleteWithUrl(share, "post_id").startsWith(user + "_"));
		assertTrue(fb.AndroidFBDialog_Complete(share));
		Object request = fb.AndroidFBDialog_WithAction(session, "apprequests");
		fb.AndroidFBDialog_AddParamString(request, "request_title", "Help");
		fb.AndroidFBDialog_AddParamString(request, "request_message", "Send wood");
		assertTrue(fb.AndroidFB_ShowRequestDialog(request));
		// Recipients picked in the "to" extra come back as the list's text form, "[7, 9]".
		Intent picked = new Intent().putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("7", "9")));
		assertEquals("Send wood", answer("com.facebook.share.GAME_REQUEST", Activity.RESULT_OK, picked).getStringExtra("message"));
		assertEquals("[7, 9]", fb.AndroidFBDialog_DidCompleteWithUrl(request, "recipients"));
		assertNotNull(fb.AndroidFBDialog_DidCompleteWithUrl(request, "request_id"));

		// The HTTP method name is matched regardless of case, so "get" and "POST" are both
		// accepted. Number params come back as strings: limit 5 reads "5".
		Object me = fb.AndroidFBRequest_WithGraphPath(session, "me", "get");
		fb.AndroidFBRequest_AddParamString(me, "fields", "name");
		fb.AndroidFBRequest_AddParamNumber(me, "limit", 5);
		assertTrue(fb.AndroidFBRequest_Send(me));
		Object friends = fb.AndroidFBRequest_WithURL(session, "https://graph.facebook.com/me/friends?offset=2", "POST");
		assertTrue(fb.AndroidFBRequest_Send(friends));
		Object method = fb.AndroidFBRequest_WithMethodName(session, "friends.get", "GET");
		assertTrue(fb.AndroidFBRequest_Send(method));
		// Replies are delivered on the main looper, so response fields are read only after idling.
		// The three requests report true, true, then false for the method-name request, which ends
		// in error.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fb.AndroidFBRequest_Error(method));
		assertEquals(3, fb.AndroidFBRequest_ResponseType(me));
		assertEquals(user, fb.AndroidFBRequest_ResponseDictionaryItemAsString(me, "id"));
		assertEquals("5", fb.AndroidFBRequest_ResponseDictionaryItemAsString(me, "limit"));
		assertTrue(fb.AndroidFBRequest_ResponseRaw(me).contains("\"fields\":\"name\""));
		// For a URL request, the reply splits the URL into its path "me/friends" and its query
		// keys, such as offset.
		assertEquals("me/friends", fb.AndroidFBRequest_ResponseDictionaryItemAsString(friends, "path"));
		assertTrue(fb.AndroidFBRequest_ResponseDictionaryContainsItem(friends, "offset"));
		assertFalse(fb.AndroidFBRequest_Error(friends));

		// Clears earlier events so that indexes 0 to 5 match the six calls below, in order.
		AppEventsLogger.sent.clear();
		assertTrue(fb.AndroidFB_OnActivate());
		assertEquals("123", AppEventsLogger.activatedAppId);
		// Params use the key|value pipe format. A value to sum is stored under "_value", e.g. 2.5
		// for score and 2.0 for the first purchase, and a purchase's currency is stored under
		// "_currency".
		fb.AndroidFB_SendEventWithParams("level", "n|5|mode|hard", 0);
		fb.AndroidFB_SendEvent("score", "a|1", 0, 2.5f);
		fb.AndroidFB_SendEventWithString("start");
		fb.AndroidFB_SendEventWithFloat("coins", 3f);
		fb.AndroidFB_SendPurchaseEvent(2f, "USD");
		fb.AndroidFB_SendPurchaseEventWithParams(1f, "EUR", "item|gem", 0);
		assertEquals(6, AppEventsLogger.sent.size());
		assertEquals("hard", AppEventsLogger.sent.get(0).second.getString("mode"));
		assertEquals(2.5, AppEventsLogger.sent.get(1).second.getDouble("_value"), 0);
		assertEquals("start", AppEventsLogger.sent.get(2).first);
		assertEquals(2.0, AppEventsLogger.sent.get(4).second.getDouble("_value"), 0);
		assertEquals("gem", AppEventsLogger.sent.get(5).second.getString("item"));
		assertEquals("EUR", AppEventsLogger.sent.get(5).second.getString("_currency"));

		assertFalse(fb.s3eFB_IsDataAccessExpired());
		assertFalse(fb.IsAccessTokenExpired());
		String token = fb.AndroidFBSession_AccessToken(session);
		// The renewed token differs from the old one only after the main looper runs, and renewal
		// reports "renew true".
		fb.RenewAccessToken();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(token, fb.AndroidFBSession_AccessToken(session));
		fb.ExpireAccessToken();
		assertTrue(fb.IsAccessTokenExpired());
		// Renewing data access after expiry opens the login screen again; answering it reports
		// "login true" and clears the expiry.
		fb.s3eFB_RenewDataAccess();
		answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, null);
		assertFalse(fb.IsAccessTokenExpired());
		// After logout the access token reads as an empty string.
		assertTrue(fb.AndroidFBSession_Logout(session));
		assertFalse(fb.AndroidFBSession_LoggedIn(session));
		assertEquals("", fb.AndroidFBSession_AccessToken(session));
		assertEquals(Arrays.asList("login false", "login true", "login true", "login true", "dialog true", "dialog true",
				"request true", "request true", "request false", "renew true", "login true"), ShadowAndroidFacebook.calls);
	}

	@Test
	public void cancelledLoginAndDialogsAndUnknownHttpMethodFail()
	{
		fb.AndroidFBSession_Login(session, new String[] {"public_profile"}, 0);
		// A cancelled login reports "login false" and still clears the started flag.
		answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
		assertFalse(fb.AndroidFBSession_LoggedIn(session));
		assertEquals("", AndroidHelper.UserDefaultsGetValue("FACEBOOK_LOGIN_STARTED"));

		// a cancel is reported once; a failure keeps its error for native code
		Object share = fb.AndroidFBDialog_WithAction(session, "feed");
		fb.AndroidFBDialog_AddParamString(share, "link", "https://game.example/play");
		fb.AndroidFBDialog_Show(share);
		answer("com.facebook.share.SHARE", Activity.RESULT_CANCELED, null);
		// The cancelled share makes Complete return false and reports "dialog false".
		assertFalse(fb.AndroidFBDialog_Complete(share));
		Object request = fb.AndroidFBDialog_WithAction(session, "apprequests");
		fb.AndroidFB_ShowRequestDialog(request);
		// RESULT_FIRST_USER counts as a failure: the dialog keeps it as its error code, with error
		// text containing "failed", and reports "dialog false".
		answer("com.facebook.share.GAME_REQUEST", Activity.RESULT_FIRST_USER, null);
		assertTrue(fb.AndroidFBDialog_Error(request));
		assertEquals(Activity.RESULT_FIRST_USER, fb.AndroidFBDialog_ErrorCode(request));
		assertTrue(fb.AndroidFBDialog_ErrorString(request).contains("failed"));

		// An unknown method such as PATCH is refused at Send, and no request callback appears even
		// after idling, so only one login entry and two dialog entries are recorded.
		assertFalse(fb.AndroidFBRequest_Send(fb.AndroidFBRequest_WithGraphPath(session, "me", "PATCH")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("login false", "dialog false", "dialog false"), ShadowAndroidFacebook.calls);
	}
}
