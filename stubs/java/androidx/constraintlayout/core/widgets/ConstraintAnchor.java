// Stand-in for constraint-layout's solver anchor (served only as an AAR).
package androidx.constraintlayout.core.widgets;

public class ConstraintAnchor {

    public enum Type {
        NONE, LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER, CENTER_X, CENTER_Y
    }

    public final Type type;
    public int margin;

    public ConstraintAnchor(Type type) {
        this.type = type;
    }

    /**
     * Ignores visibility, which the library's getMargin checks.
     */
    public int getMargin() {
        return margin;
    }
}
