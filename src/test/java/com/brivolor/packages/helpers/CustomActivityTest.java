/*
 * Drives CustomActivity through MainActivity under Robolectric: the splash screen, the back key,
 * the fan-out of lifecycle events to listeners, push extras, permission results and blocking
 * intents. ShadowCustomActivity stands in for the native permission callbacks and records them in
 * a static list that the tests read. Each test starts the app through AppLaunch, then feeds events
 * in through the ActivityController or the activity's shadow.
 */
package com.brivolor.packages.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackListener;
import com.brivolor.packages.helpers.callbacks.SuspendResumeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The custom shadow replaces CustomActivity's native permission methods so that their calls can be
 * recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCustomActivity.class)
public class CustomActivityTest
{
	@Test
	public void launcherStartsMainActivityWithSplashBackKeyAndLifecycleFanOut()
	{
		ActivityController<MainActivity> controller = AppLaunch.start(AppLaunch.launcherIntent());
		MainActivity activity = controller.get();
		assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
		// After launch, the splash screen is an ImageView with a background, placed first in the
		// layout.
		assertTrue(activity.GetLayout().getChildAt(0) instanceof ImageView);
		assertNotNull(activity.GetLayout().getChildAt(0).getBackground());

		// The FileProvider authority is the package name followed by ".fileprovider".
		assertEquals("com.brivolor.cradleofempires.andr.fileprovider", CustomActivity.GetFileProvider());
		activity.HideSplashScreen();
		// The splash screen is removed only after a delay, so the looper is advanced by 400 ms
		// before the layout is checked for being empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(0, activity.GetLayout().getChildCount());

		// A back press reaches the SDL layer as a key-down followed by a key-up for KEYCODE_BACK,
		// which is 4, and the test reads both from the SDL log tag.
		activity.getOnBackPressedDispatcher().onBackPressed();
		List<String> keys = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDL"))
			keys.add(item.msg);
		assertEquals(List.of("onNativeKeyDown 4", "onNativeKeyUp 4"), keys);

		List<String> events = new ArrayList<>();
		activity.getCallbackManager().addActivityCallbackListener(new ActivityCallbackListener()
		{
			@Override public void onPause() { events.add("pause"); }
			@Override public void onResume() { events.add("resume"); }
			@Override public void onStop() { events.add("stop"); }
			@Override public void onDestroy() { events.add("destroy"); }
			@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
		});
		// Suspend and resume callbacks get their type; its name is recorded next to the listener
		// events.
		activity.getCallbackManager().addSuspendResumeCallback(type -> events.add(type.name()));
		controller.pause().resume();
		Intent other = new Intent("other.ACTION");
		activity.startActivityForResult(other, 5);
		shadowOf(activity).receiveResult(other, Activity.RESULT_OK, null);
		controller.pause().stop().destroy();
		// SUSPEND comes before the listener's pause, RESUME comes after its resume, and DESTROY
		// comes before its destroy. The result carries the request code, 5.
		assertEquals(List.of("SUSPEND", "pause", "resume", "RESUME", "result 5", "SUSPEND", "pause", "stop", "DESTROY", "destroy"), events);
	}

	@Test
	public void pushExtrasOnNewIntentBecomeTransitionParams()
	{
		ActivityController<MainActivity> controller = AppLaunch.start(AppLaunch.launcherIntent());
		// A push delivered through newIntent carries google.message_id and the transition_* keys.
		// The helper then reports the fixed ID "firebase" and the fixed type
		// "firebase_notification".
		controller.newIntent(new Intent().putExtra("google.message_id", "m1")
				.putExtra("transition_type", "shop").putExtra("transition_param", "gems"));
		AndroidHelper helper = new AndroidHelper();
		assertEquals("shop", helper.AndroidGetNotificationTransitionType());
		assertEquals("gems", helper.AndroidGetNotificationTransitionParam());
		assertEquals("firebase", helper.AndroidGetNotificationID());
		assertEquals("firebase_notification", helper.AndroidGetNotificationType());
	}

	@Test
	public void permissionResultsReachNative()
	{
		MainActivity activity = AppLaunch.start();
		// The static list outlives the previous test, so it is emptied first.
		ShadowCustomActivity.calls.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		assertTrue(activity.isPermissionGranted(CustomActivity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION));

		activity.grantPermission(CustomActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, 77, true);
		assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// Each result is reported to native code as granted or denied, using the request code 77
		// and not the permission names.
		activity.onRequestPermissionsResult(77, new String[] {"a", "b"}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		// A result with no permissions produces no native call.
		activity.onRequestPermissionsResult(78, new String[0], new int[0]);
		assertEquals(List.of("granted 77", "denied 77"), ShadowCustomActivity.calls);
	}

	@Test
	public void executeIntentReturnsResultDataOrNull() throws Exception
	{
		MainActivity activity = AppLaunch.start();
		Intent pick = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
		// ExecuteIntent blocks its caller until the result arrives, so it runs off the main thread
		// while the main looper is idled until the start shows up.
		CompletableFuture<Intent> answer = CompletableFuture.supplyAsync(() -> activity.ExecuteIntent(pick));
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) == null)
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picked", "x"));
		assertEquals("x", answer.get(5, TimeUnit.SECONDS).getStringExtra("picked"));

		// With activity checking on, an intent that nothing resolves fails to start, and
		// ExecuteIntent returns null instead of waiting.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		CompletableFuture<Intent> none = CompletableFuture.supplyAsync(() -> activity.ExecuteIntent(new Intent("no.such.ACTION")));
		while (!none.isDone())
			shadowOf(Looper.getMainLooper()).idle();
		assertNull(none.get());
		// A null intent also returns null.
		assertNull(CompletableFuture.supplyAsync(() -> activity.ExecuteIntent(null)).get(5, TimeUnit.SECONDS));
	}
}
