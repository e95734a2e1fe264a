// Stand-in for androidx's LocalBroadcastManager (served only as an AAR): broadcasts within the
// process, delivered on the main thread to the receivers whose filter has the intent's action.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalBroadcastManager {

    public static LocalBroadcastManager instance;

    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final List<Object[]> receivers = new CopyOnWriteArrayList<>();

    public LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Replaced when the application context changes; the library's keeps its first instance.
        if (instance == null || instance.appContext != app) {
            instance = new LocalBroadcastManager(app);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[]{receiver, filter});
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.removeIf(entry -> entry[0] == receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        boolean any = false;
        for (Object[] entry : receivers) {
            // Matches the action only; the library's uses the full IntentFilter match, so data and
            // categories count there too.
            if (((IntentFilter) entry[1]).hasAction(intent.getAction())) {
                BroadcastReceiver receiver = (BroadcastReceiver) entry[0];
                mainHandler.post(() -> receiver.onReceive(appContext, intent));
                any = true;
            }
        }
        return any;
    }
}
