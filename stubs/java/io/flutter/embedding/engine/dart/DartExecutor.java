// Stand-in for the Flutter embedding's DartExecutor (served by no registry). It is the Dart
// side: callFromDart carries a call to the channel's handler with a Result that reports the
// reply (a RuntimeException from the handler becomes an "error" reply, as Flutter's channel
// answers it), and each invokeMethod of the app goes to the listener that the Dart side sets.
package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    /**
     * What the Dart side hears: each invokeMethod that the app makes on a channel.
     */
    public interface DartListener {
        void onInvoke(String channel, String method, Object arguments);
    }

    public final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public volatile DartListener listener;

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments) {
        DartListener l = listener;
        if (l != null) {
            l.onInvoke(channel, method, arguments);
        }
    }

    public void setDartListener(DartListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a call from the Dart side; false when no handler is set on that channel.
     */
    public boolean callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            // The result is never called here; Flutter answers a channel with no handler as not
            // implemented.
            return false;
        }
        try {
            // Runs the handler on the calling thread, where Flutter runs it on the platform
            // thread.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
        return true;
    }
}
