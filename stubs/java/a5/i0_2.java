// Stand-in for Tink's OutputPrefixType, under the minified name the app uses (served only as an
// AAR).
package a5;

public enum i0_2 {
    UNKNOWN_PREFIX(0), TINK(1), LEGACY(2), RAW(3), CRUNCHY(4);

    public final int number;

    i0_2(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
