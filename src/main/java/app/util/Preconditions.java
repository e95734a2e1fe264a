/*
 * Static helpers for three-way comparison, null-safe equality and argument checks, plus one shared
 * empty instance of c_2; the checks return their argument unchanged, so a call can wrap an
 * expression.
 */
package app.util;

import l8.c_2;

public abstract class Preconditions {
    public static int compareInts(int left, int right) {
        // Compares instead of subtracting, so compareInts(Integer.MIN_VALUE, 1) gives -1 where the
        // difference would overflow to a positive number.
        return left < right ? -1 : left > right ? 1 : 0;
    }

    public static int compareLongs(long left, long right) {
        return left < right ? -1 : left > right ? 1 : 0;
    }

    public static boolean equalsNullSafe(Object left, Object right) {
        return left == right || left != null && left.equals(right);
    }

    public static Object requireNonNull(Object obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }

    public static int requirePositive(int value, String message) {
        // Zero fails as well: requirePositive(0, "count") throws with the message "count > 0
        // required but it was 0".
        if (value <= 0)
            throw new IllegalArgumentException(message + " > 0 required but it was " + value);
        return value;
    }

    public static final c_2 EMPTY = new NoOp();

    public static final class NoOp implements c_2
    {
    }
}
