/*
 * Adds one plugin, an app.engine.EmptyEnginePlugin, to the engine it is given.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.engine.EmptyEnginePlugin());
    }
}
