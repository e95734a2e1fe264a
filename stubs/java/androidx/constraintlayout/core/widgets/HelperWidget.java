// Stand-in for constraint-layout's solver helper widget (served only as an AAR).
package androidx.constraintlayout.core.widgets;

/**
 * Holds no referenced widgets, unlike the library's.
 */
public class HelperWidget extends ConstraintWidget {
}
