package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server ids of objects deleted since the last sync, one list per collection. A collection
 * missing from the body reads as an empty list.
 */
public class DeleteSet {

    @SerializedName("sharedsshconfigidentity_set")
    public List<Long> sharedSshConfigIdentities = new ArrayList<>();

    @SerializedName("sharedtelnetconfigidentity_set")
    public List<Long> sharedTelnetConfigIdentities = new ArrayList<>();
}
