// Stand-in for kotlinx.coroutines' CancellableContinuationImpl, under the minified name the app
// uses (served by no registry under this name). It completes once: a result that comes before y()
// is returned (or thrown) by y(); one that comes after y() has suspended resumes the delegate.
// Cancelling completes it with a CancellationException and runs the cancellation handler.
package da;

import java.util.concurrent.CancellationException;

import f9.m_2;
import j9.e_2;
import k9.c_2;
import s9.l_2;

public class n_2 implements da.l_2 {

    public final e_2 delegate;
    public final int resumeMode;
    public boolean completed;
    public boolean suspended;
    public boolean cancelled;
    public Object result;
    public l_2 cancelHandler;

    public n_2(e_2 delegate, int resumeMode) {
        this.delegate = delegate;
        this.resumeMode = resumeMode;
    }

    // initCancellability: there is no parent job to attach to
    public void E() {
    }

    // invokeOnCancellation
    public void n(l_2 handler) {
        synchronized (this) {
            if (!cancelled) {
                cancelHandler = handler;
                return;
            }
        }
        handler.invoke(((m_2.Failure) result).exception);
    }

    // getResult
    public Object y() {
        synchronized (this) {
            if (!completed) {
                suspended = true;
                return c_2.e();
            }
        }
        if (result instanceof m_2.Failure) {
            throw n_2.<RuntimeException>sneakyThrow(((m_2.Failure) result).exception);
        }
        return result;
    }

    @Override
    public void resumeWith(Object value) {
        synchronized (this) {
            if (completed) {
                return;
            }
            completed = true;
            result = value;
            if (!suspended) {
                return;
            }
        }
        delegate.resumeWith(value);
    }

    @Override
    public boolean cancel(Throwable cause) {
        CancellationException exception = new CancellationException("Continuation " + this + " was cancelled normally");
        if (cause != null) {
            exception.initCause(cause);
        }
        l_2 handler;
        synchronized (this) {
            if (completed) {
                return false;
            }
            cancelled = true;
            handler = cancelHandler;
        }
        if (handler != null) {
            handler.invoke(exception);
        }
        resumeWith(new m_2.Failure(exception));
        return true;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
