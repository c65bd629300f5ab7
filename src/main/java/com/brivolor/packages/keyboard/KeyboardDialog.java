/*
 * Shows a bottom-anchored dialog with a single-line text field and a send button, used as a text
 * entry bar whose result goes to native code. Typed text passes a 300-character length filter and
 * a filter that keeps only characters nativeIsValidSymbol accepts. Sending, by the IME send action
 * or the button, trims the text, hands it to nativeCommitText and then calls closeDialog. Back
 * also goes through closeDialog, which clears the field, hides the soft keyboard, tells native
 * code focus was lost and schedules dismiss. The constructor builds the view, so mEditText exists
 * from construction on.
 */
package com.brivolor.packages.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.widget.AppCompatEditText;

import com.brivolor.packages.helpers.AssertEx;

public class KeyboardDialog extends Dialog implements TextWatcher, View.OnClickListener {
    /**
     * Colours are packed ARGB ints whose top byte is alpha, so BUTTON_BKG_COLOR with 0x3F is about
     * 25% opaque while the others are fully opaque.
     */
    final int LAYOUT_BKG_COLOR = 0xFFCCCCCC;
    final int EDITOR_BKG_COLOR = 0xFFFFFFFF;
    final int EDITOR_TEXT_COLOR = 0xFF000000;
    final int EDITOR_HINT_TEXT_COLOR = 0xFFCCCCCC;
    final int BUTTON_BKG_COLOR = 0x3F07FF07;
    final int BUTTON_TEXT_COLOR = 0xFF000000;
    final int BUTTON_BKG_PRESS_COLOR = 0xFFFFFFFF;
    /**
     * Margins are in pixels, as setMargins takes them.
     */
    final int MARGIN_LEFT_RIGHT = 5;
    final int MARGIN_TOP_BOTTOM = 5;
    /**
     * Created by createSoftInputView during construction; the null checks in closeDialog and
     * getCurrentMessage only matter if those run before that.
     */
    EditText mEditText;

    Context mContext;

