/*
 * Runs one measureContainer over a layout with a fixed child, a guideline, a child that stretches
 * both ways and a child with a 2:1 ratio. A recording measurer logs each call as
 * index:pass:horizontal behaviour, and returns a fixed size of 40 by 30. The expected log, the
 * resulting sizes and the container's counters show the order of the passes.
 */
package app.constraint;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConstraintPassTest {

    @Test
    public void measuresFixedChildrenFirstThenMatchConstraintsInPasses() {
        List<String> calls = new ArrayList<>();
        ConstraintWidgetContainer layout = new ConstraintWidgetContainer();
        layout.optimizationLevel = 257;
        ConstraintWidget fixed = new ConstraintWidget();
        ConstraintWidget stretched = new ConstraintWidget();
        stretched.behaviour = new DimensionBehaviour[]{DimensionBehaviour.MATCH_CONSTRAINT,
                DimensionBehaviour.MATCH_CONSTRAINT};
        ConstraintWidget ratio = new ConstraintWidget();
        // Horizontally the ratio child stretches and vertically it has a fixed size.
        ratio.behaviour = new DimensionBehaviour[]{DimensionBehaviour.MATCH_CONSTRAINT, DimensionBehaviour.FIXED};
        ratio.mDimensionRatio = 2f;
        ratio.mResolvedMatchConstraintDefault[0] = 4;
        layout.mChildren.add(fixed);
        layout.mChildren.add(new Guideline());
        layout.mChildren.add(stretched);
        layout.mChildren.add(ratio);
        layout.measurer = new ConstraintPass.Measurer() {
            @Override
            public void measure(ConstraintWidget widget, ConstraintPass.Measure m) {
                calls.add(layout.mChildren.indexOf(widget) + ":" + m.layoutDirection + ":" + m.horizontalBehavior);
                m.width = 40;
                m.height = 30;
                // Only a first-pass measure reports itself as measured; later passes report false.
                m.measured = m.layoutDirection == ConstraintPass.Measure.FIRST_PASS;
            }

            @Override
            public void finish() {
                calls.add("finish");
            }
        };

        new ConstraintPass(layout).measureContainer(layout, 257, 0, 0,
                MeasureSpec.EXACTLY, 100, MeasureSpec.AT_MOST, 100, 0, 0);

        // The fixed child is measured once, in the first pass, before finish. The two stretching
        // children are then measured in passes 1 and 2. The guideline at index 1 is never
        // measured.
        assertEquals(List.of("0:0:FIXED", "finish", "2:1:MATCH_CONSTRAINT", "3:1:FIXED",
                "2:2:MATCH_CONSTRAINT", "3:2:FIXED"), calls);
        // The sizes the measurer returned end up on the widgets.
        assertEquals(40, stretched.getWidth());
        assertEquals(30, ratio.getHeight());
        assertEquals(2, layout.layouts);
        assertEquals(1, layout.pass);
        // measureContainer leaves the optimization level as it found it.
        assertEquals(257, layout.optimizationLevel);
    }
}
