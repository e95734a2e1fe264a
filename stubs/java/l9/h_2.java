// Stand-in for Kotlin's debug probe for a suspension, under the minified name the app uses
// (served by no registry under this name): there is no debugger to tell.
package l9;

public final class h_2 {

    public static void c(j9.e_2 frame) {
    }
}
