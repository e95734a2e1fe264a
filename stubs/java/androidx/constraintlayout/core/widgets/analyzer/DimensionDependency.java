// Stand-in for constraint-layout's solver dimension node (served only as an AAR).
package androidx.constraintlayout.core.widgets.analyzer;

/**
 * Only resolved here; the library's node also holds a value.
 */
public class DimensionDependency {

    public boolean resolved;
}
