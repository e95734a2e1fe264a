package app.pool;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {
    /**
     * Shared stateless resetter; wrap uses it, so objects go back to the pool unchanged.
     */
    public static final Resetter NO_OP_RESETTER = new Resetter() {
        @Override
        public void reset(Object object) {
        }
    };

    public static Pools.Pool wrap(Pools.Pool pool, Factory factory) {
        return wrapWithResetter(pool, factory, getNoOpResetter());
    }

    public static Pools.Pool wrapWithResetter(Pools.Pool pool, Factory factory, Resetter resetter) {
        return new ResettingPool(pool, factory, resetter);
    }

    public static Resetter getNoOpResetter() {
        return NO_OP_RESETTER;
    }

    public static Pools.Pool createPool(int initialSize, Factory factory) {
        return wrap(new Pools.SimplePool(initialSize), factory);
    }

    public static Pools.Pool createDefaultPool() {
        return createListPool(20);
    }

    /**
     * Each list is cleared as it is returned, so any list handed out by acquire starts empty.
     */
    public static Pools.Pool createListPool(int initialSize) {
        return wrapWithResetter(
                new Pools.SimplePool(initialSize),
                new Factory() {
                    @Override
                    public List create() {
                        return new ArrayList();
                    }
                },
                new Resetter() {
                    @Override
                    public void reset(Object object) {
                        clearList((List) object);
                    }

                    public void clearList(List list) {
                        list.clear();
                    }
                });
    }

    public interface Poolable {
        PoolState getPoolState();
    }

    public interface Factory {
        Object create();
    }

    public interface Resetter {
        void reset(Object object);
    }

    public static final class ResettingPool implements Pools.Pool {
        public final Pools.Pool delegate;
        public final Factory factory;
        public final Resetter resetter;

        public ResettingPool(Pools.Pool pool, Factory factory, Resetter resetter) {
            delegate = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        // Returns an instance to the pool after resetting it.
        @Override
        public boolean release(Object obj) {
            // The flag is set before the reset and the delegate call, whatever delegate.release
            // then returns.
            if (obj instanceof Poolable) {
                ((Poolable) obj).getPoolState().setPooled(true);
            }
            resetter.reset(obj);
            return delegate.release(obj);
        }

        // Takes an instance from the pool, creating one if the pool is empty.
        @Override
        public Object acquire() {
            Object object = delegate.acquire();
            if (object == null) {
                // Only reached when delegate.acquire gives null. New objects reach the pool only
                // when later passed to release.
                object = factory.create();
            }
            // Runs for reused and new objects alike, so every object handed out reads as not
            // pooled.
            if (object instanceof Poolable) {
                ((Poolable) object).getPoolState().setPooled(false);
            }
            return object;
        }
    }
}
