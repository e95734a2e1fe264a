/*
 * Measures and lays out a constraint container's children by calling back into a Measurer for each
 * widget and driving the container's solver. measureContainer is the entry point. It may first try
 * a direct solve over the widget runs. When that does not cover both axes, it measures the
 * children, collects match-constraint widgets into wrapWidgets and solves once, then re-measures
 * those widgets for up to two more solves while any size or baseline changes. One Measure object
 * is reused for every measurement, so its fields are only meaningful during a single measureWidget
 * call.
 */
package app.constraint;

import android.view.View.MeasureSpec;

import androidx.constraintlayout.core.widgets.Barrier;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.HelperWidget;
import androidx.constraintlayout.core.widgets.Optimizer;
import androidx.constraintlayout.core.widgets.analyzer.WidgetRun;

import java.util.ArrayList;

public class ConstraintPass {

    /**
     * Scratch record exchanged with the Measurer: the four behaviour and dimension fields are
     * inputs filled from the widget, and the fields below them are outputs the Measurer writes
     * back. NONE, FIRST_PASS and SECOND_PASS are the values put into layoutDirection by the
     * callers here.
     */
    public static class Measure {
        /**
         * Has no initialiser, so it starts at 0.
         */
        public static int NONE;
        public static int FIRST_PASS = 1;
        public static int SECOND_PASS = 2;

        public DimensionBehaviour horizontalBehavior;
        public DimensionBehaviour verticalBehavior;
        public int horizontalDimension;
        public int verticalDimension;

        // required outputs
        public int width;
        public int height;
        public boolean hasBaseline;
        public int baseline;
        /**
         * Cleared before each Measurer call; a Measurer that sets it true makes measureWidget
         * return true, which measureContainer treats as needing another solver pass.
         */
        public boolean measured;
        /**
         * Holds the pass flag for the length of one Measurer call and is set back to NONE
         * afterwards.
         */
        public int layoutDirection;
    }


    /**
     * Specifies an interface calling back to the widget system, to get the Measure
     */
    public interface Measurer {
        /**
         * Fills in the measure of the given widget
         *
         * @param widget the target widget
         * @param measure the specified measure
         */
        public void measure(ConstraintWidget widget, Measure measure);
        /**
         * Called after the children have been measured
         */
        public void finish();
    }

    /**
     * Match-constraint widgets gathered by collectMatchConstraints, cleared and refilled on each
     * call and then read by the re-measure loop in measureContainer.
     */
    public final ArrayList<ConstraintWidget> wrapWidgets = new ArrayList<>();
    /**
     * Single shared instance reused by every measureWidget call.
     */
    public Measure measure = new Measure();
    /**
     * The container that runPass solves; the sizes in runPass go to its layout argument instead.
     */
    public ConstraintWidgetContainer container;

    public ConstraintPass(ConstraintWidgetContainer container) {
        this.container = container;
    }

    /**
     * Measure a given widget using a Measurer
     */
    public final boolean measureWidget(Measurer measurer, ConstraintWidget widget,
            int layoutDirection) {
        // Inputs are copied from the widget before the Measurer runs, and measured is cleared so a
        // true left by an earlier widget cannot leak into this result.
        measure.horizontalBehavior = widget.getHorizontalDimensionBehaviour();
        measure.verticalBehavior = widget.getVerticalDimensionBehaviour();
        measure.horizontalDimension = widget.getWidth();
        measure.verticalDimension = widget.getHeight();
        measure.measured = false;
        measure.layoutDirection = layoutDirection;

        boolean horizontalMatchConstraints = measure.horizontalBehavior
                == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean verticalMatchConstraints = measure.verticalBehavior
                == DimensionBehaviour.MATCH_CONSTRAINT;
        // Both axes test the same mDimensionRatio field.
        boolean horizontalDimensionKnown = horizontalMatchConstraints
                && widget.mDimensionRatio > 0;
        boolean verticalDimensionKnown = verticalMatchConstraints
                && widget.mDimensionRatio > 0;

        // a ratio-constrained side in match-constraint mode 4 is measured as fixed
        if (horizontalDimensionKnown && widget.mResolvedMatchConstraintDefault[0] == 4) {
            measure.horizontalBehavior = DimensionBehaviour.FIXED;
        }
        if (verticalDimensionKnown && widget.mResolvedMatchConstraintDefault[1] == 4) {
            measure.verticalBehavior = DimensionBehaviour.FIXED;
        }

        // The Measurer may see behaviours switched to FIXED, but the widget's own behaviours are
        // untouched; only the outputs below are written back.
        measurer.measure(widget, measure);

        // Outputs are copied unconditionally, so a Measurer must fill width, height, hasBaseline
        // and baseline every time; a field it skips still holds the value from the previously
        // measured widget.
        widget.setWidth(measure.width);
        widget.setHeight(measure.height);
        widget.setHasBaseline(measure.hasBaseline);
        widget.setBaselineDistance(measure.baseline);
        measure.layoutDirection = Measure.NONE;

        return measure.measured;

    }

