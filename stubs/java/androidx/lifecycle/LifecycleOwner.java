// Stand-in for androidx.lifecycle's LifecycleOwner (served only as an AAR): no member of it is
// called.
package androidx.lifecycle;

/**
 * Declares no getLifecycle, unlike androidx's.
 */
public interface LifecycleOwner {
}
