// Stand-in for Flutter's FlutterPlugin and its FlutterPluginBinding, under the minified names
// the app uses (served by no registry).
package z6;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface a_2 {

    void onAttachedToEngine(b_2 binding);

    void onDetachedFromEngine(b_2 binding);

    final class b_2 {
        public final Context applicationContext;
        public final BinaryMessenger binaryMessenger;

        public b_2(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
        }
    }
}
