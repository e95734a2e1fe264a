package app.constraint;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConstraintPassTest {

    @Test
    public void measuresFixedChildrenFirstThenMatchConstraintsInPasses() {
        List<String> calls = new ArrayList<>();
        c0.f_2 layout = new c0.f_2();
        layout.optimizationLevel = 257;
        c0.e_2 fixed = new c0.e_2();
        c0.e_2 stretched = new c0.e_2();
        stretched.behaviour = new c0.e_2.b_2[]{c0.e_2.b_2.MATCH_CONSTRAINT, c0.e_2.b_2.MATCH_CONSTRAINT};
        c0.e_2 ratio = new c0.e_2();
        ratio.behaviour = new c0.e_2.b_2[]{c0.e_2.b_2.MATCH_CONSTRAINT, c0.e_2.b_2.FIXED};
        ratio.d0_3 = 2f;
        ratio.y[0] = 4;
        layout.L0.add(fixed);
        layout.L0.add(new c0.g_2());
        layout.L0.add(stretched);
        layout.L0.add(ratio);
        layout.measurer = new ConstraintPass.Measurer() {
            @Override
            public void measure(c0.e_2 widget, ConstraintPass.Measure m) {
                calls.add(layout.L0.indexOf(widget) + ":" + m.layoutDirection + ":" + m.horizontalBehavior);
                m.width = 40;
                m.height = 30;
                m.measured = m.layoutDirection == ConstraintPass.Measure.FIRST_PASS;
            }

            @Override
            public void finish() {
                calls.add("finish");
            }
        };

        new ConstraintPass(layout).measureContainer(layout, 257, 0, 0,
                MeasureSpec.EXACTLY, 100, MeasureSpec.AT_MOST, 100, 0, 0);

        assertEquals(List.of("0:0:FIXED", "finish", "2:1:MATCH_CONSTRAINT", "3:1:FIXED",
                "2:2:MATCH_CONSTRAINT", "3:2:FIXED"), calls);
        assertEquals(40, stretched.U());
        assertEquals(30, ratio.v());
        assertEquals(2, layout.layouts);
        assertEquals(1, layout.pass);
        assertEquals(257, layout.optimizationLevel);
    }
}
