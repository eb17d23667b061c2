package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

/**
 * Told the result of each sync call: the result code (an HTTP status, or a negative local code)
 * and a bundle naming the call under "bundle_action".
 */
public interface SyncCallbackResultReceiver {

    void onServiceCallback(int resultCode, Bundle data);
}
