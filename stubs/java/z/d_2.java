// Stand-in for the constraint-layout solver's linear system, under the minified name the app uses
// (served only as an AAR): its debug flag.
package z;

public final class d_2 {
    public static boolean r = false;
}
