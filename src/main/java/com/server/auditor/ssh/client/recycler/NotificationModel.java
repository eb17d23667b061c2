/*
 * Holds one notification's id, title, description, time, shown flag, type and button label. The
 * constructor hands all seven to the superclass and also keeps its own copies, which the
 * overridden getters, equals, hashCode and toString read, so two models with equal fields compare
 * equal.
 */
package com.server.auditor.ssh.client.recycler;

import java.util.Objects;

public final class NotificationModel extends NotificationItem {
    private final int id;
    private final String title;
    private final String description;
    private final String buttonName;
    private final String time;
    private final String type;
    /**
     * Not final, unlike the other fields, though no method here changes it after construction.
     */
    private boolean showed;

    /**
     * Parameter order differs from field order: time and showed come before type and buttonName,
     * so positional calls must follow this signature.
     */
    public NotificationModel(
            int id,
            String title,
            String description,
            String time,
            boolean showed,
            String type,
            String buttonName
    ) {
        super(id, title, description, time, showed, type, buttonName);
        this.id = id;
        this.title = title;
        this.description = description;
        this.time = time;
        this.showed = showed;
        this.type = type;
        this.buttonName = buttonName;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getTime() {
        return time;
    }

    @Override
    public boolean isShowed() {
        return showed;
    }

    @Override
    public String getButtonName() {
        return buttonName;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NotificationModel)) return false;
        NotificationModel that = (NotificationModel) other;

        if (id != that.id) return false;
        if (!Objects.equals(title, that.title)) return false;
        if (!Objects.equals(description, that.description)) return false;
        if (!Objects.equals(time, that.time)) return false;
        if (showed != that.showed) return false;
        if (!Objects.equals(type, that.type)) return false;
        if (!Objects.equals(buttonName, that.buttonName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + title.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + time.hashCode();
        result = 31 * result + (showed ? 1 : 0);
        result = 31 * result + type.hashCode();
        result = 31 * result + (buttonName == null ? 0 : buttonName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "NotificationModel(id=" + id + ", title=" + title + ", description=" + description + ", time=" + time
                + ", showed=" + showed + ", type=" + type + ", buttonName=" + buttonName + ")";
    }
}
