package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the account's connection history, newest first; next is the following page's
 * number, 0 on the last page.
 */
public class HistoryPage {

    @SerializedName("objects")
    public List<Entry> objects = new ArrayList<>();

    @SerializedName("next")
    public int next;

    public static class Entry {

        @SerializedName("id")
        public long id;

        /**
         * The host connected to; null when it is not synced.
         */
        @SerializedName("host")
        public WithRecourseId host;

        @SerializedName("connection_type")
        public String connectionType;

        @SerializedName("created_at")
        public String createdAt;
    }
}
