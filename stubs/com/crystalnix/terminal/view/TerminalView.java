// Stands in for the maker's terminal view: a plain view of the session's text in its colour scheme (no renderer is rebuilt) that sends what the user types to the session.
package com.crystalnix.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import terminal.library.core.scheme.TerminalColorScheme;
import terminal.library.core.session.TerminalSession;

public class TerminalView extends TextView {

    private TerminalSession session;
    private TerminalColorScheme shownScheme;
    private final Runnable onChanged = () -> post(this::showTerminal);

    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(v -> {
            requestFocus();
            InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(this, 0);
        });
    }

    /**
     * Shows the session's text from now on (each change is posted to the main thread) and sends
     * what is typed to it; null detaches the view.
     */
    public void attachSession(TerminalSession session) {
        if (this.session != null) {
            this.session.getTerminal().removeOnChangedListener(onChanged);
        }
        this.session = session;
        if (session != null) {
            session.getTerminal().addOnChangedListener(onChanged);
            showTerminal();
        }
    }

    private void showTerminal() {
        if (session != null) {
            setText(session.getTerminal().getText());
            invalidate();
        }
    }

    /**
     * Takes the terminal's colour scheme at each draw, so a scheme set on the terminal shows once
     * the view is invalidated.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TerminalColorScheme scheme = session != null ? session.getTerminal().getColorScheme() : null;
        if (scheme != null && scheme != shownScheme) {
            shownScheme = scheme;
            setBackgroundColor(scheme.getBackgroundColor(0xFF000000));
            setTextColor(scheme.getForegroundColor(0xFFFFFFFF, false));
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Enter reaches a terminal as a carriage return.
                send(text.toString().replace('\n', '\r'));
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < beforeLength; i++) {
                    send("\u007f");
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            send("\r");
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            send("\u007f");
        } else if (event.getUnicodeChar() != 0) {
            send(String.valueOf((char) event.getUnicodeChar()));
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void send(String text) {
        if (session != null && !text.isEmpty()) {
            session.write(text);
        }
    }
}
