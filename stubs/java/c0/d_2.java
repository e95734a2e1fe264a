// Stand-in for the constraint-layout solver's anchor (ConstraintAnchor), under the minified name
// the app uses (served only as an AAR).
package c0;

public class d_2 {

    public enum b_2 {
        NONE, LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER, CENTER_X, CENTER_Y
    }

    public final b_2 type;
    public int margin;

    public d_2(b_2 type) {
        this.type = type;
    }

    public int e() {
        return margin;
    }
}
