/*
 * Chooses the first screen of the login navigation graph from the intent's action and the
 * navigationStartDestination extra, then installs the graph with the extras as start arguments.
 * The start destination is set on the inflated graph before setGraph, which then shows that
 * screen.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

/**
 * The sign-in flows, started by action: "loginFlowAction" (log in), "registrationFlowAction"
 * (create an account), "singleSignOnFlowAction" and "masterPasswordFlow" (with
 * "navigationStartDestination" 0 or 1). The intent's extras are the first screen's arguments. A
 * finished log-in returns resultLogined, a sign-up with a trial resultTrialLogined.
 */
public class LoginActivity extends TransparentStatusBarActivity {

    public static final int resultLogined = 1;
    public static final int resultTrialLogined = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        NavController navController = ((NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.login_content)).getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.navigation.login_flow);
        // A missing extra counts as 0.
        int start = getIntent().getIntExtra("navigationStartDestination", 0);
        // No action means the log-in flow, and an unknown action also ends up there through the
        // default branch.
        String action = getIntent().getAction() != null ? getIntent().getAction() : "loginFlowAction";
        switch (action) {
            case "registrationFlowAction":
                graph.setStartDestination(R.id.registration);
                break;
            // Single sign-on is a nested graph: its own start is set first (1 gives the sign-in
            // screen, any other value the passphrase explanation), then the outer graph starts at
            // the nested graph.
            case "singleSignOnFlowAction":
                ((NavGraph) graph.findNode(R.id.single_sign_on_flow))
                        .setStartDestination(start == 1 ? R.id.singleSignOnSignIn : R.id.passphraseExplanation);
                graph.setStartDestination(R.id.single_sign_on_flow);
                break;
            case "masterPasswordFlow":
                // 1 opens the screen for entering the master password; any other value opens the
                // screen for setting it.
                graph.setStartDestination(start == 1 ? R.id.enterMasterPassword : R.id.setMasterPassword);
                break;
            default:
                graph.setStartDestination(R.id.login);
                break;
        }
        Bundle arguments = getIntent().getExtras();
        // Without extras, an empty bundle is passed instead.
        navController.setGraph(graph, arguments != null ? arguments : new Bundle());
    }
}
