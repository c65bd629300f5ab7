/*
 * Checks that AndroidFmod follows the main activity's lifecycle and audio focus and reports the
 * changes to native code. A shadow records these reports as a list of nativeAudioLost flags. The
 * activity is driven through pause, resume and destroy while the focus listener from the last
 * request is called directly. At the end, the FMOD log tag must show one init and one close.
 */
package com.brivolor.packages.fmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidFmodTest.ShadowAndroidFmod.class)
public class AndroidFmodTest
{
	@Implements(AndroidFmod.class)
	public static class ShadowAndroidFmod
	{
		/**
		 * Static and never cleared, so it holds every report of the test in call order.
		 */
		static final List<Boolean> lost = new ArrayList<>();

		@Implementation
		protected static void nativeAudioLost(boolean bLost)
		{
			lost.add(bLost);
		}
	}

	@Test
	public void fmodStartsStopsAndFollowsAudioFocus()
	{
		// Starting from the launcher intent returns the controller, so the test can step the
		// lifecycle itself.
		ActivityController<MainActivity> controller = AppLaunch.start(AppLaunch.launcherIntent());
		ShadowAudioManager audio = shadowOf((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE));
		AndroidFmod fmod = new AndroidFmod();
		assertNotNull(audio.getLastAudioFocusRequest()); // created in front: focus at once
		fmod.AndroidFmodStart();

		// Pausing reports false once, and resuming adds nothing.
		controller.pause();
		assertEquals(List.of(false), ShadowAndroidFmod.lost);
		controller.resume();
		// Taken after the resume, so it is the listener of the newest focus request.
		AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		// A transient loss reports true, regaining focus reports false, and a full loss reports
		// true again.
		assertEquals(List.of(false, true, false, true), ShadowAndroidFmod.lost);
		controller.pause().stop().destroy();
		// Teardown abandons focus with that same listener and reports false twice more.
		assertEquals(listener, audio.getLastAbandonedAudioFocusListener());
		assertEquals(List.of(false, true, false, true, false, false), ShadowAndroidFmod.lost);

		fmod.AndroidFmodStop();
		List<String> fmodLog = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FMOD"))
			fmodLog.add(item.msg);
		// By the end, the FMOD tag holds exactly "init" then "close".
		assertEquals(List.of("init", "close"), fmodLog);
	}
}
