// Stand-in for a minified helper that makes a NotificationChannel, under the name the app uses
// (served only as an AAR).
package com.google.android.gms.common;

import android.app.NotificationChannel;

public final class e_2 {

    public static NotificationChannel a(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
