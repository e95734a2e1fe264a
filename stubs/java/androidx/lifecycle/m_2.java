// Stand-in for androidx.lifecycle's LifecycleOwner, under the minified name the app uses (served
// only as an AAR): no member of it is called.
package androidx.lifecycle;

public interface m_2 {
}
