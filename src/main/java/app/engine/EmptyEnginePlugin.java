/*
 * A Flutter plugin whose engine attach and detach callbacks both do nothing.
 */
package app.engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class EmptyEnginePlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
