// Stand-in for constraint-layout's solver guideline (served only as an AAR).
package androidx.constraintlayout.core.widgets;

/**
 * Holds no orientation or guide position, unlike the library's.
 */
public class Guideline extends ConstraintWidget {
}