    /**
     * Skips Guideline and Barrier children and those in a virtual layout. Under flag 64 it also
     * skips children whose two runs are both resolved.
     */
    public final void measureChildren(ConstraintWidgetContainer layout) {
        int childCount = layout.mChildren.size();
        // Flags 64 and 1 are both read through optimizeFor, so they follow the container's current
        // optimization level.
        boolean optimiseDimensions = layout.optimizeFor(64);
        Measurer measurer = layout.getMeasurer();
        for (int i = 0; i < childCount; i++) {
            ConstraintWidget child = layout.mChildren.get(i);
            if (child instanceof Guideline || child instanceof Barrier) {
                continue;
            }
            if (child.isInVirtualLayout()) {
                continue;
            }
            if (optimiseDimensions) {
                // both runs already resolved: nothing to measure
                WidgetRun horizontalRun = child.mHorizontalRun;
                if (horizontalRun != null) {
                    WidgetRun verticalRun = child.mVerticalRun;
                    if (verticalRun != null && horizontalRun.mDimension.resolved
                            && verticalRun.mDimension.resolved) {
                        continue;
                    }
                }
            }
            DimensionBehaviour horizontalBehavior = child.getDimensionBehaviour(0);
            DimensionBehaviour verticalBehavior = child.getDimensionBehaviour(1);
            // A child with both axes in match-constraint mode and neither default equal to 1 is
            // left to the solver at every optimization level.
            boolean skip = horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    && child.mMatchConstraintDefaultWidth != 1
                    && verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    && child.mMatchConstraintDefaultHeight != 1;
            // Flag 1 skips more children. Example: horizontal MATCH_CONSTRAINT with default width
            // 0, vertical WRAP_CONTENT, not in a horizontal chain sets skip, so the Measurer is
            // not called; without flag 1 the same child is measured.
            if (!skip && layout.optimizeFor(1)) {
                if (horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        && child.mMatchConstraintDefaultWidth == 0
                        && verticalBehavior != DimensionBehaviour.MATCH_CONSTRAINT
                        && !child.isInHorizontalChain()) {
                    skip = true;
                }
                if (verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        && child.mMatchConstraintDefaultHeight == 0
                        && horizontalBehavior != DimensionBehaviour.MATCH_CONSTRAINT
                        && !child.isInHorizontalChain()) {
                    skip = true;
                }
                // A match-constraint axis with a positive ratio is skipped whatever its default
                // value.
                if ((horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                        || verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT)
                        && (child.mDimensionRatio > 0)) {
                    skip = true;
                }
            }
            if (!skip) {
               // NONE marks a measurement made outside the re-measure passes of measureContainer.
               measureWidget(measurer, child, Measure.NONE);
            }
        }
        // finish runs once after the loop, even when every child was skipped or there are no
        // children.
        measurer.finish();
    }

    /**
     * Width and height are set while the minimum width and height are zeroed. Both are restored
     * before the container solves pass index.
     */
    public final void runPass(ConstraintWidgetContainer layout, String pass, int index, int width,
            int height) {
        // setWidth and setHeight raise a value below the current minimum up to that minimum, so
        // zeroing the minimums first lets a smaller size be stored; the minimums are then put back
        // without resizing.
        int minWidth = layout.getMinWidth();
        int minHeight = layout.getMinHeight();
        layout.setMinWidth(0);
        layout.setMinHeight(0);
        layout.setWidth(width);
        layout.setHeight(height);
        layout.setMinWidth(minWidth);
        layout.setMinHeight(minHeight);
        // The pass index is set before layout(); measureContainer uses 0 for the first solve and 1
        // and 2 for the re-measure solves.
        this.container.setPass(index);
        this.container.layout();
    }

