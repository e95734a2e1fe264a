/*
 * Tests how TaskAwaiter hands a Play services Task to a Kotlin suspending caller. A task that is
 * already complete answers at once: its value is returned, or its exception or a
 * CancellationException is thrown, and the continuation is never resumed. A pending task makes the
 * call return the COROUTINE_SUSPENDED marker. Its later result, failure or cancellation then
 * reaches the caller through the shared continuation, whose resumeWith calls are collected in
 * order in resumed.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// kotlinx.coroutines loads android.os.Build: outside Robolectric's sandbox that fails, and breaks the
// Robolectric tests run after it in the same JVM.
@RunWith(RobolectricTestRunner.class)
public class TaskAwaiterTest {

    /**
     * JUnit builds a new test object for each test method, so every test starts with an empty
     * list.
     */
    final List<Object> resumed = new ArrayList<>();
    /**
     * Stands in for the suspended caller and only records what it is resumed with.
     */
    final Continuation<Object> completion = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            resumed.add(result);
        }
    };

    @Test
    public void finishedTasksAnswerAtOnce() {
        TaskCompletionSource<String> done = new TaskCompletionSource<>();
        done.setResult("ok");
        assertEquals("ok", TaskAwaiter.awaitTask(done.getTask(), completion));

        TaskCompletionSource<String> failed = new TaskCompletionSource<>();
        IOException cause = new IOException("boom");
        failed.setException(cause);
        // assertSame proves that the task's own exception is rethrown, not a wrapper around it.
        assertSame(cause, assertThrows(IOException.class, () -> TaskAwaiter.awaitTask(failed.getTask(), completion)));

        TaskCompletionSource<String> cancelled = new TaskCompletionSource<>();
        cancelled.trySetCanceled();
        assertThrows(CancellationException.class, () -> TaskAwaiter.awaitTask(cancelled.getTask(), completion));
        assertTrue(resumed.isEmpty());
    }

    @Test
    public void laterCompletionResumesTheCaller() {
        TaskCompletionSource<String> later = new TaskCompletionSource<>();
        // The marker means the caller suspended; the setResult below is what resumes it.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), TaskAwaiter.awaitTask(later.getTask(), completion));
        later.setResult("late");

        TaskCompletionSource<String> failsLater = new TaskCompletionSource<>();
        TaskAwaiter.awaitTask(failsLater.getTask(), completion);
        IOException cause = new IOException("late boom");
        failsLater.setException(cause);

        assertEquals("late", resumed.get(0));
        // Kotlin passes a success to resumeWith as the bare value and a failure as Result.Failure,
        // hence the cast and the exception field.
        assertSame(cause, ((Result.Failure) resumed.get(1)).exception);
    }

    @Test
    public void laterCancellationCancelsTheTokenSource() {
        TaskCompletionSource<String> later = new TaskCompletionSource<>();
        CancellationTokenSource source = new CancellationTokenSource();
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), TaskAwaiter.awaitTaskWithCancellation(later.getTask(), source, completion));
        later.trySetCanceled();
        // Cancelling the task is passed on to the token source, and the caller is resumed with a
        // failure.
        assertTrue(source.cancellationRequested);
        assertTrue(((Result.Failure) resumed.get(0)).exception instanceof CancellationException);
    }
}
