/*
 * Shows an alert dialog requested by native code on the UI thread and reports the pressed button
 * back to native code. ShowDialog only posts a ShowDialogRunnable and returns true at once, so the
 * dialog appears later. The runnable builds a non-cancelable AlertDialog with one to three buttons
 * and wires one DialogListener to every button and to key events. The listener turns the clicked
 * Android button into the caller's button index and passes it, together with the request id, to
 * native_dialogCallback.
 */
package com.brivolor.packages.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.brivolor.packages.helpers.CustomActivity;

class AndroidDialog {

    public boolean ShowDialog(String message, String title, String button1, String button2, String button3, int id)
    {
        // This may run on a thread other than the UI thread, so a true result means only that the
        // dialog was queued.
        CustomActivity.getActivity().runOnUiThread(new ShowDialogRunnable(message, title, button1, button2, button3, id));

        return true;
   }

    private static native void native_dialogCallback(int button, int id);

    private class ShowDialogRunnable implements Runnable {
        private String  m_Message;
        private String  m_Title;
        private String  m_Button1;
        private String  m_Button2;
        private String  m_Button3;
        private int m_Id;

        public ShowDialogRunnable(String message, String title, String button1, String button2, String button3, int id) {
            m_Message = message;
            m_Title = title;
            m_Button1 = button1;
            m_Button2 = button2;
            m_Button3 = button3;
            m_Id = id;
        }

        class DialogListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
            /**
             * Stays at 1 unless run() adds more buttons; run() sets it before show(), so onClick
             * sees the final layout.
             */
            public int m_numButtons = 1;

            public void onClick(DialogInterface dialog, int which) {
                int btn;

                // These are the two-button indices: positive is button1 (0) and negative is
                // button2 (1); neutral gives 2. Any other value reports -1.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        btn = 0;
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        btn = 2;
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        btn = 1;
                        break;

                    default:
                        btn = -1;
                }

                // With three buttons the neutral one holds button2 and the negative one holds button3
                if (m_numButtons == 3) {
                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                        btn = 1;
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        btn = 2;
                    }
                }

                native_dialogCallback(btn, m_Id);
            }

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming back-key events keeps the dialog open, so a button press is the way to
				// close it and to reach native_dialogCallback.
				return (keyCode == KeyEvent.KEYCODE_BACK ? true : false);
			}
        }

        public void run() {
            DialogListener dialogListener = new DialogListener();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CustomActivity.getContext());
            dialogBuilder.setTitle(m_Title)
                    .setMessage(m_Message)
                    .setCancelable(false)
                    .setPositiveButton(m_Button1, dialogListener)
                    .setOnKeyListener(dialogListener);

            // Without button2, only button1 appears, even if button3 is set. Button2 alone becomes
            // the negative button, and button2 and button3 together become the neutral and
            // negative buttons. For example ("OK", "", "Later") shows just OK, and ("Yes", "No",
            // "") shows Yes and No.
            if (m_Button2 == null || m_Button2.isEmpty() || (m_Button3 != null && !m_Button3.isEmpty())) {
                if (m_Button2 != null && !m_Button2.isEmpty() && m_Button3 != null && !m_Button3.isEmpty()) {
                    dialogBuilder.setNeutralButton(m_Button2, dialogListener);
                    dialogBuilder.setNegativeButton(m_Button3, dialogListener);
                    dialogListener.m_numButtons = 3;
                }
            } else {
                dialogBuilder.setNegativeButton(m_Button2, dialogListener);
                dialogListener.m_numButtons = 2;
            }

            dialogBuilder.create();
            dialogBuilder.show();
        }
    }
}
