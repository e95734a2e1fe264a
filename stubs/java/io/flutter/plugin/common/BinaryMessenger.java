// Stand-in for Flutter's BinaryMessenger (served by no registry): the messenger between the
// platform's channels and the Dart side, carrying calls as objects rather than encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, String method, Object arguments);
}
