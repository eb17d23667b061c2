package com.server.auditor.ssh.client.recycler;

import android.net.Uri;

import com.server.auditor.ssh.client.widget.ProgressButton;

/**
 * A team member asks for access to the team's data: the description is the member's e-mail. The
 * row keeps its grant button's state and the line of additional info (an error) across binds.
 */
public final class TeamAccessNotification extends NotificationItem {
    private final Uri memberIconUri;
    private final long avatarSeed;
    private ProgressButton.ButtonState buttonState = ProgressButton.ButtonState.DefaultState.INSTANCE;
    private String additionalInfo;

    public TeamAccessNotification(int id, String title, String memberEmail, String time, boolean showed,
                                  String type, String buttonName, Uri memberIconUri, long avatarSeed) {
        super(id, title, memberEmail, time, showed, type, buttonName);
        this.memberIconUri = memberIconUri;
        this.avatarSeed = avatarSeed;
    }

    public Uri getMemberIconUri() {
        return memberIconUri;
    }

    public long getAvatarSeed() {
        return avatarSeed;
    }

    public ProgressButton.ButtonState getButtonState() {
        return buttonState;
    }

    public void setButtonState(ProgressButton.ButtonState buttonState) {
        this.buttonState = buttonState;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
