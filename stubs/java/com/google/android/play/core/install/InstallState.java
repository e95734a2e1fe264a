// Stand-in for Play's in-app updates InstallState (served only as an AAR).
package com.google.android.play.core.install;

public class InstallState {

    public final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
