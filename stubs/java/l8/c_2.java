// Stand-in for a minified library interface, under the name the app uses (served by no registry
// under this name): no member of it is called.
package l8;

public interface c_2 {
}