    /**
     * Measures and lays out the given container
     *
     * @param layout the layout to be measured and laid out
     * @param optimizationLevel optimization level to be used while solving
     * @param widthMode the width measure mode
     * @param widthSize the maximum width available
     * @param heightMode the height measure mode
     * @param heightSize the maximum height available
     * @return always 0
     */
    public long measureContainer(ConstraintWidgetContainer layout, int optimizationLevel,
            int paddingX, int paddingY,
            int widthMode, int widthSize,
            int heightMode, int heightSize,
            int lastMeasureWidth, int lastMeasureHeight) {
        Measurer measurer = layout.getMeasurer();
        final int childCount = layout.mChildren.size();
        // Captured on entry, before the direct path may resize the layout, so every solver pass
        // later in this method applies this original size.
        final int rootWidth = layout.getWidth();
        final int rootHeight = layout.getHeight();
        // Flag 128 enables the direct solve for any measure modes; flag 64 enables it only when
        // both modes are EXACTLY.
        boolean optimizeDirect = Optimizer.enabled(optimizationLevel, 128);
        boolean optimize = optimizeDirect
                || Optimizer.enabled(optimizationLevel, 64);
        if (optimize) {
            for (int i = 0; i < childCount; i++) {
                ConstraintWidget widget = layout.mChildren.get(i);
                DimensionBehaviour horizontalBehavior = widget.getHorizontalDimensionBehaviour();
                DimensionBehaviour verticalBehavior = widget.getVerticalDimensionBehaviour();
                boolean horizontalMatchConstraints = horizontalBehavior
                        == DimensionBehaviour.MATCH_CONSTRAINT;
                boolean verticalMatchConstraints = verticalBehavior
                        == DimensionBehaviour.MATCH_CONSTRAINT;
                boolean ratio = horizontalMatchConstraints && verticalMatchConstraints
                        && widget.getDimensionRatio() > 0;
                if ((widget.isInHorizontalChain() && ratio)
                        || (widget.isInVerticalChain() && ratio)) {
                    optimize = false;
                    break;
                }
                // Any child in a chain disables the optimised path for the whole container.
                if (widget.isInHorizontalChain() || widget.isInVerticalChain()) {
                    optimize = false;
                    break;
                }
            }
        }
        int directlyMeasuredAxes = 0;
        boolean performedDirectMeasure = false;
        // Example: flag 64 only, with width EXACTLY and height AT_MOST, gives false and goes
        // straight to the measure passes; flag 128 with the same modes gives true.
        boolean canOptimize = optimize
                & ((widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)
             || optimizeDirect);
        if (canOptimize) {
            // let's try to resize..
            int maximumWidth = Math.min(layout.getMaxWidth(), widthSize);
            int maximumHeight = Math.min(layout.getMaxHeight(), heightSize);
            if (widthMode == MeasureSpec.EXACTLY && layout.getWidth() != maximumWidth) {
                layout.setWidth(maximumWidth);
                layout.invalidateGraph();
            }
            if (heightMode == MeasureSpec.EXACTLY && layout.getHeight() != maximumHeight) {
                layout.setHeight(maximumHeight);
                layout.invalidateGraph();
            }
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                performedDirectMeasure = layout.directMeasureSetup(optimizeDirect);
                // Only 2 skips the measure passes below; with width alone EXACTLY it reaches 1 and
                // the passes still run.
                directlyMeasuredAxes = 2;
            } else {
                // With at most one EXACTLY axis, the general direct measure runs first and each
                // EXACTLY axis is then solved by orientation, 0 horizontal and 1 vertical; solved
                // stays true only if every call succeeds.
                boolean solved = layout.directMeasure(optimizeDirect);
                if (widthMode == MeasureSpec.EXACTLY) {
                    solved &= layout.directMeasureWithOrientation(optimizeDirect, 0);
                    directlyMeasuredAxes++;
                }
                if (heightMode == MeasureSpec.EXACTLY) {
                    solved &= layout.directMeasureWithOrientation(optimizeDirect, 1);
                    directlyMeasuredAxes++;
                }
                performedDirectMeasure = solved;
            }
            // Widget sizes from the runs are copied back only on the EXACTLY axes.
            if (performedDirectMeasure) {
              // set the dimensions of all the widgets
              boolean setHorizontalDimension = widthMode == MeasureSpec.EXACTLY;
              boolean setVerticalDimension = heightMode == MeasureSpec.EXACTLY;
              layout.updateFromRuns(setHorizontalDimension, setVerticalDimension);
            }
        }
        // Reached when the direct path was off or failed, or when it succeeded through the general
        // direct measure instead of the both-EXACTLY setup.
        if (!performedDirectMeasure || directlyMeasuredAxes != 2) {
            int startingOptimizationLevel = layout.getOptimizationLevel();
            if (childCount > 0) {
                measureChildren(layout);
            }
            // Must follow measureChildren; it also calls invalidateGraph() on the layout.
            collectMatchConstraints(layout);
            final int numMatchConstraints = wrapWidgets.size();
            // The first solve uses the size captured on entry, with pass index 0.
            if (childCount > 0) {
                runPass(layout, "First pass",
                        0, rootWidth, rootHeight);
            }
            // Re-measuring applies only to match-constraint widgets; when there are none, the
            // first solve is final.
            if (numMatchConstraints > 0) {
                boolean horizontalWrapContent =
                        layout.getHorizontalDimensionBehaviour() == DimensionBehaviour.WRAP_CONTENT;
                boolean verticalWrapContent =
                        layout.getVerticalDimensionBehaviour() == DimensionBehaviour.WRAP_CONTENT;

                int computedWidth = Math.max(layout.getWidth(), container.getMinWidth());
                int computedHeight = Math.max(layout.getHeight(), container.getMinHeight());

                int pass = 0;
                // At most two re-measure rounds, so the container is solved at most three times:
                // index 0, then 1 and 2 only while something changes. Example: a width changes in
                // round 0, so pass 1 is solved; nothing changes in round 1, so the loop breaks
                // with no third solve.
                while (pass < 2) {
                    boolean needSolverPass = false;
                    for (int i = 0; i < numMatchConstraints; i++) {
                        ConstraintWidget widget = wrapWidgets.get(i);
                        if (widget instanceof HelperWidget || widget instanceof Guideline) {
                            continue;
                        }
                        if (widget.getVisibility() == ConstraintWidget.GONE) continue;
                        // The resolved-run check applies only when canOptimize is true, since only
                        // then were the runs solved by the direct path in this call.
                        if (canOptimize && widget.mHorizontalRun.mDimension.resolved
                                && widget.mVerticalRun.mDimension.resolved) {
                            // both runs already resolved by the direct solve
                            continue;
                        }
                        // Size and baseline are recorded before measuring so that changes made by
                        // the Measurer can be detected.
                        int width = widget.getWidth();
                        int height = widget.getHeight();
                        int baseline = widget.getBaselineDistance();
                        // Round 0 passes FIRST_PASS and round 1 SECOND_PASS, carried in the
                        // layoutDirection field.
                        int flag = pass == 0 ? Measure.FIRST_PASS : Measure.SECOND_PASS;

                        boolean measured = measureWidget(measurer, widget, flag);
                        // A Measurer that reports measured forces a solve even when size and
                        // baseline are unchanged.
                        needSolverPass |= measured;
                        int measuredWidth = widget.getWidth();
                        int measuredHeight = widget.getHeight();

                        if (measuredWidth != width) {
                            widget.setWidth(measuredWidth);
                            if (horizontalWrapContent && widget.getRight() > computedWidth) {
                                // Example: with getRight() at 300 and the RIGHT anchor's margin
                                // at 16, computedWidth becomes at least 316.
                                computedWidth = Math.max(computedWidth,
                                        widget.getRight()
                                                + widget.getAnchor(ConstraintAnchor.Type.RIGHT)
                                                .getMargin());
                            }
                            needSolverPass = true;
                        }
                        if (measuredHeight != height) {
                            widget.setHeight(measuredHeight);
                            if (verticalWrapContent && widget.getBottom() > computedHeight) {
                                computedHeight = Math.max(computedHeight,
                                        widget.getBottom()
                                                + widget.getAnchor(ConstraintAnchor.Type.BOTTOM)
                                                .getMargin());
                            }
                            needSolverPass = true;
                        }
                        // A baseline shift also forces a solver pass, but only when the widget
                        // has a baseline.
                        if (widget.hasBaseline() && baseline != widget.getBaselineDistance()) {
                            needSolverPass = true;
                        }
                    }
                    // A round with no change ends the loop early without another solve.
                    if (!needSolverPass) {
                        break;
                    }
                    pass++;
                    runPass(layout, "intermediate pass",
                            pass, rootWidth, rootHeight);
                }
            }
            layout.setOptimizationLevel(startingOptimizationLevel); // Restore the level
        }

        return 0;
    }

    /**
     * Check if we have any widgets in the layout that would be considered
     * MATCH_CONSTRAINT and add them in our helper array
     * @param layout
     */
    public void collectMatchConstraints(ConstraintWidgetContainer layout) {
        final ArrayList<ConstraintWidget> children = wrapWidgets;
        // Cleared first, so entries from an earlier call never remain.
        children.clear();
        final int childCount = layout.mChildren.size();
        for (int i = 0; i < childCount; i++) {
            ConstraintWidget widget = layout.mChildren.get(i);
            DimensionBehaviour horizontal = widget.getHorizontalDimensionBehaviour();
            DimensionBehaviour vertical = widget.getVerticalDimensionBehaviour();
            // Either axis in match-constraint mode qualifies; helpers, guidelines and gone widgets
            // are added too and are filtered out later by measureContainer.
            if (horizontal == DimensionBehaviour.MATCH_CONSTRAINT
                || vertical == DimensionBehaviour.MATCH_CONSTRAINT) {
                children.add(widget);
            }
        }
        layout.invalidateGraph();
    }



}
