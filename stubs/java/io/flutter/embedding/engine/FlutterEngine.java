// Stand-in for the Flutter embedding's FlutterEngine (served by no registry): it holds the Dart
// side's messenger and the registered plugins; there is no Dart VM.
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterEngine {

    public final Context context;
    public final DartExecutor dartExecutor = new DartExecutor();
    public final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
        this.context = context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /**
     * The engine's plugin registry: adding a plugin attaches it to the engine.
     */
    public final class Plugins {
        public final List<FlutterPlugin> added = new ArrayList<>();

        public void add(FlutterPlugin plugin) {
            added.add(plugin);
            // Binds the engine's own context, an activity under FlutterActivity; Flutter binds the
            // application context.
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, dartExecutor));
        }
    }
}
