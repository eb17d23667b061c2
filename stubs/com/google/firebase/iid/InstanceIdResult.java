// Stands in for Firebase Instance ID's InstanceIdResult: the device's instance id and its push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
