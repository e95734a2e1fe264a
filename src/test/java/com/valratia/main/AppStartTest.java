/*
 * Checks the application's start-up work under Robolectric. The manifest must name App as the
 * application and set its channel id. onCreate must install a crash handler in front of the
 * previous default handler. Plugin registration must attach the app's single plugin, and AppLogger
 * must format stack traces.
 */
package com.valratia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import app.engine.EmptyEnginePlugin;
import app.flutter.AppLogger;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appFromManifestReadsChannelId() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals("official", App.channelId);
    }

    @Test
    public void crashHandlerSwallowsPlayServicesErrorsAndRecordsTheRest() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // This recording handler is the one App's handler should wrap, so anything passed on lands
        // in passedOn.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            // Called after the recorder is set, so the handler that onCreate installs wraps it.
            RuntimeEnvironment.getApplication().onCreate();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            RuntimeException gms = new RuntimeException("Failed to bind to com.google.android.gms.common.service");
            RuntimeException other = new IllegalStateException("boom");
            // A Play services bind failure is dropped: it is neither recorded nor passed on.
            handler.uncaughtException(Thread.currentThread(), gms);
            handler.uncaughtException(Thread.currentThread(), other);
            // An exception with no message must not trip the message check and is passed on like
            // any other, which makes two in all.
            handler.uncaughtException(Thread.currentThread(), new NullPointerException());
            assertEquals(2, passedOn.size());
            assertEquals(other, passedOn.get(0));
            assertTrue(FirebaseCrashlytics.getInstance().recorded.contains(other));
            assertFalse(FirebaseCrashlytics.getInstance().recorded.contains(gms));
        } finally {
            // Puts back the handler the test began with, so later tests see no recorder.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void registrantAttachesTheAppsPlugin() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(engine);
        assertEquals(1, engine.getPlugins().added.size());
        assertTrue(engine.getPlugins().added.get(0) instanceof EmptyEnginePlugin);
    }

    @Test
    public void appLoggerGivesStackTraces() {
        // Logging must not throw under Robolectric.
        AppLogger.logError("tag", "message");
        assertTrue(AppLogger.getStackTraceString(new IllegalStateException("boom")).contains("IllegalStateException: boom"));
    }
}
