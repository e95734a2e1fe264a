// Stand-in for a minified library type, under the name the app uses (served by no registry): no
// member of it is called.
package config;

public interface NetstackConfig {
}
