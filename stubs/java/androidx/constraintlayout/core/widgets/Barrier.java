// Stand-in for constraint-layout's solver barrier (served only as an AAR).
package androidx.constraintlayout.core.widgets;

/**
 * Holds no barrier type or margin, unlike the library's Barrier.
 */
public class Barrier extends HelperWidget {
}
