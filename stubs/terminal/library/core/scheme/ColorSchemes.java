// Stands in for the maker's terminal emulator library: the colour schemes a terminal can take, by name.
package terminal.library.core.scheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ColorSchemes {

    private static final Map<String, TerminalColorScheme> SCHEMES = new LinkedHashMap<>();

    static {
        add("Default Dark", 0xFF1E1E1E, 0xFFD4D4D4, 0xFFFFFFFF);
        add("Default Light", 0xFFFFFFFF, 0xFF222222, 0xFF000000);
        add("Solarized Dark", 0xFF002B36, 0xFF839496, 0xFF93A1A1);
        add("Solarized Light", 0xFFFDF6E3, 0xFF657B83, 0xFF586E75);
        add("Monokai", 0xFF272822, 0xFFF8F8F2, 0xFFFFFFFF);
        add("Green on Black", 0xFF000000, 0xFF33FF33, 0xFF99FF99);
    }

    /** The schemes' names in the order a picker lists them; the first is the default. */
    public static final List<String> SCHEME_NAMES = Collections.unmodifiableList(new ArrayList<>(SCHEMES.keySet()));

    private ColorSchemes() {
    }

    private static void add(String name, int background, int foreground, int boldForeground) {
        SCHEMES.put(name, new TerminalColorScheme(name, background, foreground, boldForeground));
    }

    /**
     * The scheme of that name; the default scheme for a name that is unknown or null.
     */
    public static TerminalColorScheme getScheme(String name) {
        TerminalColorScheme scheme = name == null ? null : SCHEMES.get(name);
        return scheme != null ? scheme : SCHEMES.get(SCHEME_NAMES.get(0));
    }
}
