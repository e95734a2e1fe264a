package app.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    static class Item implements FactoryPools.Poolable {
        final PoolState state = new PoolState();

        @Override
        public PoolState getPoolState() {
            return state;
        }
    }

    @Test
    public void acquireReusesReleasedAndMarksPoolState() {
        s0.e_2 pool = FactoryPools.createPool(1, Item::new);
        Item first = (Item) pool.b();
        Item second = (Item) pool.b();
        assertNotSame(first, second);
        assertTrue(pool.a(first));
        assertTrue(first.state.isPooled());
        assertFalse(pool.a(second));
        assertSame(first, pool.b());
        assertFalse(first.state.isPooled());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void listPoolHandsOutEmptyLists() {
        s0.e_2 pool = FactoryPools.createDefaultPool();
        List<Object> list = (List<Object>) pool.b();
        list.add("x");
        pool.a(list);
        assertSame(list, pool.b());
        assertTrue(list.isEmpty());
    }
}
