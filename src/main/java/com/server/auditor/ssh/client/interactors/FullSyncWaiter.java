/*
 * Suspends a coroutine until the sync service reports the outcome of a full sync that this class
 * starts itself, then resumes it with a SyncResult. awaitFullSync registers a receiver, draws a
 * random request code and asks SyncServiceHelper to start the sync under that code; the receiver
 * ignores callbacks whose action or code differ. The caller, the receiver and the cancel handler
 * share requestCode and isListening. isListening removes the receiver at most once, whichever
 * comes first: the result, a cancellation or a refused request.
 */
package com.server.auditor.ssh.client.interactors;

import android.os.Bundle;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import kotlinx.coroutines.CancellableContinuationImpl;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.random.Random;

public final class FullSyncWaiter {
    public static final Companion Companion = new Companion(null);
    private final SyncServiceHelper syncServiceHelper;
    /**
     * Compared with the code in each callback; it is set before the sync is requested so the reply
     * can match it.
     */
    private int requestCode;
    private boolean isListening;

    public FullSyncWaiter(SyncServiceHelper syncServiceHelper) {
        this.syncServiceHelper = syncServiceHelper;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The private constructor limits subclasses to the nested outcomes. Outcomes without data are
     * singletons, and ErrorCode keeps the raw result code.
     */
    public static abstract class SyncResult {
        private SyncResult() {

        }

        public static final class Success extends SyncResult {
            public static final FullSyncWaiter.SyncResult.Success instance = new FullSyncWaiter.SyncResult.Success();

            private Success() {
            }
        }

        public static final class Failure extends SyncResult {
            public static final FullSyncWaiter.SyncResult.Failure instance = new FullSyncWaiter.SyncResult.Failure();

            private Failure() {
            }
        }

        public static final class ErrorCode extends SyncResult {
            private final int code;

            public ErrorCode(int code) {
                this.code = code;
            }
        }

        public static final class Cancelled extends SyncResult {
            public static final FullSyncWaiter.SyncResult.Cancelled instance = new FullSyncWaiter.SyncResult.Cancelled();

            private Cancelled() {
            }
        }

        public static final class Skipped extends SyncResult {
            public static final FullSyncWaiter.SyncResult.Skipped instance = new FullSyncWaiter.SyncResult.Skipped();

            private Skipped() {
            }
        }

    }

    /**
     * The isListening guard turns a second call, such as a cancellation after the result already
     * arrived, into a no-op.
     */
    private final void removeReceiver(SyncCallbackResultReceiver receiver) {
        if (isListening) {
            syncServiceHelper.removeListener(receiver);
            this.isListening = false;
        }
    }

    public final Object awaitFullSync(Continuation<? super FullSyncWaiter.SyncResult> continuation) {
        // initCancellability ties the continuation to the caller's job, so cancelling the caller
        // reaches the handler registered through invokeOnCancellation below.
        final CancellableContinuationImpl cont2 = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cont2.initCancellability();


        final SyncCallbackResultReceiver receiver = new SyncCallbackResultReceiver() {
            public void onServiceCallback(int resultCode, Bundle resultData) {
                if (resultData != null) {
                    // Only full-sync callbacks count. getInt returns 0 when the code is missing,
                    // so such a callback matches only if the random code happened to be 0.
                    if (Intrinsics.areEqual(resultData.getString("bundle_action"), "action_full_sync")) {
                        int callbackRequestCode = resultData.getInt("before_new_crypto_sync_request_code");
                        if (FullSyncWaiter.getRequestCode(FullSyncWaiter.this) == callbackRequestCode) {
                            // The receiver is removed before resuming so a later callback cannot
                            // resume the continuation a second time.
                            FullSyncWaiter.unregisterReceiver(FullSyncWaiter.this, this);

                            // 200 or 201 give Success, -1 gives Failure, -100 gives Cancelled, and
                            // any other code gives ErrorCode; for example, 500 resumes with
                            // ErrorCode(500).
                            if (200 <= resultCode && resultCode <= 201) {
                                cont2.resumeWith(FullSyncWaiter.SyncResult.Success.instance);
                            } else if (resultCode == -1) {
                                cont2.resumeWith(FullSyncWaiter.SyncResult.Failure.instance);
                            } else if (resultCode == -100) {
                                cont2.resumeWith(FullSyncWaiter.SyncResult.Cancelled.instance);
                            } else {
                                cont2.resumeWith(new FullSyncWaiter.SyncResult.ErrorCode(resultCode));
                            }
                        }
                    }
                }

            }
        };

        // Listening starts before the request so a fast reply is not missed, and the code is drawn
        // before startSyncBeforeNewCrypto so the reply carries it.
        syncServiceHelper.addListener(receiver);
        this.isListening = true;
        this.requestCode = Random.Default.nextInt();

        boolean requestSent = syncServiceHelper.startSyncBeforeNewCrypto("before_new_crypto_sync_request_code", requestCode);
        if (requestSent) {
            // Stops listening for the sync result once the waiting coroutine is cancelled
            final class CancelHandler extends Lambda implements Function1 {
                CancelHandler() {
                    super(1);
                }

                @Override
                public Object invoke(Object cause) {
                    unregisterReceiver(FullSyncWaiter.this, receiver);
                    return Unit.INSTANCE;
                }
            }
            cont2.invokeOnCancellation(new CancelHandler());
        } else {
            // If the helper does not send the request, no callback will come, so the receiver is
            // removed and the caller resumes at once with Skipped.
            unregisterReceiver(FullSyncWaiter.this, receiver);
            cont2.resumeWith(SyncResult.Skipped.instance);
        }

        // getResult returns COROUTINE_SUSPENDED while no result has arrived, telling the coroutine
        // machinery to wait; on the Skipped path the value is already set and is returned
        // directly.
        Object result = cont2.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    /**
     * Static accessors that let the nested receiver and cancel handler reach private state.
     */
    public static final SyncServiceHelper getSyncServiceHelper(FullSyncWaiter $this) {
        return $this.syncServiceHelper;
    }

    public static final int getRequestCode(FullSyncWaiter $this) {
        return $this.requestCode;
    }

    public static final void unregisterReceiver(FullSyncWaiter $this, SyncCallbackResultReceiver receiver) {
        $this.removeReceiver(receiver);
    }

    public static final void setListening(FullSyncWaiter $this, boolean isListening) {
        $this.isListening = isListening;
    }

    public static final void setRequestCode(FullSyncWaiter $this, int requestCode) {
        $this.requestCode = requestCode;
    }

}
