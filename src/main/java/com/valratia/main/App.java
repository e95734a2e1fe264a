/*
 * Sets up process-wide state at startup. It stores the application context and a channel id from
 * ChannelIdProvider in static fields that other classes read, then initialises Firebase, then
 * wraps the default uncaught-exception handler. The wrapper asks isIgnorable whether a throwable's
 * message mentions google.android.gms. If it does not, the throwable is recorded with Crashlytics
 * and handed to the previous handler, or the process exits with status 2 when there was no
 * previous handler.
 */
package com.valratia.main;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import channel.ChannelIdProvider;

public class App extends Application {

    public static String channelId;
    public static Context appContext;

    public static boolean isIgnoredException(App app, Throwable e)
    {
        return app.isIgnorable(e);
    }

    public final boolean isIgnorable(Throwable e) {
        if (isGmsError(e)) {
            return true;
        }
        return false;
    }

    public final boolean isGmsError(Throwable e) {
        // The null check comes first because contains would throw on a null message, so a
        // throwable with no message is never ignorable.
        return e.getMessage() != null &&
                e.getMessage().contains("google.android.gms");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        channelId = ChannelIdProvider.getChannelId(appContext);

        // Firebase is set up before the handler is replaced, so the handler's Crashlytics call has
        // an initialised app to report to.
        FirebaseApp.initializeApp(this);
        // Google Play services crashes are swallowed; everything else is reported and passed on
        final Thread.UncaughtExceptionHandler oldHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // For an ignorable throwable the handler does nothing: it neither records the
                // throwable nor passes it to the previous handler.
                if (!App.isIgnoredException(App.this, e)) {
                    FirebaseCrashlytics.getInstance().recordException(e);

                    if (oldHandler != null) {
                        oldHandler.uncaughtException(thread, e);
                    } else {
                        System.exit(2);
                    }
                }
            }
        });
    }
}
