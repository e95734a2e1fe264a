package app.pool;

import android.util.Log;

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

    public static s0.e_2 wrap(s0.e_2 pool, Factory factory) {
        return wrapWithResetter(pool, factory, getNoOpResetter());
    }

    public static s0.e_2 wrapWithResetter(s0.e_2 pool, Factory factory, Resetter resetter) {
        return new ResettingPool(pool, factory, resetter);
    }

    public static Resetter getNoOpResetter() {
        return NO_OP_RESETTER;
    }

    public static s0.e_2 createPool(int initialSize, Factory factory) {
        return wrap(new s0.g_2(initialSize), factory);
    }

    public static s0.e_2 createDefaultPool() {
        return createListPool(20);
    }

    /**
     * Each list is cleared as it is returned, so any list handed out by b starts empty.
     */
    public static s0.e_2 createListPool(int initialSize) {
        return wrapWithResetter(
                new s0.g_2(initialSize),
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

    public static final class ResettingPool implements s0.e_2 {
        public final s0.e_2 delegate;
        public final Factory factory;
        public final Resetter resetter;

        public ResettingPool(s0.e_2 pool, Factory factory, Resetter resetter) {
            delegate = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        // Returns an instance to the pool after resetting it.
        @Override
        public boolean a(Object obj) {
            // The flag is set before the reset and the delegate call, whatever delegate.a then
            // returns.
            if (obj instanceof Poolable) {
                ((Poolable) obj).getPoolState().setPooled(true);
            }
            resetter.reset(obj);
            return delegate.a(obj);
        }

        // Takes an instance from the pool, creating one if the pool is empty.
        @Override
        public Object b() {
            Object object = delegate.b();
            if (object == null) {
                // Only reached when delegate.b gives null. New objects reach the pool only when
                // later passed to a.
                object = factory.create();
                if (Log.isLoggable("FactoryPools", 2)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Created new ");
                    sb.append(object.getClass());
                }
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
