/*
 * Lets a Kotlin coroutine wait for a Play services Task. When the task has already finished, its
 * result, exception or cancellation is handed back at once. Otherwise a cancellable continuation
 * is resumed by a completion listener, and the call may return COROUTINE_SUSPENDED. An optional
 * CancellationTokenSource is cancelled when the waiting coroutine is cancelled.
 */
package tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.tasks.DirectExecutor;

public abstract class TaskAwaiter {
    public static final Object awaitTask(
            Task task,
            Continuation completion) {
        // Passes no token source, so cancelling the waiting coroutine cancels nothing on the
        // task's side.
        return awaitTaskWithCancellation(task, null, completion);
    }

    public static final Object awaitTaskWithCancellation(
            Task task,
            CancellationTokenSource source,
            Continuation completion) {
        if (!task.isComplete()) {
            CancellableContinuationImpl cancellableContinuation =
                    new CancellableContinuationImpl(IntrinsicsKt.intercepted(completion), 1);

            // Ties the continuation to the caller's Job, so cancelling the coroutine also cancels
            // this wait.
            cancellableContinuation.initCancellability();

            // DirectExecutor runs the listener on whichever thread completes the task, with no
            // extra dispatch.
            task.addOnCompleteListener(DirectExecutor.INSTANCE, task1 -> {
                Exception exception = task1.getException();
                if (exception == null) {
                    if (task1.isCanceled()) {
                        // A cancelled task with no exception cancels the continuation, so the
                        // caller sees a CancellationException.
                        cancellableContinuation.cancel(null);
                    } else {
                        // A successful Result is the value itself.
                        cancellableContinuation.resumeWith(task1.getResult());
                    }
                } else {
                    cancellableContinuation.resumeWith(ResultKt.createFailure(exception));
                }
            });
            // Only when a source is given does cancelling the coroutine reach the task's side, by
            // cancelling that source.
            if (source != null) {
                cancellableContinuation.invokeOnCancellation(new Function1() {
                    public final void cancelSource(Throwable cause) {
                        source.cancel();
                    }

                    @Override
                    public Object invoke(Object arg) {
                        cancelSource((Throwable) arg);
                        return Unit.INSTANCE;
                    }
                });
            }
            // Yields the value at once if the listener has already resumed the continuation, and
            // otherwise the suspension marker.
            Object result = cancellableContinuation.getResult();
            // Only when the call suspends is the debug probe given the completion.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                DebugProbesKt.probeCoroutineSuspended(completion);
            }
            return result;
        }

        // The exception is checked before the cancelled flag, in the same order the listener uses.
        Exception exception = task.getException();
        if (exception != null) {
            // Rethrows the task's exception unchanged, even when it is checked; the throw keyword
            // only satisfies the compiler, because sneakyThrow never returns.
            throw sneakyThrow(exception);
        }
        if (task.isCanceled()) {
            throw new CancellationException("Task " + task + " was cancelled normally.");
        }
        return task.getResult();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
