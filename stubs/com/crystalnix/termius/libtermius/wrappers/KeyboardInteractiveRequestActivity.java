// Stands in for the maker's libtermius KeyboardInteractiveRequestActivity: the prompt a keyboard-interactive SSH login shows; the answer goes back to the waiting session.
package com.crystalnix.termius.libtermius.wrappers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class KeyboardInteractiveRequestActivity extends Activity {

    public static volatile boolean sIsOpened;

    static final String EXTRA_SESSION_ID = "keyboard_interactive_session_id";

    private static final long ANSWER_TIMEOUT_MINUTES = 5;

    /** The questions that wait for an answer, by session. */
    private static final Map<Integer, Request> PENDING = new ConcurrentHashMap<>();

    private static final class Request {
        final String instruction;
        final String prompt;
        final boolean echo;
        final CountDownLatch answered = new CountDownLatch(1);
        volatile String answer;

        Request(String instruction, String prompt, boolean echo) {
            this.instruction = instruction;
            this.prompt = prompt;
            this.echo = echo;
        }
    }

    private Request request;

    /**
     * Opens the prompt for the session's question and waits (on the session's thread) for the
     * answer; null when the prompt was closed without one or nobody answered in time.
     */
    static String ask(Context context, int sessionId, String instruction, String prompt, boolean echo) {
        Request request = new Request(instruction, prompt, echo);
        PENDING.put(sessionId, request);
        Intent intent = new Intent(context, KeyboardInteractiveRequestActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_SESSION_ID, sessionId);
        new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
        try {
            request.answered.await(ANSWER_TIMEOUT_MINUTES, TimeUnit.MINUTES);
            return request.answer;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            PENDING.remove(sessionId, request);
        }
    }

    /**
     * Shows the question of the session it was opened for, or (when brought to the front without
     * one) any question still waiting; with none it closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = PENDING.get(getIntent().getIntExtra(EXTRA_SESSION_ID, -1));
        if (request == null && !PENDING.isEmpty()) {
            request = PENDING.values().iterator().next();
        }
        if (request == null) {
            finish();
            return;
        }
        sIsOpened = true;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(com.server.auditor.ssh.client.R.string.keyboard_interactive_title);
        layout.addView(title);
        if (request.instruction != null && !request.instruction.isEmpty()) {
            TextView instruction = new TextView(this);
            instruction.setText(request.instruction);
            layout.addView(instruction);
        }
        TextView prompt = new TextView(this);
        prompt.setText(request.prompt);
        layout.addView(prompt);
        EditText answer = new EditText(this);
        answer.setInputType(request.echo ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(answer);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> answer(answer.getText().toString()));
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> answer(null));
        layout.addView(cancel);
        setContentView(layout);
    }

    private void answer(String text) {
        if (request != null) {
            request.answer = text;
            request.answered.countDown();
            request = null;
        }
        finish();
    }

    /** Closing the prompt without an answer refuses the question. */
    @Override
    protected void onDestroy() {
        if (request != null) {
            request.answered.countDown();
            request = null;
        }
        sIsOpened = false;
        super.onDestroy();
    }
}
