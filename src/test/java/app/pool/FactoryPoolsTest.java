/*
 * Checks that FactoryPools hands out new objects when empty, keeps released ones up to its size,
 * and tracks each item's pooled state through the PoolState that Poolable exposes. createPool
 * takes a size and a factory, and createDefaultPool gives lists.
 */
package app.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;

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
        // With size 1, both acquires call the factory, and only one release fits.
        Pools.Pool pool = FactoryPools.createPool(1, Item::new);
        Item first = (Item) pool.acquire();
        Item second = (Item) pool.acquire();
        assertNotSame(first, second);
        assertTrue(pool.release(first));
        assertTrue(first.state.isPooled());
        // The pool is already full, so the second release is refused.
        assertFalse(pool.release(second));
        assertSame(first, pool.acquire());
        assertFalse(first.state.isPooled());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void listPoolHandsOutEmptyLists() {
        Pools.Pool pool = FactoryPools.createDefaultPool();
        List<Object> list = (List<Object>) pool.acquire();
        list.add("x");
        pool.release(list);
        assertSame(list, pool.acquire());
        // The same list comes back, with the earlier entry gone.
        assertTrue(list.isEmpty());
    }
}
