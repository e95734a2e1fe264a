/*
 * Keeps a single volatile flag, so that a change made on one thread is seen by the others.
 */
package app.pool;

/**
 * Whether a Poolable object is in its pool; FactoryPools sets it on each release and acquire.
 */
public final class PoolState {

    public volatile boolean pooled;

    public void setPooled(boolean pooled) {
        this.pooled = pooled;
    }

    public boolean isPooled() {
        return pooled;
    }
}
