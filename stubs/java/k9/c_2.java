// Stand-in for Kotlin's COROUTINE_SUSPENDED marker, under the minified name the app uses (served
// by no registry under this name).
package k9;

public final class c_2 {

    public static final Object COROUTINE_SUSPENDED = new Object();

    public static Object e() {
        return COROUTINE_SUSPENDED;
    }
}
