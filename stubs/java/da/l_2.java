// Stand-in for kotlinx.coroutines' CancellableContinuation, under the minified name the app uses
// (served by no registry under this name).
package da;

public interface l_2 extends j9.e_2 {

    // cancel: false when the continuation had already completed
    boolean cancel(Throwable cause);

    final class a_2 {
        // cancel with its default arguments
        public static boolean a(l_2 continuation, Throwable cause, int mask, Object marker) {
            return continuation.cancel(cause);
        }
    }
}
