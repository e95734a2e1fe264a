// Stand-in for Play services' Task (served only as an AAR): completed once through a
// TaskCompletionSource; success listeners run on the main thread, complete listeners on the
// executor they come with.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<T> {

    public boolean complete;
    public boolean canceled;
    public T result;
    public Exception exception;
    public final List<Runnable> onComplete = new ArrayList<>();

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /**
     * Throws IllegalStateException before completion, and a RuntimeExecutionException wrapper
     * when the task failed.
     */
    public synchronized T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (canceled) {
            // Play services throws CancellationException for a canceled task; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Task is cancelled");
        }
        if (exception != null) {
            // A plain RuntimeException, where Play services throws its RuntimeExecutionException
            // subclass.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        whenComplete(() -> {
            if (!canceled && exception == null) {
                main.post(() -> listener.onSuccess(result));
            }
        });
        return this;
    }

    public Task<T> addOnCompleteListener(Executor executor, OnCompleteListener<T> listener) {
        whenComplete(() -> executor.execute(() -> listener.onComplete(this)));
        return this;
    }

    public void whenComplete(Runnable action) {
        synchronized (this) {
            if (!complete) {
                onComplete.add(action);
                return;
            }
        }
        action.run();
    }

    /**
     * Completes the task once; false when it was already complete.
     */
    public boolean finish(T result, Exception exception, boolean canceled) {
        List<Runnable> actions;
        synchronized (this) {
            if (complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            actions = new ArrayList<>(onComplete);
            onComplete.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
        return true;
    }
}
