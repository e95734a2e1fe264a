/*
 * Declares one byte-array-to-byte-array step, which PublicSuffixList.load applies to raw data
 * before parsing rules.
 */
package app.net;

public interface Transformer {
    byte[] transform(byte[] data);
}
