// Stand-in for the constraint-layout solver's widget run, under the minified name the app uses
// (served only as an AAR): its dimension node, resolved or not.
package app.constraint;

public class p_2 {

    public static class a_2 {
        public boolean j;
    }

    public final a_2 e = new a_2();
}
