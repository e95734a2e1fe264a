// Stand-in for Play's in-app updates InstallStateUpdatedListener (served only as an AAR).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
