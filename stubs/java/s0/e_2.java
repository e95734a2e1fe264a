// Stand-in for androidx.core's Pools.Pool, under the minified name the app uses (served only as
// an AAR).
package s0;

public interface e_2 {

    // release: false when the pool is full
    boolean a(Object instance);

    // acquire: null when the pool is empty
    Object b();
}
