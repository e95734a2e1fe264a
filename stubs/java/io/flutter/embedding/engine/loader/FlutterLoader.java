// Stand-in for Flutter's FlutterLoader (served by no registry): it keeps the JNI and the executor
// it is given; nothing else of it is called.
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

public class FlutterLoader {

    public final FlutterJNI flutterJNI;
    public final ExecutorService executorService;

    public FlutterLoader(FlutterJNI flutterJNI, ExecutorService executorService) {
        this.flutterJNI = flutterJNI;
        this.executorService = executorService;
    }
}
