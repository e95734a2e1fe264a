// Stand-in for constraint-layout's solver widget run (served only as an AAR): its dimension node,
// resolved or not.
package androidx.constraintlayout.core.widgets.analyzer;

/**
 * Concrete here, unlike the library's abstract WidgetRun.
 */
public class WidgetRun {

    public final DimensionDependency mDimension = new DimensionDependency();
}
