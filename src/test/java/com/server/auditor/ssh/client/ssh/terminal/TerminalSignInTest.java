/*
 * Drives sign-ins other than a stored SSH password through the TerminalActivityTest helpers. The
 * telnet test serves a banner from a plain ServerSocket thread and waits until the terminal view
 * shows it. The keyboard-interactive test starts its own SSHD server with one question. signIn
 * opens an ssh link, waits for the prompt activity the session starts, fills in the answer and
 * presses OK. A right answer must reach the echo shell, and a wrong one must fail the session with
 * a UserAuthException.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest.openLink;
import static com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest.startFresh;
import static com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest.started;
import static com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.server.auditor.ssh.client.R;

import net.schmizz.sshj.userauth.UserAuthException;

import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.InteractiveChallenge;
import org.apache.sshd.server.auth.keyboard.KeyboardInteractiveAuthenticator;
import org.apache.sshd.server.session.ServerSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.List;


/**
 * Sessions that sign in otherwise than over SSH with a stored password: telnet, and SSH with the
 * server's keyboard-interactive questions.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalSignInTest {

    /**
     * Used as the server's prompt and looked up in the prompt screen to check that it is shown.
     */
    private static final String QUESTION = "What is six times seven?";

    @Before
    public void setUp() {
        // Unlike TerminalActivityTest, no shared server is started; each test sets up its own.
        startFresh();
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    @Test
    public void aTelnetLinkConnectsAndTheTerminalShowsTheServersBanner() throws Exception {
        try (ServerSocket telnetServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread server = new Thread(() -> {
                // Accepts a single client, sends the banner, then reads until the client closes.
                try (Socket client = telnetServer.accept()) {
                    OutputStream out = client.getOutputStream();
                    out.write("Plain telnet banner\r\nlogin: ".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    InputStream in = client.getInputStream();
                    while (in.read() != -1) {
                        // keep the line open until the client leaves
                    }
                } catch (IOException ignored) {
                    // the test is over
                }
            });
            server.setDaemon(true);
            server.start();

            TerminalActivity terminal = openLink("telnet://127.0.0.1:" + telnetServer.getLocalPort());
            // startFresh left no sessions, so the link's session is the first id.
            TerminalSession session = SessionManager.getInstance().getTerminalSession(SessionManager.getInstance().getTerminalSessionIds().get(0));
            waitUntil(() -> session.getState() == TerminalSession.State.connected, "the telnet session connects");
            TerminalView view = terminal.findViewById(R.id.terminalView);
            waitUntil(() -> view.getText().toString().contains("Plain telnet banner"), "the banner shows");
        }
    }

    @Test
    public void keyboardInteractiveQuestionsOpenThePromptAndOnlyTheRightAnswerConnects() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(generator.generateKeyPair()));
        // One prompt is sent with echo on, and exactly one response equal to "42" passes.
        server.setKeyboardInteractiveAuthenticator(new KeyboardInteractiveAuthenticator() {
            @Override
            public InteractiveChallenge generateChallenge(ServerSession session, String username, String lang, String subMethods) {
                InteractiveChallenge challenge = new InteractiveChallenge();
                challenge.setInteractionInstruction("Prove you are human");
                challenge.addPrompt(QUESTION, true);
                return challenge;
            }

            @Override
            public boolean authenticate(ServerSession session, String username, List<String> responses) {
                return responses.size() == 1 && "42".equals(responses.get(0));
            }
        });
        // Reuses EchoShell, so success shows up as its greeting.
        server.setShellFactory(channel -> new TerminalActivityTest.EchoShell());
        server.start();
        try {
            TerminalSession right = signIn("ssh://user@127.0.0.1:" + server.getPort(), "42");
            // Checks the session's output directly, not a view.
            waitUntil(() -> right.getOutput().contains(TerminalActivityTest.GREETING), "the right answer signs in and opens the shell");

            // The second sign-in uses the same server; signIn picks the new session by the ids
            // that appeared since before it.
            TerminalSession wrong = signIn("ssh://user@127.0.0.1:" + server.getPort(), "41");
            waitUntil(() -> wrong.getState() == TerminalSession.State.failed, "a wrong answer fails");
            // The message on failure is the session's error as text.
            assertTrue(String.valueOf(wrong.getError()), wrong.getError() instanceof UserAuthException);
        } finally {
            // The server stops even when an assertion fails.
            server.stop(true);
        }
    }

    /** Opens the link, answers the prompt the server's question opens, and gives the new session. */
    private static TerminalSession signIn(String link, String answer) {
        // Ids present before the link is opened are removed afterwards, leaving only the new
        // session.
        List<Integer> before = SessionManager.getInstance().getTerminalSessionIds();
        openLink(link);
        List<Integer> ids = SessionManager.getInstance().getTerminalSessionIds();
        ids.removeAll(before);
        TerminalSession session = SessionManager.getInstance().getTerminalSession(ids.get(0));

        // A one-slot array lets the lambda store the intent while staying effectively final;
        // started() returns null until the prompt activity has been started.
        Intent[] prompt = new Intent[1];
        waitUntil(() -> (prompt[0] = started(KeyboardInteractiveRequestActivity.class)) != null, "the prompt opens");
        // The prompt's views are found by type and text, not by id.
        Activity activity = Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, prompt[0]).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(find(root, TextView.class, QUESTION));
        ((EditText) find(root, EditText.class, null)).setText(answer);
        find(root, Button.class, activity.getString(android.R.string.ok)).performClick();
        // Pressing OK is expected to close the prompt.
        assertTrue(activity.isFinishing());
        return session;
    }

    /**
     * Depth-first, parent before children, returning the first match; a null text matches any view
     * of the type, and a non-null text needs the type to be a TextView subclass because of the
     * cast.
     */
    private static View find(View view, Class<? extends View> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
