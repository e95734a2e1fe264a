// Stand-in for androidx.core's Pools.SimplePool, under the minified name the app uses (served
// only as an AAR): a bounded pool, safe across threads.
package s0;

public class g_2 implements e_2 {

    public final Object[] pool;
    public int size;

    public g_2(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[maxPoolSize];
    }

    @Override
    public synchronized boolean a(Object instance) {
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
    public synchronized Object b() {
        if (size == 0) {
            return null;
        }
        Object instance = pool[--size];
        pool[size] = null;
        return instance;
    }
}
