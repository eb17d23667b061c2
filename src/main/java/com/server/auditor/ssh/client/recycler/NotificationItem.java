package com.server.auditor.ssh.client.recycler;

/**
 * A row of the notifications list: the message's id, texts, time, whether it was read, its type
 * (which row shows it) and its button's name.
 */
public abstract class NotificationItem {
    private final int id;
    private final String title;
    private final String description;
    private final String time;
    private final boolean showed;
    private final String type;
    private final String buttonName;

    protected NotificationItem(int id, String title, String description, String time, boolean showed,
                               String type, String buttonName) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.time = time;
        this.showed = showed;
        this.type = type;
        this.buttonName = buttonName;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public boolean isShowed() {
        return showed;
    }

    public String getType() {
        return type;
    }

    public String getButtonName() {
        return buttonName;
    }
}
