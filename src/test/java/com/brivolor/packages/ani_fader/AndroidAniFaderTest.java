/*
 * Checks the frames fader against the launched activity's layout. An unknown asset folder doesn't
 * start it. The fader folder adds a back view and a frame container holding an AnimationDrawable
 * of two frames on an image 20 wide. HideFramesFader hides both views after exactly 300 ms of
 * virtual time.
 */
package com.brivolor.packages.ani_fader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AndroidAniFaderTest
{
	@Test
	public void faderShowsAssetFramesOverTheLayoutAndHidesAfterDelay()
	{
		MainActivity activity = AppLaunch.start();
		ViewGroup layout = activity.GetLayout();
		int before = layout.getChildCount();
		AndroidAniFader missing = new AndroidAniFader();
		missing.StartFramesFader("no_such_folder", "f", 20, 10, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(missing.IsFrameFaderAnimating());
		AndroidAniFader fader = new AndroidAniFader();
		fader.StartFramesFader("fader", "f", 20, 10, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fader.IsFrameFaderAnimating());
		// The two new views are appended after the existing children, back view first, so they are
		// read by index starting from before.
		assertEquals(before + 2, layout.getChildCount());
		View back = layout.getChildAt(before);
		ViewGroup frames = (ViewGroup) layout.getChildAt(before + 1);
		assertEquals(View.VISIBLE, frames.getVisibility());
		ImageView image = (ImageView) frames.getChildAt(0);
		AnimationDrawable animation = (AnimationDrawable) image.getBackground();
		assertEquals(2, animation.getNumberOfFrames());
		assertEquals(20, image.getLayoutParams().width);

		fader.HideFramesFader();
		// Still animating at 299 ms and stopped at 300 ms pins the hide delay to 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
		assertTrue(fader.IsFrameFaderAnimating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(fader.IsFrameFaderAnimating());
		assertEquals(View.GONE, frames.getVisibility());
		assertEquals(View.GONE, back.getVisibility());
	}
}
