/*
 * Holds two integer ids, set once when the class first loads.
 */
package app.billing;

public abstract class ResourceIds {
    public static int resIdPrimary;
    public static int resIdSecondary;

    static {
        ResourceIds.resIdPrimary = 0x7f080077;
        ResourceIds.resIdSecondary = 0x7f08007b;
    }
}
