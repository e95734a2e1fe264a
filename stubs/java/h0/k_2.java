// Stand-in for androidx.core's NotificationCompat and its Builder, under the minified names the
// app uses (served only as an AAR), over the platform's Notification.Builder.
package h0;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class k_2 {

    public static final class e_2 {
        public final Notification.Builder builder;

        public e_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        // setOngoing
        public e_2 r(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        // setSmallIcon
        public e_2 u(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        // setContentText
        public e_2 j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        // setPriority
        @SuppressWarnings("deprecation")
        public e_2 s(int priority) {
            builder.setPriority(priority);
            return this;
        }

        // addAction
        @SuppressWarnings("deprecation")
        public e_2 a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        // build
        public Notification b() {
            return builder.build();
        }
    }
}
