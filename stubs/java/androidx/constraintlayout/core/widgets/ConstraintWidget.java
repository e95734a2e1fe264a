// Stand-in for constraint-layout's solver widget (served only as an AAR): plain fields with the
// getters and setters that ConstraintPass calls; no solving.
package androidx.constraintlayout.core.widgets;

import java.util.EnumMap;
import java.util.Map;

import androidx.constraintlayout.core.widgets.analyzer.WidgetRun;

public class ConstraintWidget {

    public static final int GONE = 8;

    public enum DimensionBehaviour {
        FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT
    }

    /** Horizontal and vertical dimension behaviour. */
    public DimensionBehaviour[] behaviour = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    public int left, top, width, height, minWidth, minHeight;
    public int maxWidth = Integer.MAX_VALUE, maxHeight = Integer.MAX_VALUE;
    public int baselineDistance, visibility;
    public boolean hasBaseline, inVirtualLayout, inHorizontalChain, inVerticalChain;
    public final Map<ConstraintAnchor.Type, ConstraintAnchor> anchors = new EnumMap<>(ConstraintAnchor.Type.class);

    public float mDimensionRatio;
    public int[] mResolvedMatchConstraintDefault = {0, 0};
    public int mMatchConstraintDefaultWidth, mMatchConstraintDefaultHeight;
    public WidgetRun mHorizontalRun = new WidgetRun(), mVerticalRun = new WidgetRun();

    public DimensionBehaviour getHorizontalDimensionBehaviour() { return behaviour[0]; }
    public DimensionBehaviour getVerticalDimensionBehaviour() { return behaviour[1]; }
    public DimensionBehaviour getDimensionBehaviour(int orientation) { return behaviour[orientation]; }
    /**
     * Gives the width even for a GONE widget, where the library's getWidth answers 0.
     */
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setWidth(int w) { width = w < minWidth ? minWidth : w; }
    public void setHeight(int h) { height = h < minHeight ? minHeight : h; }
    public void setHasBaseline(boolean b) { hasBaseline = b; }
    public boolean hasBaseline() { return hasBaseline; }
    public void setBaselineDistance(int d) { baselineDistance = d; }
    public int getBaselineDistance() { return baselineDistance; }
    public boolean isInVirtualLayout() { return inVirtualLayout; }
    /**
     * A plain flag here; the library's works this out from the anchors' targets.
     */
    public boolean isInHorizontalChain() { return inHorizontalChain; }
    public boolean isInVerticalChain() { return inVerticalChain; }
    public float getDimensionRatio() { return mDimensionRatio; }
    public int getVisibility() { return visibility; }
    public int getRight() { return left + width; }
    public int getBottom() { return top + height; }
    public int getMinWidth() { return minWidth; }
    public int getMinHeight() { return minHeight; }
    public void setMinWidth(int w) { minWidth = Math.max(w, 0); }
    public void setMinHeight(int h) { minHeight = Math.max(h, 0); }
    public int getMaxWidth() { return maxWidth; }
    public int getMaxHeight() { return maxHeight; }

    public ConstraintAnchor getAnchor(ConstraintAnchor.Type type) {
        // Makes an anchor on first request for any type, NONE included; the library's returns the
        // widget's fixed anchors, and null for NONE.
        return anchors.computeIfAbsent(type, ConstraintAnchor::new);
    }
}
