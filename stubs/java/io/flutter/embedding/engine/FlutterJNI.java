// Stand-in for the Flutter embedding's FlutterJNI (served by no registry): the engine's native
// interface, of which nothing is called here.
package io.flutter.embedding.engine;

public class FlutterJNI {

    public static class Factory {
        public FlutterJNI provideFlutterJNI() {
            return new FlutterJNI();
        }
    }
}
