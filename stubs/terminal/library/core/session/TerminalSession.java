// Stands in for the maker's terminal emulator library: a session as the terminal screen sees it, with its terminal and the way typed text goes out.
package terminal.library.core.session;

import terminal.library.core.Terminal;

public abstract class TerminalSession {

    private final Terminal terminal = new Terminal();

    public Terminal getTerminal() {
        return terminal;
    }

    /**
     * Sends what the user typed to the other end of the session.
     */
    public abstract void write(String text);
}
