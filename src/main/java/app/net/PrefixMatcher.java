/*
 * Declares a single boolean test over a byte buffer and a length argument.
 */
package app.net;

public interface PrefixMatcher {
    boolean matches(byte[] buf, int len);
}
