/*
 * Drives the text-entry dialog under Robolectric, with a shadow in place of its native hooks that
 * rejects only '#' as a symbol and logs commits and focus loss in order. One test opens the dialog
 * three times through the same manager and ends it a different way each time: by sending, by
 * pressing back, and by stopping the activity. The recorded calls are cleared between rounds so
 * each round checks only its own calls. After each open the test idles the main looper, and after
 * each close it idles 100 ms, before checking whether the dialog is showing.
 */
package com.brivolor.packages.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardDialogTest.ShadowKeyboardDialog.class)
public class KeyboardDialogTest
{
	/**
	 * The shadow replaces the dialog's native methods, so no native library has to load. Its
	 * static list gathers calls from every dialog until a test clears it.
	 */
	@Implements(KeyboardDialog.class)
	public static class ShadowKeyboardDialog extends ShadowDialog
	{
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected boolean nativeIsValidSymbol(long character)
		{
			// Appending " a#b " therefore leaves " ab ", since only the '#' is refused.
			return character != '#';
		}

		@Implementation
		protected void nativeCommitText(String text)
		{
			calls.add("commit " + text);
		}

		@Implementation
		protected void nativeKeyboardFocusLost()
		{
			calls.add("focus lost");
		}
	}

	@Test
	public void keyboardFiltersSendsCancelsAndClosesOnStop()
	{
		// The controller is kept so the third round can pause and stop the activity.
		ActivityController<MainActivity> controller = AppLaunch.start(AppLaunch.launcherIntent());
		KeyboardDialogManager manager = new KeyboardDialogManager();
		assertTrue(manager.startKeyboardInput());
		shadowOf(Looper.getMainLooper()).idle();
		// Later rounds keep using this dialog instance and its editor after the manager reopens
		// it.
		KeyboardDialog dialog = (KeyboardDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The content view holds one row, with the editor as its first child and the send button
		// as its second.
		ViewGroup row = (ViewGroup) dialog.findViewById(android.R.id.content);
		row = (ViewGroup) row.getChildAt(0);
		EditText editor = (EditText) row.getChildAt(0);
		Button send = (Button) row.getChildAt(1);

		// rejected characters are dropped, the 300-character limit holds
		editor.getText().append(" a#b ");
		assertEquals(" ab ", editor.getText().toString());
		// The 4 characters kept so far plus 400 more are cut to a total of 300.
		editor.getText().append("x".repeat(400));
		assertEquals(300, editor.length());
		// Sending trims the spaces and drops the '#', so the commit gets "hi" and is followed by
		// focus loss.
		editor.setText(" hi# ");
		send.performClick();
		assertEquals(List.of("commit hi", "focus lost"), ShadowKeyboardDialog.calls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(dialog.isShowing());

		// back cancels once per press, nothing is sent
		ShadowKeyboardDialog.calls.clear();
		manager.startKeyboardInput();
		shadowOf(Looper.getMainLooper()).idle();
		editor.setText("drop");
		// Back is sent as a down and an up event before the IME sees them. The expected result is
		// one focus loss, no commit, and an emptied editor.
		editor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(List.of("focus lost"), ShadowKeyboardDialog.calls);
		assertEquals("", editor.getText().toString());
		assertFalse(dialog.isShowing());

		// the activity's stop closes it and keeps the text
		ShadowKeyboardDialog.calls.clear();
		manager.startKeyboardInput();
		shadowOf(Looper.getMainLooper()).idle();
		editor.setText("keep");
		// Pausing and stopping the activity closes the dialog with a focus loss but no commit, and
		// the typed "keep" stays in the editor.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(List.of("focus lost"), ShadowKeyboardDialog.calls);
		assertEquals("keep", editor.getText().toString());
		assertFalse(dialog.isShowing());
	}
}
