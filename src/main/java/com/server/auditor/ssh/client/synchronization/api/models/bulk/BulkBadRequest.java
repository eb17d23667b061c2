package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a bulk request the server rejected (400): the object it could not take, named by
 * its collection (e.g. "host_set") and its local and server ids, and the reason. It travels from
 * the sync service to the screen in a Bundle.
 */
public class BulkBadRequest implements Parcelable {

    @SerializedName("local_id")
    private Long localId;

    @SerializedName("remote_id")
    private Long remoteId;

    @SerializedName("error_message")
    private String errorMessage;

    @SerializedName("object_type")
    private String objectType;

    protected BulkBadRequest(Parcel in) {
        localId = (Long) in.readValue(Long.class.getClassLoader());
        remoteId = (Long) in.readValue(Long.class.getClassLoader());
        errorMessage = in.readString();
        objectType = in.readString();
    }

    public Long getLocalId() {
        return localId;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getObjectType() {
        return objectType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(localId);
        dest.writeValue(remoteId);
        dest.writeString(errorMessage);
        dest.writeString(objectType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BulkBadRequest> CREATOR = new Creator<BulkBadRequest>() {
        @Override
        public BulkBadRequest createFromParcel(Parcel in) {
            return new BulkBadRequest(in);
        }

        @Override
        public BulkBadRequest[] newArray(int size) {
            return new BulkBadRequest[size];
        }
    };
}
