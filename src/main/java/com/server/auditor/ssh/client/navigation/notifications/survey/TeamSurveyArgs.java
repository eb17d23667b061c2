package com.server.auditor.ssh.client.navigation.notifications.survey;

import android.os.Bundle;

/**
 * The team survey screen's arguments: the emoji picked, the survey's text and the version of the
 * terms it asks about.
 */
public final class TeamSurveyArgs {
    private final Bundle arguments;

    private TeamSurveyArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static final class Builder {
        private final Bundle arguments = new Bundle();

        public Builder(int position, String description, int termsVersion) {
            arguments.putInt("position", position);
            arguments.putString("description", description);
            arguments.putInt("termsVersion", termsVersion);
        }

        public TeamSurveyArgs build() {
            return new TeamSurveyArgs(new Bundle(arguments));
        }
    }
}
