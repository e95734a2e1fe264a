// Stand-in for Play's in-app updates AppUpdateOptions (served only as an AAR).
package com.google.android.play.core.appupdate;

public class AppUpdateOptions {

    public final int appUpdateType;

    public AppUpdateOptions(int appUpdateType) {
        this.appUpdateType = appUpdateType;
    }

    public int appUpdateType() {
        return appUpdateType;
    }

    public static Builder newBuilder(int appUpdateType) {
        return new Builder(appUpdateType);
    }

    /**
     * Play's builder also has setAllowAssetPackDeletion, which this one lacks; it only carries the
     * type.
     */
    public static final class Builder {
        public final int appUpdateType;

        public Builder(int appUpdateType) {
            this.appUpdateType = appUpdateType;
        }

        public AppUpdateOptions build() {
            return new AppUpdateOptions(appUpdateType);
        }
    }
}
