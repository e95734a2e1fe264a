// Stand-in for Kotlin's Result, under the minified name the app uses (served by no registry under
// this name): a success is the value itself, a failure a Failure holding the exception.
package f9;

public final class m_2 {

    public static final class a_2 {
    }

    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    // the companion
    public static final a_2 b = new a_2();

    // success: the value is its own result
    public static Object b(Object value) {
        return value;
    }
}
