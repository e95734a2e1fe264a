// Stand-in for Kotlin's Function1, under the minified name the app uses (served by no registry
// under this name).
package s9;

public interface l_2 {
    Object invoke(Object arg);
}
