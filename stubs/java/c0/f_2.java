// Stand-in for the constraint-layout solver's container (ConstraintWidgetContainer), under the
// minified name the app uses (served only as an AAR): children, optimisation level and measurer;
// o1() (layout) places nothing new, and the direct-measure calls B1, C1 and D1 answer false.
package c0;

import java.util.ArrayList;

import app.constraint.ConstraintPass;

public class f_2 extends e_2 {

    public final ArrayList<e_2> L0 = new ArrayList<>();
    public int optimizationLevel;
    public int pass;
    public int layouts;
    public ConstraintPass.Measurer measurer;

    public boolean O1(int feature) { return j_2.b(optimizationLevel, feature); }
    public ConstraintPass.Measurer E1() { return measurer; }
    public int F1() { return optimizationLevel; }
    public void R1(int level) { optimizationLevel = level; }
    public void S1(int pass) { this.pass = pass; }
    public void o1() { layouts++; }
    public void H1() { }
    public boolean B1(boolean optimizeWrap) { return false; }
    public boolean C1(boolean optimizeWrap) { return false; }
    public boolean D1(boolean optimizeWrap, int orientation) { return false; }
    public void l1(boolean horizontal, boolean vertical) { }
}
