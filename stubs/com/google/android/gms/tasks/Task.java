// Stands in for Google Play services' Task (com.google.android.gms.tasks): a result, finished at once or later through a
// TaskCompletionSource, delivered to listeners on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private TResult result;
    private Exception exception;
    private boolean complete;
    private final List<Runnable> pending = new ArrayList<>();

    Task() {
    }

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        this.complete = true;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    synchronized void complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        this.complete = true;
        for (Runnable listener : pending) {
            post(listener);
        }
        pending.clear();
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    /** The result, or the failure as the type asked for when it is one. */
    public <X extends Throwable> TResult getResult(Class<X> type) throws X {
        Exception failure = getException();
        if (type.isInstance(failure)) {
            throw type.cast(failure);
        }
        return getResult();
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return whenComplete(() -> {
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (getException() == null) {
                listener.onSuccess(getResult());
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (getException() != null) {
                listener.onFailure(getException());
            }
        });
    }

    private synchronized Task<TResult> whenComplete(Runnable listener) {
        if (complete) {
            post(listener);
        } else {
            pending.add(listener);
        }
        return this;
    }

    private static void post(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(listener);
    }

    public static final class RuntimeExecutionException extends RuntimeException {
        public RuntimeExecutionException(Throwable cause) {
            super(cause);
        }
    }
}
