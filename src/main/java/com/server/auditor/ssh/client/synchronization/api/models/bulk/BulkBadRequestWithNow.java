package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;

/**
 * The part of a rejected bulk request's body that carries the server's current time, in the same
 * format as BulkModelFullData.lastSync.
 */
public class BulkBadRequestWithNow {

    @SerializedName("now")
    public String mNow;
}
