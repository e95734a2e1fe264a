// Stand-in for androidx.core's ServiceCompat, under the minified name the app uses (served only
// as an AAR).
package h0;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

public final class t_2 {

    // startForeground: the type is used from Android 10 on; -1 means the manifest's types.
    public static void a(Service service, int id, Notification notification, int foregroundServiceType) {
        if (Build.VERSION.SDK_INT >= 29) {
            service.startForeground(id, notification, foregroundServiceType);
        } else {
            service.startForeground(id, notification);
        }
    }
}
