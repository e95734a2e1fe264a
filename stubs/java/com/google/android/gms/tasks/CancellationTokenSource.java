// Stand-in for Play services' CancellationTokenSource (served only as an AAR): it records that
// cancellation was requested.
package com.google.android.gms.tasks;

public class CancellationTokenSource {

    public volatile boolean cancellationRequested;

    public void cancel() {
        cancellationRequested = true;
    }
}
