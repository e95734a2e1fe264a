package tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;

import da.l_2;
import da.n_2;

import f9.m_2;
import f9.t_2;

import j9.e_2;

import java.util.concurrent.CancellationException;

import k9.c_2;

import l9.h_2;

import app.tasks.a_2;

public abstract class TaskAwaiter {
    public static final Object awaitTask(
            Task task,
            e_2 completion) {
        // With no token source, nothing is cancelled when the wait is abandoned.
        return awaitTaskWithCancellation(task, null, completion);
    }

    public static final Object awaitTaskWithCancellation(
            Task task,
            CancellationTokenSource source,
            e_2 completion) {
        // Already-finished tasks are answered synchronously without registering a listener.
        if (!task.isComplete()) {
            n_2 cancellableContinuation = new n_2(k9.b_2.c(completion), 1);

            l_2 resumable = cancellableContinuation;
            cancellableContinuation.E();

            task.addOnCompleteListener(a_2.a, task1 -> {
                Exception exception = task1.getException();
                // The exception is checked before isCanceled, so a failed task always reports its
                // exception.
                if (exception == null) {
                    if (task1.isCanceled()) {
                        l_2.a_2.a(resumable, null, 1, null);
                    } else {
                        e_2 continuation = resumable;
                        m_2.a_2 companion = m_2.b;
                        Object result = task1.getResult();
                        continuation.resumeWith(m_2.b(result));
                    }
                } else {
                    e_2 continuation = resumable;
                    m_2.a_2 companion = m_2.b;
                    Object value = f9.n_2.a(exception);
                    continuation.resumeWith(m_2.b(value));
                }
            });
            // The handler ignores its Throwable and only cancels the token source.
            if (source != null) {
                cancellableContinuation.n(new s9.l_2() {
                    public final void cancelSource(Throwable cause) {
                        source.cancel();
                    }

                    @Override
                    public Object invoke(Object arg) {
                        cancelSource((Throwable) arg);
                        return t_2.a;
                    }
                });
            }
            Object result = cancellableContinuation.y();
            // Only when the call suspends is h_2.c given the completion.
            if (result == c_2.e()) {
                h_2.c(completion);
            }
            return result;
        }

        // Same order as the listener: exception first, then cancellation, then result.
        Exception exception = task.getException();
        if (exception != null) {
            // The Task exception is rethrown unwrapped, even when it is checked.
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
        // Never returns; the RuntimeException return type lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
