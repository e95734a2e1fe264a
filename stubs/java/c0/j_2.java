// Stand-in for the constraint-layout solver's optimiser flags, under the minified name the app
// uses (served only as an AAR).
package c0;

public final class j_2 {

    // Whether every bit of flag is set in level.
    public static boolean b(int level, int flag) {
        return (level & flag) == flag;
    }
}
