package app.constraint;

import android.view.View.MeasureSpec;

import java.util.ArrayList;

import app.constraint.p_2;

/**
 * Measures a constraint container. Children are measured first, then the solver runs, then up to
 * two remeasure passes cover match-constraint widgets.
 */
public class ConstraintPass {

    /**
     * A single scratch instance is refilled for every widget, so a Measurer must not keep a
     * reference to it.
     */
    public static class Measure {
        /**
         * NONE is 0. FIRST_PASS and SECOND_PASS travel in layoutDirection to tell the measurer
         * which pass it is in.
         */
        public static int NONE;
        public static int FIRST_PASS = 1;
        public static int SECOND_PASS = 2;

        public c0.e_2.b_2 horizontalBehavior;
        public c0.e_2.b_2 verticalBehavior;
        public int horizontalDimension;
        public int verticalDimension;

        // required outputs
        public int width;
        public int height;
        public boolean hasBaseline;
        public int baseline;
        public boolean measured;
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
        public void measure(c0.e_2 widget, Measure measure);
        /**
         * Called after the children have been measured
         */
        public void finish();
    }

    public final ArrayList<c0.e_2> wrapWidgets = new ArrayList<>();
    public Measure measure = new Measure();
    public c0.f_2 container;

    public ConstraintPass(c0.f_2 container) {
        this.container = container;
    }

    /**
     * Measure a given widget using a Measurer
     */
    public final boolean measureWidget(Measurer measurer, c0.e_2 widget, int layoutDirection) {
        measure.horizontalBehavior = widget.y();
        measure.verticalBehavior = widget.R();
        measure.horizontalDimension = widget.U();
        measure.verticalDimension = widget.v();
        measure.measured = false;
        measure.layoutDirection = layoutDirection;

        boolean horizontalMatchConstraints = measure.horizontalBehavior
                == c0.e_2.b_2.MATCH_CONSTRAINT;
        boolean verticalMatchConstraints = measure.verticalBehavior
                == c0.e_2.b_2.MATCH_CONSTRAINT;
        // Both axes test the same d0_3 field.
        boolean horizontalDimensionKnown = horizontalMatchConstraints
                && widget.d0_3 > 0;
        boolean verticalDimensionKnown = verticalMatchConstraints
                && widget.d0_3 > 0;

        // a ratio-constrained side in match-constraint mode 4 is measured as fixed
        if (horizontalDimensionKnown && widget.y[0] == 4) {
            measure.horizontalBehavior = c0.e_2.b_2.FIXED;
        }
        if (verticalDimensionKnown && widget.y[1] == 4) {
            measure.verticalBehavior = c0.e_2.b_2.FIXED;
        }

        measurer.measure(widget, measure);

        widget.g1(measure.width);
        widget.I0(measure.height);
        widget.H0(measure.hasBaseline);
        widget.x0(measure.baseline);
        // Reset so the next call does not see this call's pass flag.
        measure.layoutDirection = Measure.NONE;

        return measure.measured;

    }

    /**
     * Skips c0.g_2 and c0.a_2 children and those where j0() is true. Under flag 64 it also skips
     * children whose two runs are both resolved.
     */
    public final void measureChildren(c0.f_2 layout) {
        int childCount = layout.L0.size();
        boolean optimiseDimensions = layout.O1(64);
        Measurer measurements = layout.E1();
        for (int i = 0; i < childCount; i++) {
            c0.e_2 child = (c0.e_2) layout.L0.get(i);
            if (child instanceof c0.g_2 || child instanceof c0.a_2) {
                continue;
            }
            if (child.j0()) {
                continue;
            }
            if (optimiseDimensions) {
                // both runs already resolved: nothing to measure
                p_2 horizontalRun = child.e;
                if (horizontalRun != null) {
                    p_2 verticalRun = child.f;
                    if (verticalRun != null && horizontalRun.e.j && verticalRun.e.j) {
                        continue;
                    }
                }
            }
            c0.e_2.b_2 horizontalBehavior = child.s(0);
            c0.e_2.b_2 verticalBehavior = child.s(1);
            // A child that is MATCH_CONSTRAINT on both axes, with neither w nor x equal to 1, is
            // left for the solver.
            boolean skip = horizontalBehavior == c0.e_2.b_2.MATCH_CONSTRAINT && child.w != 1
                    && verticalBehavior == c0.e_2.b_2.MATCH_CONSTRAINT && child.x != 1;
            if (!skip && layout.O1(1)) {
                if (horizontalBehavior == c0.e_2.b_2.MATCH_CONSTRAINT && child.w == 0
                        && verticalBehavior != c0.e_2.b_2.MATCH_CONSTRAINT && !child.g0()) {
                    skip = true;
                }
                if (verticalBehavior == c0.e_2.b_2.MATCH_CONSTRAINT && child.x == 0
                        && horizontalBehavior != c0.e_2.b_2.MATCH_CONSTRAINT && !child.g0()) {
                    skip = true;
                }
                if ((horizontalBehavior == c0.e_2.b_2.MATCH_CONSTRAINT
                        || verticalBehavior == c0.e_2.b_2.MATCH_CONSTRAINT)
                        && (child.d0_3 > 0)) {
                    skip = true;
                }
            }
            if (!skip) {
               measureWidget(measurements, child, Measure.NONE);
            }
        }
        // Called once even when no child was measured.
        measurements.finish();
    }

