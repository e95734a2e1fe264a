// Stand-in for constraint-layout's solver container (served only as an AAR): children,
// optimisation level and measurer; layout() places nothing new, and the direct-measure calls
// answer false.
package androidx.constraintlayout.core.widgets;

import java.util.ArrayList;

import app.constraint.ConstraintPass;

public class ConstraintWidgetContainer extends ConstraintWidget {

    public final ArrayList<ConstraintWidget> mChildren = new ArrayList<>();
    public int optimizationLevel;
    public int pass;
    public int layouts;
    public ConstraintPass.Measurer measurer;

    public boolean optimizeFor(int feature) { return Optimizer.enabled(optimizationLevel, feature); }
    public ConstraintPass.Measurer getMeasurer() { return measurer; }
    public int getOptimizationLevel() { return optimizationLevel; }
    public void setOptimizationLevel(int level) { optimizationLevel = level; }
    public void setPass(int pass) { this.pass = pass; }
    public void layout() { layouts++; }
    /**
     * Empty; the library's marks its dependency graph for rebuilding.
     */
    public void invalidateGraph() { }
    public boolean directMeasureSetup(boolean optimizeWrap) { return false; }
    public boolean directMeasure(boolean optimizeWrap) { return false; }
    public boolean directMeasureWithOrientation(boolean optimizeWrap, int orientation) { return false; }
    /**
     * Empty; the library's copies run results into the widgets.
     */
    public void updateFromRuns(boolean updateHorizontal, boolean updateVertical) { }
}
