// Stands in for the maker's terminal emulator library: one colour scheme of the terminal (background, text and bold text colours).
package terminal.library.core.scheme;

public final class TerminalColorScheme {

    private final String name;
    private final int background;
    private final int foreground;
    private final int boldForeground;

    TerminalColorScheme(String name, int background, int foreground, int boldForeground) {
        this.name = name;
        this.background = background;
        this.foreground = foreground;
        this.boldForeground = boldForeground;
    }

    public String getName() {
        return name;
    }

    /**
     * The scheme's background; the given colour where the scheme leaves it unset (0).
     */
    public int getBackgroundColor(int defaultColor) {
        return background != 0 ? background : defaultColor;
    }

    /**
     * The scheme's text colour, its bold one for bold text; the given colour where unset (0).
     */
    public int getForegroundColor(int defaultColor, boolean bold) {
        int color = bold ? boldForeground : foreground;
        return color != 0 ? color : defaultColor;
    }
}
