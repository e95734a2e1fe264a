// Stand-in for androidx.core's Pools (served only as an AAR): its Pool and its SimplePool, a
// bounded pool, safe across threads.
package androidx.core.util;

public final class Pools {

    public interface Pool {

        // null when the pool is empty
        Object acquire();

        // false when the pool is full
        boolean release(Object instance);
    }

    /**
     * Locks on every call, which the library's SimplePool does not; there, SynchronizedPool is the
     * thread-safe one.
     */
    public static class SimplePool implements Pool {

        public final Object[] pool;
        public int size;

        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            pool = new Object[maxPoolSize];
        }

        @Override
        public synchronized boolean release(Object instance) {
            for (int i = 0; i < size; i++) {
                if (pool[i] == instance) {
                    throw new IllegalStateException("Already in the pool!");
                }
            }
            if (size == pool.length) {
                return false;
            }
            pool[size++] = instance;
            return true;
        }

        @Override
        public synchronized Object acquire() {
            if (size == 0) {
                return null;
            }
            Object instance = pool[--size];
            pool[size] = null;
            return instance;
        }
    }
}
