// Stand-in for WorkManager (served only as an AAR): each enqueued request makes its worker and
// runs doWork once its initial delay has passed on the main looper's clock.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WorkManager {

    public static WorkManager instance;

    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Map<Runnable, OneTimeWorkRequest> pending = new ConcurrentHashMap<>();

    public WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new WorkManager(app);
        }
        return instance;
    }

    public void enqueue(OneTimeWorkRequest request) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                pending.remove(this);
                try {
                    request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                            .newInstance(appContext, new WorkerParameters(request.tags))
                            .doWork();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot make " + request.workerClass, e);
                }
            }
        };
        pending.put(run, request);
        // Runs doWork on the main thread once the delay passes; the library's uses a background
        // executor and keeps work across restarts.
        mainHandler.postDelayed(run, request.initialDelayMillis);
    }

    public void cancelAllWorkByTag(String tag) {
        for (Map.Entry<Runnable, OneTimeWorkRequest> entry : pending.entrySet()) {
            if (entry.getValue().tags.contains(tag)) {
                mainHandler.removeCallbacks(entry.getKey());
                pending.remove(entry.getKey());
            }
        }
    }
}
