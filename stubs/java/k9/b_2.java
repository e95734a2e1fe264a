// Stand-in for Kotlin's intercepted(), under the minified name the app uses (served by no
// registry under this name): with no dispatcher, a continuation is its own interception.
package k9;

import j9.e_2;

public final class b_2 {

    public static e_2 c(e_2 continuation) {
        return continuation;
    }
}
