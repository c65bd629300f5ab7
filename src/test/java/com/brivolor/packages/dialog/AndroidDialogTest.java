/*
 * Checks how AndroidDialog.ShowDialog maps its up to three button labels onto an AlertDialog and
 * what each click reports to native code. A shadow records every native_dialogCallback as "button
 * id". show opens a dialog and waits for it, and shown checks whether a button is visible. The
 * test opens four dialogs and compares all recorded calls at the end.
 */
package com.brivolor.packages.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidDialogTest.ShadowAndroidDialog.class)
public class AndroidDialogTest
{
	@Implements(AndroidDialog.class)
	public static class ShadowAndroidDialog
	{
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void native_dialogCallback(int button, int id)
		{
			calls.add(button + " " + id);
		}
	}

	private static AlertDialog show(String b1, String b2, String b3, int id)
	{
		// ShowDialog must return true. The dialog only appears after the main looper runs its
		// posted work, and it must not be cancelable, so only a button can close it.
		assertTrue(new AndroidDialog().ShowDialog("message", "title", b1, b2, b3, id));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		return dialog;
	}

	private static boolean shown(AlertDialog dialog, int which)
	{
		return dialog.getButton(which).getVisibility() == View.VISIBLE;
	}

	@Test
	public void buttonsReportTheirNumberAndId()
	{
		AppLaunch.start();
		AlertDialog one = show("ok", "", "cancel", 1);
		// With an empty second label, the third label "cancel" is not shown either, leaving only
		// the positive button.
		assertFalse(shown(one, DialogInterface.BUTTON_NEGATIVE) || shown(one, DialogInterface.BUTTON_NEUTRAL));
		one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog two = show("yes", "no", null, 2);
		assertFalse(shown(two, DialogInterface.BUTTON_NEUTRAL));
		two.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		AlertDialog three = show("a", "b", "c", 3);
		// With three labels, the second becomes the neutral button and the third the negative one.
		assertEquals("b", three.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		three.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		three = show("a", "b", "c", 4);
		three.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Each earlier click's callback is flushed by the next show's idle; the last click needs
		// its own.
		shadowOf(Looper.getMainLooper()).idle();
		// Button numbers follow label order, not button kind. The first label reports 0 and the
		// third reports 2. The second label reports 1, whether it is the negative button (two
		// labels) or the neutral one (three labels).
		assertEquals(List.of("0 1", "1 2", "1 3", "2 4"), ShadowAndroidDialog.calls);
	}
}
