// Stand-in for Kotlin's Continuation, under the minified name the app uses (the app's minified
// copy of the Kotlin runtime is served by no registry under these names).
package j9;

public interface e_2 {

    // result: the value, or an f9.m_2.Failure
    void resumeWith(Object result);
}
