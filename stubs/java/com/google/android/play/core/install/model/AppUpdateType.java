// Stand-in for Play's in-app updates AppUpdateType constants (served only as an AAR).
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
}
