/*
 * Every public method ends in the private record, which builds one line from the event name and
 * key=value pairs and writes it to the Android log at info level. The tracker is a lazily created
 * singleton. Its language and team id are held under the instance lock, and a set team id is
 * appended to every line until clearTeamData removes it. Email and comment parameters are accepted
 * but not written out; only a comment's length is.
 */
package com.server.auditor.ssh.client.utils.analytics;

import android.util.Log;

/**
 * Records the app's analytics events locally, in the Android log. Nothing is sent anywhere.
 * Personal data such as e-mail addresses is not recorded.
 */
public final class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";
    private static final int LOGIN_TYPE_SINGLE_SIGN_ON = 117;
    private static final int REGISTRATION_NO_SOURCE = 0;

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance; the second
     * check under the class lock stops two threads that both saw null from creating two trackers.
     */
    private static volatile AnalyticsTracker instance;

    private String language = "";
    private Long teamId;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Arguments come in key, value order: record("login", "method", "EMAIL", "plan", "none") with
     * team 42 set gives "login method=EMAIL plan=none team=42". A null value appears as null.
     */
    private synchronized void record(String name, Object... keysAndValues) {
        StringBuilder event = new StringBuilder(name);
        // The loop stops at the last full pair, so an odd trailing key is dropped without output.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            event.append(' ').append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        if (teamId != null) {
            event.append(" team=").append(teamId);
        }
        Log.i(TAG, event.toString());
    }

    // Settings held with the events

    public synchronized String getLanguage() {
        return language;
    }

    public synchronized void setLanguage(String language) {
        // A null language is stored as an empty string, so getLanguage never returns null.
        this.language = language == null ? "" : language;
        record("language_set", "language", this.language);
    }

    public synchronized void setTeamId(long teamId) {
        // The team id is stored before recording, so the team_set line itself already carries
        // team=.
        this.teamId = teamId;
        record("team_set");
    }

    public synchronized void clearTeamData() {
        // The team id is cleared first, so team_cleared is logged without a team.
        teamId = null;
        record("team_cleared");
    }

    /**
     * Each event is written as it is recorded, so none waits to be sent.
     */
    public void flush() {
        // flush is not synchronized itself, but record is, so this line cannot interleave with
        // another thread's event.
        record("flushed");
    }

    // Start, onboarding and plans

    public void pushAppLinkLaunch() {
        record("app_link_launch");
    }

    public void onOnboardingStarted() {
        record("onboarding_started");
    }

    public void onSlideSelected(int slideId) {
        record("onboarding_slide_selected", "slide", slideId);
    }

    public void onFreeAccountSelected(int slideId) {
        record("free_account_selected", "slide", slideId);
    }

    public void setFirstLayoutVariant(boolean isFirstLayoutVariant) {
        record("welcome_layout_variant", "first", isFirstLayoutVariant);
    }

    public void logCreateNewTeamClick() {
        record("create_new_team_click");
    }

    public void trackProductPurchase() {
        record("product_purchase");
    }

    // Registration

    public String getRegistrationType(int loginType) {
        // Only the single sign-on constant maps to single_sign_on; every other value, including
        // unknown ones, reads as email.
        return loginType == LOGIN_TYPE_SINGLE_SIGN_ON ? "single_sign_on" : "email";
    }

    public String getRegistrationSource(int source) {
        // Zero becomes none, and any other source is written as its number, e.g. 3 as "3".
        return source == REGISTRATION_NO_SOURCE ? "none" : String.valueOf(source);
    }

    public void trackRegistration(String email, String registrationType, String registrationSource) {
        // The email argument is not passed on, so the line holds only the type and source.
        record("registration", "type", registrationType, "source", registrationSource);
    }

    public void trackLogin(String email, com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel plan,
                           TrackerEvents.LoginMethod method) {
        // method must not be null, since name() is called on it; a null plan is logged as none.
        record("login", "method", method.name(), "plan", plan != null ? plan.getPlanType() : "none");
    }

    // Sync

    public void onBulkSyncError(int responseCode, String errorMessage) {
        record("bulk_sync_error", "code", responseCode, "message", errorMessage);
    }

    public void onBulkMergeFinished() {
        record("bulk_merge_finished");
    }

    // Hosts, groups, snippets, history, terminals

    public void reportHostEditorOpened() {
        record("host_editor_opened");
    }

    public void reportGroupEditorOpened() {
        record("group_editor_opened");
    }

    public void reportHostAdded(TrackerEvents.HostAddSource source) {
        // Enum values are appended through their toString, which for these constants is the
        // constant's name, e.g. source=HISTORY.
        record("host_added", "source", source);
    }

    public void trackAddToHosts(TrackerEvents.AddToHostsSource source) {
        record("add_to_hosts", "source", source);
    }

    public void trackActionModeOpened(TrackerEvents.ActionModeSource source) {
        record("action_mode_opened", "source", source);
    }

    public void sendActionModeStartedEvent(TrackerEvents.Screen screen) {
        record("action_mode_started", "screen", screen);
    }

    public void sendEvent(TrackerEvents.Screen screen) {
        record("screen", "screen", screen);
    }

    public void reportSnippetCreated(int snippetCount, boolean isUserEnvironment) {
        record("snippet_created", "count", snippetCount, "user_environment", isUserEnvironment);
    }

    public void trackColorSchemeChanged(String colorScheme) {
        record("color_scheme_changed", "scheme", colorScheme);
    }

    // Cloud import

    public void track(TrackerEvents.CloudProvider cloudProvider) {
        record("cloud_import_opened", "provider", cloudProvider);
    }

    public void trackConnectAttempt() {
        record("aws_connect_attempt");
    }

    public void trackConnectSuccess() {
        record("aws_connect_success");
    }

    public void trackConnectFailure(String reason) {
        record("aws_connect_failure", "reason", reason);
    }

    public void trackAwsImportSuccess(int hostsCount) {
        record("aws_import_success", "hosts", hostsCount);
    }

    public void trackAwsImportFailure(TrackerEvents.ImportResult result) {
        record("aws_import_failure", "result", result);
    }

    // Credentials sharing

    public void reportCredentialsSharingMode(TrackerEvents.CredentialsSharingMode mode) {
        record("credentials_sharing_mode", "mode", mode);
    }

    public void reportSharingScreenOpened(int sharedItemsCount) {
        record("sharing_screen_opened", "items", sharedItemsCount);
    }

    public void reportSharingScreenClosed() {
        record("sharing_screen_closed");
    }

    public void reportSharingModeSelected(String sharingMode, int sharedItemsCount,
                                          Integer hostsWithoutCredentials,
                                          TrackerEvents.SharingCredentialsLevel credentialsLevel) {
        // hostsWithoutCredentials is an Integer and may be null, which the line shows as
        // hosts_without_credentials=null.
        record("sharing_mode_selected", "mode", sharingMode, "items", sharedItemsCount,
                "hosts_without_credentials", hostsWithoutCredentials, "credentials", credentialsLevel);
    }

    // Prompts (the reporting interactors pass action and status values through as given)

    public void reportShown() {
        record("prompt_shown");
    }

    public void reportDismissed() {
        record("prompt_dismissed");
    }

    public void reportSelected(int action) {
        record("prompt_selected", "action", action);
    }

    public void reportChanged(int action) {
        record("prompt_changed", "action", action);
    }

    public void reportSubmitted(int status) {
        record("prompt_submitted", "status", status);
    }

    public void reportSubmittedWithComment(int status, String comment) {
        // Only the comment's length is recorded, 0 for a null comment; "slow" gives
        // comment_length=4.
        record("prompt_submitted", "status", status, "comment_length", comment == null ? 0 : comment.length());
    }

    public void reportStatus(int status, boolean flag) {
        record("prompt_status", "status", status, "flag", flag);
    }

    public void reportOpened() {
        record("prompt_opened");
    }

    public void reportClosed() {
        record("prompt_closed");
    }

    // In-app messages

    public void onNewCryptoScreenOpened() {
        record("new_crypto_screen_opened");
    }

    public void onInAppMessageSnoozed(int messageId) {
        record("in_app_message_snoozed", "message", messageId);
    }
}
