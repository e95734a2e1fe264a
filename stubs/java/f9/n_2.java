// Stand-in for Kotlin's createFailure, under the minified name the app uses (served by no
// registry under this name).
package f9;

public final class n_2 {

    public static Object a(Throwable exception) {
        return new m_2.Failure(exception);
    }
}
