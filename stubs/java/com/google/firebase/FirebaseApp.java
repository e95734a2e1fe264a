// Stand-in for Firebase's FirebaseApp (served only as an AAR): it keeps the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static FirebaseApp instance;

    public final Context applicationContext;

    public FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        // Each call replaces it; Firebase keeps the first.
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }
}
