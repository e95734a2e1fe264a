package com.valratia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void registrantAttachesTheAppsPlugin() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(engine);
        assertEquals(1, engine.getPlugins().added.size());
        assertTrue(engine.getPlugins().added.get(0) instanceof EmptyEnginePlugin);
    }

    @Test
    public void appLoggerGivesStackTraces() {
        AppLogger.logError("tag", "message");
        assertTrue(AppLogger.getStackTraceString(new IllegalStateException("boom")).contains("IllegalStateException: boom"));
    }
}
