// Stand-in for Play's in-app updates AppUpdateManager (served only as an AAR). The store stand-in
// has no update for the app unless a test's own call to setUpdateAvailability makes one
// available; the update flow is the store's update screen, started for a result.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateManager {

    public static final String ACTION_UPDATE = "com.google.android.play.core.appupdate.UPDATE";

    public static volatile int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;

    public final Context context;
    /**
     * Nothing here ever calls these listeners; Play reports each install state change to them.
     */
    public final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    public AppUpdateManager(Context context) {
        this.context = context;
    }

    public static void setUpdateAvailability(int availability) {
        updateAvailability = availability;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        TaskCompletionSource<AppUpdateInfo> source = new TaskCompletionSource<>();
        // Completes at once with installStatus 0, whatever the install's real state.
        source.setResult(new AppUpdateInfo(updateAvailability, 0));
        return source.getTask();
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the update screen when the info allows the options' type; false otherwise.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, Activity activity, AppUpdateOptions options,
                                            int requestCode) throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(options.appUpdateType())) {
            return false;
        }
        activity.startActivityForResult(new Intent(ACTION_UPDATE).setPackage(context.getPackageName()), requestCode);
        return true;
    }
}
