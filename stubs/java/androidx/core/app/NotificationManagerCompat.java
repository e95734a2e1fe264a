// Stand-in for androidx.core's NotificationManagerCompat (served only as an AAR), over the
// platform's NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat {

    public final NotificationManager manager;

    /**
     * Public here; the library's constructor is private, leaving from() as the only way in.
     */
    public NotificationManagerCompat(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public void cancel(int id) {
        manager.cancel(id);
    }
}