    public KeyboardDialog(Context context) {
        super(context);

        mContext = context;

        // The framework requires requestFeature before setContentView. The transparent background
        // and the MATCH_PARENT by WRAP_CONTENT layout make the window a full-width strip sized to
        // the bar, which gravity BOTTOM pins to the bottom of the screen.
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.x = 0;
        wmlp.y = 0;

        window.setAttributes(wmlp);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(createSoftInputView());

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // On Android 13 and later, back is delivered to this callback, which closes the dialog
        // with the text cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                        closeDialog(true);
                    });
        }
        // Focusing the field fires the focus listener that sets SOFT_INPUT_STATE_ALWAYS_VISIBLE,
        // so the keyboard opens with the dialog.
        mEditText.requestFocus();
    }

    @Override
    public final void onBackPressed() {
        // Back presses are ignored; the edit text handles the back key itself
    }


    /**
     * With emptyText true the field is cleared so the next show starts empty. Both send paths post
     * the message before calling this, so clearing loses nothing. nativeKeyboardFocusLost runs
     * right away, before the dismiss that is posted 100 ms later on the main looper. If the native
     * library is not linked, the UnsatisfiedLinkError goes to AssertEx.that with a false condition
     * instead of propagating.
     */
    public void closeDialog(boolean emptyText) {
        if (emptyText && mEditText != null) {
            mEditText.setText("");
        }
        // The IME is hidden through the focused view's window token; with no focused view nothing
        // is hidden.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> dismiss(), 100);
        try {
            nativeKeyboardFocusLost();
        } catch (UnsatisfiedLinkError e) {
            AssertEx.that(false, e.getMessage());
        }
    }

    /**
     * Builds a RelativeLayout with the text field pinned left and the send button pinned right,
     * both centred vertically, and stores the field in mEditText.
     */
    public final View createSoftInputView() {
        RelativeLayout editTextLayout = new RelativeLayout(this.mContext);
        RelativeLayout.LayoutParams layoutParamsRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editTextLayout.setLayoutParams(layoutParamsRoot);
        editTextLayout.setBackgroundColor(LAYOUT_BKG_COLOR);

        mEditText = new AppCompatEditText(this.mContext) {
            // Back closes the dialog, the search key is swallowed.
            @Override
            public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // Both the down and up events are consumed, so neither the IME nor the dialog also
                // handles back; only the up event closes, so one press closes once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) closeDialog(true);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return super.onKeyPreIme(keyCode, event);
            }

            @Override
            public final void onSelectionChanged(int selStart, int selEnd) {
                super.onSelectionChanged(selStart, selEnd);
            }

            @Override
            public final void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);

                // The soft keyboard is requested again each time the dialog window regains focus.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(this, 0);
                }
            }
        };

        RelativeLayout.LayoutParams layoutParamsEditText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 215 px right margin keeps the field clear of the send button, which has a 200 px
        // minimum width plus a 5 px right margin.
        layoutParamsEditText.setMargins(MARGIN_LEFT_RIGHT, MARGIN_TOP_BOTTOM, 215, MARGIN_TOP_BOTTOM);
        layoutParamsEditText.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsEditText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        mEditText.setLayoutParams(layoutParamsEditText);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening a fullscreen edit view, and
        // IME_ACTION_SEND gives it a send key that reaches the editor action listener below.
        mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
        mEditText.setPadding(10, 10, 10, 10);
        mEditText.setTextSize(20);
        mEditText.setText("");
        mEditText.setTextColor(EDITOR_TEXT_COLOR);
        mEditText.setBackgroundColor(EDITOR_BKG_COLOR);
        // This array is replaced further down; the length filter survives only because it is read
        // back there as element 0.
        mEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(300)    // Set character limit
        });
        mEditText.setHint("");
        mEditText.setHintTextColor(EDITOR_HINT_TEXT_COLOR);
        mEditText.addTextChangedListener(this);
        mEditText.setClickable(true);
        mEditText.setMaxLines(1);
        mEditText.setSingleLine(true);
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The message is read and posted before closeDialog clears the field.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    postMessage(getCurrentMessage());
                    closeDialog(true);
                }
                // Continue to trigger other input events.
                return false;
            }
        });

        editTextLayout.addView(mEditText);

        InputFilter restrictCharactersFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null makes the framework accept the inserted range unchanged, while a
                // returned sequence replaces source[start, end). For example, if the native check
                // rejects only the '?' in "ab?c", the field receives "abc". Each char is checked
                // on its own, so both halves of a surrogate pair must pass.
                StringBuilder validInput = new StringBuilder(end - start);
                boolean hasInvalidCharacters = false;

                for (int i = start; i < end; i++) {
                    char character = source.charAt(i);
                    if (nativeIsValidSymbol(character)) {
                        validInput.append(character);
                    } else {
                        hasInvalidCharacters = true;
                    }
                }

                if (hasInvalidCharacters) {
                    // Replace the input with only its valid characters
                    if (source instanceof Spanned) {
                        Spanned spanned = (Spanned) source;
                        // Preserve spans in the valid portion
                        SpannableString validSpanned = new SpannableString(validInput);
                        // Spans are copied from the source's first validInput.length() characters
                        // after start into the new string at offset 0.
                        TextUtils.copySpansFrom(spanned, start, start + validInput.length(), null, validSpanned, 0);
                        return validSpanned;
                    }
                    return validInput;
                }
                // Allow the input if all characters are valid
                return null;
            }
        };

        // Index 0 is the 300-character LengthFilter set above, so the length limit runs before the
        // character filter.
        mEditText.setFilters(new InputFilter[]{mEditText.getFilters()[0], restrictCharactersFilter});

        Button btnSend = new Button(this.mContext);
        btnSend.setText("✔");
        btnSend.setTextSize(25);
        RelativeLayout.LayoutParams layoutParamsSend = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsSend.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsSend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsSend.setMargins(0, MARGIN_TOP_BOTTOM, MARGIN_LEFT_RIGHT, MARGIN_TOP_BOTTOM);
        btnSend.setLayoutParams(layoutParamsSend);
        btnSend.setBackgroundColor(BUTTON_BKG_COLOR);
        btnSend.setTextColor(BUTTON_TEXT_COLOR);
        btnSend.setOnClickListener(this);
        btnSend.setPadding(0, 0, 0, 0);
        // Height and width are each set twice because TextView and View keep separate minimum
        // sizes.
        btnSend.setMinHeight(50);
        btnSend.setMinimumHeight(50);
        btnSend.setMinWidth(200);
        btnSend.setMinimumWidth(200);

        editTextLayout.addView(btnSend);

        editTextLayout.setPadding(2, 2, 2, 2);

        return editTextLayout;
    }

    /**
     * Receives the UTF-16 char widened to long and returns whether native code accepts it.
     */
    private native boolean nativeIsValidSymbol(long character);

    /**
     * msg can be empty when the field held only spaces, since getCurrentMessage trims.
     */
    public void postMessage(String msg) {
        try {
            nativeCommitText(msg);
        } catch (UnsatisfiedLinkError e) {
            AssertEx.that(false, e.getMessage());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
    }

    /**
     * The send button follows the same steps as the IME send action.
     */
    @Override
    public void onClick(View v) {
        postMessage(getCurrentMessage());
        closeDialog(true);
    }

    /**
     * Returns the trimmed field text, so "  hi  " becomes "hi"; before the field exists it returns
     * "".
     */
    public String getCurrentMessage() {
        if (mEditText == null) {
            return "";
        }
        return mEditText.getText().toString().trim();
    }

    private native void nativeCommitText(String text);

    private native void nativeKeyboardFocusLost();
}
