// Stand-in for WorkManager's Worker (served only as an AAR).
package androidx.work;

import android.content.Context;

public abstract class Worker {

    /**
     * Only success here; the library's Result also has failure and retry.
     */
    public static final class Result {
        public static final Result SUCCESS = new Result();

        public static Result success() {
            return SUCCESS;
        }
    }

    public final Context context;
    public final WorkerParameters params;

    public Worker(Context context, WorkerParameters params) {
        this.context = context;
        this.params = params;
    }

    public abstract Result doWork();
}