    /**
     * Width and height are set while the G() and F() values are zeroed. Both are restored before
     * the container solves pass index.
     */
    public final void runPass(c0.f_2 layout, String pass, int index, int width, int height) {
        int optimizations = layout.G();
        int lineSize = layout.F();
        layout.W0(0);
        layout.V0(0);
        layout.g1(width);
        layout.I0(height);
        layout.W0(optimizations);
        layout.V0(lineSize);
        this.container.S1(index);
        this.container.o1();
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
    public long measureContainer(c0.f_2 layout, int optimizationLevel,
            int paddingX, int paddingY,
            int widthMode, int widthSize,
            int heightMode, int heightSize,
            int lastMeasureWidth, int lastMeasureHeight) {
        Measurer measurer = layout.E1();
        final int childCount = layout.L0.size();
        final int rootWidth = layout.U();
        final int rootHeight = layout.v();
        // Flag 128 enables the direct solve. Flag 64 alone enables only the optimised path.
        boolean optimizeDirect = c0.j_2.b(optimizationLevel, 128);
        boolean optimize = optimizeDirect
                || c0.j_2.b(optimizationLevel, 64);
        if (optimize) {
            for (int i = 0; i < childCount; i++) {
                c0.e_2 widget = (c0.e_2) layout.L0.get(i);
                c0.e_2.b_2 horizontalBehavior = widget.y();
                c0.e_2.b_2 verticalBehavior = widget.R();
                boolean horizontalMatchConstraints = horizontalBehavior
                        == c0.e_2.b_2.MATCH_CONSTRAINT;
                boolean verticalMatchConstraints = verticalBehavior
                        == c0.e_2.b_2.MATCH_CONSTRAINT;
                boolean ratio = horizontalMatchConstraints && verticalMatchConstraints
                        && widget.t() > 0;
                if ((widget.g0() && ratio) || (widget.i0() && ratio)) {
                    optimize = false;
                    break;
                }
                // Any child with g0() or i0() disables the optimised path for the whole container.
                if (widget.g0() || widget.i0()) {
                    optimize = false;
                    break;
                }
            }
        }
        if (optimize) {
            boolean debugFlag = z.d_2.r;
        }
        int measuredWidth = 0;
        // OR-ing EXACTLY with itself gives EXACTLY, so this requires both modes to be exact.
        int bothDimensionsExact = MeasureSpec.EXACTLY | MeasureSpec.EXACTLY;
        boolean performedDirectMeasure = false;
        boolean canOptimize = optimize
                & ((widthMode == bothDimensionsExact && heightMode == bothDimensionsExact)
             || optimizeDirect);
        if (canOptimize) {
            // let's try to resize..
            int maximumWidth = Math.min(layout.E(), widthSize);
            int maximumHeight = Math.min(layout.D(), heightSize);
            if (widthMode == MeasureSpec.EXACTLY && layout.U() != maximumWidth) {
                layout.g1(maximumWidth);
                layout.H1();
            }
            if (heightMode == MeasureSpec.EXACTLY && layout.v() != maximumHeight) {
                layout.I0(maximumHeight);
                layout.H1();
            }
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                performedDirectMeasure = layout.B1(optimizeDirect);
                // measuredWidth counts the axes solved directly. Only 2 skips the measure passes
                // below; with width alone EXACTLY it reaches 1 and the passes still run.
                measuredWidth = 2;
            } else {
                boolean solved = layout.C1(optimizeDirect);
                if (widthMode == MeasureSpec.EXACTLY) {
                    solved &= layout.D1(optimizeDirect, 0);
                    measuredWidth++;
                }
                if (heightMode == MeasureSpec.EXACTLY) {
                    solved &= layout.D1(optimizeDirect, 1);
                    measuredWidth++;
                }
                performedDirectMeasure = solved;
            }
            if (performedDirectMeasure) {
              // set the dimensions of all the widgets
              boolean setHorizontalDimension = widthMode == MeasureSpec.EXACTLY;
              boolean setVerticalDimension = heightMode == MeasureSpec.EXACTLY;
              layout.l1(setHorizontalDimension, setVerticalDimension);
            }
        }
        // Falls back to full measurement unless the direct solve succeeded on both axes.
        if (!performedDirectMeasure || measuredWidth != 2) {
            // Saved here and restored after the passes.
            int startingLayoutDirection = layout.F1();
            if (childCount > 0) {
                measureChildren(layout);
            }
            // Must follow measureChildren; it also calls H1() on the layout.
            collectMatchConstraints(layout);
            final int numMatchConstraints = wrapWidgets.size();
            if (childCount > 0) {
                runPass(layout, "First pass",
                        0, rootWidth, rootHeight);
            }
            if (numMatchConstraints > 0) {
                boolean horizontalWrapContent = layout.y() == c0.e_2.b_2.WRAP_CONTENT;
                boolean verticalWrapContent = layout.R() == c0.e_2.b_2.WRAP_CONTENT;

                int computedWidth = Math.max(layout.U(), container.G());
                int computedHeight = Math.max(layout.v(), container.F());

                for (int i = 0; i < numMatchConstraints; i++) {
                    c0.e_2 widget = wrapWidgets.get(i);
                }

                int pass = 0;
                // At most two rounds, pass 0 and pass 1. Each round is followed by a solver pass
                // only if a size, measured flag or baseline changed.
                while (pass < 2) {
                    boolean needSolverPass = false;
                    for (int i = 0; i < numMatchConstraints; i++) {
                        c0.e_2 widget = wrapWidgets.get(i);
                        if (widget instanceof c0.h_2 || widget instanceof c0.g_2) {
                            continue;
                        }
                        if (widget.T() == 8) continue;
                        if (canOptimize && widget.e.e.j && widget.f.e.j) {
                            // both runs already resolved by the direct solve
                            continue;
                        }
                        int width = widget.U();
                        int height = widget.v();
                        int baseline = widget.n();
                        // Passed as layoutDirection to tell the measurer which round this is.
                        int flag = pass == 0 ? Measure.FIRST_PASS : Measure.SECOND_PASS;

                        boolean measured = measureWidget(measurer, widget, flag);
                        needSolverPass |= measured;
                        int measuredWidth2 = widget.U();
                        int measuredHeight2 = widget.v();

                        if (measuredWidth2 != width) {
                            widget.g1(measuredWidth2);
                            if (horizontalWrapContent && widget.K() > computedWidth) {
                                // Example: with K() at 300 and the RIGHT anchor's e() at 16,
                                // computedWidth becomes at least 316.
                                computedWidth = Math.max(computedWidth,
                                        widget.K() + widget.m(c0.d_2.b_2.RIGHT)
                                                .e());
                            }
                            needSolverPass = true;
                        }
                        if (measuredHeight2 != height) {
                            widget.I0(measuredHeight2);
                            if (verticalWrapContent && widget.p() > computedHeight) {
                                computedHeight = Math.max(computedHeight,
                                        widget.p() + widget.m(c0.d_2.b_2.BOTTOM)
                                                .e());
                            }
                            needSolverPass = true;
                        }
                        // A baseline shift also forces a solver pass, but only when X() is true.
                        if (widget.X() && baseline != widget.n()) {
                            needSolverPass = true;
                        }
                    }
                    if (!needSolverPass) {
                        break;
                    }
                    pass++;
                    runPass(layout, "intermediate pass",
                            pass, rootWidth, rootHeight);
                }
            }
            layout.R1(startingLayoutDirection); // Restore layout direction
        }

        return 0;
    }

    /**
     * Check if we have any widgets in the layout that would be considered
     * MATCH_CONSTRAINT and add them in our helper array
     * @param layout
     */
    public void collectMatchConstraints(c0.f_2 layout) {
        // Rebuilt on every call, keeping child order. A widget is included if either axis is
        // MATCH_CONSTRAINT.
        final ArrayList<c0.e_2> children = wrapWidgets;
        children.clear();
        final int childCount = layout.L0.size();
        for (int i = 0; i < childCount; i++) {
            c0.e_2 widget = (c0.e_2) layout.L0.get(i);
            c0.e_2.b_2 horizontal = widget.y();
            c0.e_2.b_2 vertical = widget.R();
            if (horizontal == c0.e_2.b_2.MATCH_CONSTRAINT
                || vertical == c0.e_2.b_2.MATCH_CONSTRAINT) {
                children.add(widget);
            }
        }
        layout.H1();
    }



}
