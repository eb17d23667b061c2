// Stands in for the maker's terminal emulator library: the terminal of a session, kept as plain text (no screen emulation is rebuilt) with its colour scheme.
package terminal.library.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import terminal.library.core.scheme.ColorSchemes;
import terminal.library.core.scheme.TerminalColorScheme;

/**
 * What the other end prints, as plain text: escape sequences (colours, cursor moves, titles) and
 * other control characters are dropped, a backspace takes back the last character of the line,
 * carriage returns are dropped. Only the last {@link #MAX_CHARS} characters are kept.
 */
public final class Terminal {

    static final int MAX_CHARS = 100_000;

    private enum Parse { TEXT, ESCAPE, CSI, OSC, OSC_ESCAPE }

    private final StringBuilder text = new StringBuilder();
    private Parse parse = Parse.TEXT;
    private volatile TerminalColorScheme colorScheme = ColorSchemes.getScheme(null);
    private final List<Runnable> onChanged = new CopyOnWriteArrayList<>();

    public void append(CharSequence chunk) {
        synchronized (text) {
            for (int i = 0; i < chunk.length(); i++) {
                accept(chunk.charAt(i));
            }
            if (text.length() > MAX_CHARS) {
                text.delete(0, text.length() - MAX_CHARS);
            }
        }
        changed();
    }

    private void accept(char c) {
        switch (parse) {
            case ESCAPE:
                parse = c == '[' ? Parse.CSI : c == ']' ? Parse.OSC : Parse.TEXT;
                return;
            case CSI:
                if (c >= 0x40 && c <= 0x7E) {
                    parse = Parse.TEXT;
                }
                return;
            case OSC:
                if (c == 0x07) {
                    parse = Parse.TEXT;
                } else if (c == 0x1B) {
                    parse = Parse.OSC_ESCAPE;
                }
                return;
            case OSC_ESCAPE:
                parse = c == '\\' ? Parse.TEXT : Parse.OSC;
                return;
            default:
                break;
        }
        if (c == 0x1B) {
            parse = Parse.ESCAPE;
        } else if (c == '\b') {
            int last = text.length() - 1;
            if (last >= 0 && text.charAt(last) != '\n') {
                text.setLength(last);
            }
        } else if (c == '\n' || c == '\t' || c >= 0x20 && c != 0x7F) {
            text.append(c);
        }
    }

    public String getText() {
        synchronized (text) {
            return text.toString();
        }
    }

    public TerminalColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(TerminalColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        changed();
    }

    /**
     * Run (on the thread that changed it) after each change of the text or of the scheme, for each
     * listener added and not removed, so every view of the terminal follows it.
     */
    public void addOnChangedListener(Runnable listener) {
        onChanged.add(listener);
    }

    public void removeOnChangedListener(Runnable listener) {
        onChanged.remove(listener);
    }

    private void changed() {
        for (Runnable listener : onChanged) {
            listener.run();
        }
    }
}
