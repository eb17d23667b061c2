// Stands in for the maker's terminal emulator library configuration: holds the resources the terminal view reads.
package terminal.emulator.core.config;

/**
 * One shared instance holds four untyped settings; volatile fields make each set value visible
 * across threads.
 */
public final class TerminalConfig {

    private static final TerminalConfig INSTANCE = new TerminalConfig();

    private volatile Object stringResources;
    private volatile Object colorResources;
    private volatile Object fontProvider;
    private volatile Object settingsProvider;

    private TerminalConfig() {
    }

    public static TerminalConfig getInstance() {
        return INSTANCE;
    }

    public void setStringResources(Object stringResources) {
        this.stringResources = stringResources;
    }

    public void setColorResources(Object colorResources) {
        this.colorResources = colorResources;
    }

    public void setFontProvider(Object fontProvider) {
        this.fontProvider = fontProvider;
    }

    public void setSettingsProvider(Object settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

}
