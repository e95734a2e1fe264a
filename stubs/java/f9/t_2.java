// Stand-in for Kotlin's Unit, under the minified name the app uses (served by no registry under
// this name).
package f9;

public final class t_2 {
    public static final t_2 a = new t_2();
}
