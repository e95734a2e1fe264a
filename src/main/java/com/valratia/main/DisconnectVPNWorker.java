/*
 * A WorkManager job that stops the native side and then the VPN service; MainActivity.onVpnCreate
 * enqueues it with remainingSeconds as the delay under workTag, which onVpnDisConnect uses to
 * cancel it.
 */
package com.valratia.main;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

// Stops the VPN once the scheduled delay has elapsed.
public class DisconnectVPNWorker extends Worker {

    public DisconnectVPNWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static String workTag = "WORKER_REQUEST_TAG";
    public static int remainingSeconds = 0;

    @NonNull
    @Override
    public Result doWork() {
        try {
            NativeCall.JNIStop();
            SwooshVpnService.stopVpn();
        } catch (Exception ignored) {}
        // Any failure while stopping is dropped and success is still returned, so WorkManager does
        // not retry the job.
        return Result.success();
    }
}
