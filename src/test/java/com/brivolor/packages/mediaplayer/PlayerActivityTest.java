/*
 * Starts the video player the way the app does and records its native completion and failure
 * reports in a shadow. play launches the main activity, has the helper play a file, takes the
 * intent that call started, clears earlier calls, and builds the player from that intent, so each
 * scenario begins with an empty call list. The scenarios cover playing a clip to its end, skipping
 * it halfway, restarting it on a new intent, and a missing file.
 */
package com.brivolor.packages.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.cradleofempires.andr.R;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerActivityTest.ShadowPlayerActivity.class)
public class PlayerActivityTest
{
	/**
	 * The static shadow methods append to one shared list. A completion entry carries the total
	 * duration and the current position in seconds, as floats.
	 */
	@Implements(PlayerActivity.class)
	public static class ShadowPlayerActivity extends ShadowActivity
	{
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void nativeVideoComplete(float totalDurationSeconds, float currentPosSeconds)
		{
			calls.add("complete " + totalDurationSeconds + " " + currentPosSeconds);
		}

		@Implementation
		protected static void nativeLogIntroFailed(String error)
		{
			calls.add("failed");
		}
	}

	private static ActivityController<PlayerActivity> play(String file)
	{
		MainActivity main = AppLaunch.start();
		new AndroidHelper().AndroidPlayVideo(file);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// This check confirms that the helper's play call started this activity and no other.
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The list is cleared after the main activity starts, so only the player's own reports
		// remain.
		ShadowPlayerActivity.calls.clear();
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
	}

	@Test
	public void videoPlaysToItsEndOrIsSkipped()
	{
		ActivityController<PlayerActivity> controller = play("video/intro.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		View skip = controller.get().findViewById(R.id.imageSkip);
		// The skip button is visible while a playable clip is running.
		assertEquals(View.VISIBLE, skip.getVisibility());
		// The expected report is a total of 1.0 and a position of 1.0, so within one second of
		// looper time the clip plays to its end and the activity finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals(List.of("complete 1.0 1.0"), ShadowPlayerActivity.calls);

		controller = play("video/intro.mp4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Skipping after 500 ms finishes the activity with a single report. Its position starts
		// with "0.", meaning it is under the 1.0 total, and the exact fraction is not checked.
		controller.get().findViewById(R.id.imageSkip).performClick();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals(1, ShadowPlayerActivity.calls.size());
		assertTrue(ShadowPlayerActivity.calls.get(0).startsWith("complete 1.0 0."));

		// a video handed on by a new intent starts from its beginning
		controller = play("video/intro.mp4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Pausing, handing in a copy of the same intent and resuming puts the player back at
		// position 0, which is read straight from its player field.
		controller.pause().newIntent(new Intent(controller.get().getIntent())).resume();
		assertEquals(0, controller.get().player.getCurrentPosition());
	}

	@Test
	public void missingVideoFinishesAndReportsFailure()
	{
		ActivityController<PlayerActivity> controller = play("video/missing.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		// For a missing file the skip button is never shown, and two calls arrive. Only the second
		// one, "failed", is checked.
		assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.imageSkip).getVisibility());
		assertEquals(2, ShadowPlayerActivity.calls.size());
		assertEquals("failed", ShadowPlayerActivity.calls.get(1));
	}
}
