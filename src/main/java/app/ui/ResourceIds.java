/*
 * Two mutable static integer resource identifiers, readable and reassignable anywhere.
 */
package app.ui;

abstract public class ResourceIds {
    public static int primaryResId = 2131296548;
    public static int secondaryResId = 2131296655;
}
