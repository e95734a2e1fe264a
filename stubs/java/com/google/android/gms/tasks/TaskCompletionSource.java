// Stand-in for Play services' TaskCompletionSource (served only as an AAR): the producer side of
// a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {

    public final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        if (!task.finish(result, null, false)) {
            // Here and in setException, Play services throws DuplicateTaskCompletionException, an
            // IllegalStateException subclass.
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception exception) {
        if (!task.finish(null, exception, false)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetCanceled() {
        return task.finish(null, null, true);
    }
}
