// Stand-in for the constraint-layout solver's widget (ConstraintWidget), under the minified name
// the app uses (served only as an AAR): plain fields with the getters and setters that
// ConstraintPass calls; no solving.
package c0;

import java.util.EnumMap;
import java.util.Map;

import app.constraint.p_2;

public class e_2 {

    public enum b_2 {
        FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT
    }

    /** Horizontal and vertical dimension behaviour. */
    public b_2[] behaviour = {b_2.FIXED, b_2.FIXED};
    public int left, top, width, height, minWidth, minHeight;
    public int maxWidth = Integer.MAX_VALUE, maxHeight = Integer.MAX_VALUE;
    public int baselineDistance, visibility;
    public boolean hasBaseline, inVirtualLayout, inHorizontalChain, inVerticalChain;
    public final Map<d_2.b_2, d_2> anchors = new EnumMap<>(d_2.b_2.class);

    /** Dimension ratio. */
    public float d0_3;
    /** Resolved match-constraint default of each axis. */
    public int[] y = {0, 0};
    /** Match-constraint default width and height. */
    public int w, x;
    /** Horizontal and vertical widget runs. */
    public p_2 e = new p_2(), f = new p_2();

    public b_2 y() { return behaviour[0]; }
    public b_2 R() { return behaviour[1]; }
    public b_2 s(int orientation) { return behaviour[orientation]; }
    public int U() { return width; }
    public int v() { return height; }
    public void g1(int w) { width = w < minWidth ? minWidth : w; }
    public void I0(int h) { height = h < minHeight ? minHeight : h; }
    public void H0(boolean b) { hasBaseline = b; }
    public boolean X() { return hasBaseline; }
    public void x0(int d) { baselineDistance = d; }
    public int n() { return baselineDistance; }
    public boolean j0() { return inVirtualLayout; }
    public boolean g0() { return inHorizontalChain; }
    public boolean i0() { return inVerticalChain; }
    public float t() { return d0_3; }
    public int T() { return visibility; }
    public int K() { return left + width; }
    public int p() { return top + height; }
    public int G() { return minWidth; }
    public int F() { return minHeight; }
    public void W0(int w) { minWidth = Math.max(w, 0); }
    public void V0(int h) { minHeight = Math.max(h, 0); }
    public int E() { return maxWidth; }
    public int D() { return maxHeight; }

    public d_2 m(d_2.b_2 type) {
        return anchors.computeIfAbsent(type, d_2::new);
    }
}
