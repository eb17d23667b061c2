package com.server.auditor.ssh.client.keymanager;

/**
 * A team multi-key as the keychain lists it: its title, a subtitle (the key's algorithm) and the
 * name it is listed under.
 */
public class MultiKeyItem {

    private final String title;
    private final String subtitle;
    private final String name;

    public MultiKeyItem(String title, String subtitle, String name) {
        this.title = title;
        this.subtitle = subtitle;
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getName() {
        return name;
    }
}
