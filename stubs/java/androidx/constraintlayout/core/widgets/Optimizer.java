// Stand-in for constraint-layout's solver optimiser flags (served only as an AAR).
package androidx.constraintlayout.core.widgets;

/**
 * Has no optimisation flag constants, unlike the library's.
 */
public final class Optimizer {

    // Whether every bit of feature is set in optimizationLevel.
    public static boolean enabled(int optimizationLevel, int feature) {
        return (optimizationLevel & feature) == feature;
    }
}
