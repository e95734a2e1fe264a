/*
 * Gives tests one place to reset every static kept by the service, activity, billing, update and
 * shadow classes, plus a polling wait for conditions that other threads change. reset must run
 * before any test that starts the service. Otherwise the running instance, tunnel flags, purchases
 * and byte counters would carry over from earlier tests.
 */
package com.valratia.main;

import com.android.billingclient.api.BillingClient;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.billing.BillingManager;
import app.billing.PrefsStore;
import app.tun.TunnelReader;
import shadows.ShadowNativeCall;
import shadows.ShadowVpnServiceBuilder;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowVpnService;

/** Stops a running service and puts the app's statics back as a new process has them. */
public final class AppStatics {

    /** Whether the condition came true within five seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms for up to 500 rounds, about five seconds, then checks once more so a
        // condition that turns true during the last sleep still counts.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    public static void reset() {
        // Tears the running service down while the reference still exists, since nothing can reach
        // it once the field is cleared.
        if (SwooshVpnService.instance != null) {
            SwooshVpnService.instance.teardown();
        }
        if (MainActivity.vpnThread != null) {
            // Interrupts the VPN thread before its field is nulled, so it is not left running
            // unreferenced.
            MainActivity.vpnThread.interrupt();
        }
        SwooshVpnService.instance = null;
        SwooshVpnService.allowedApps = null;
        SwooshVpnService.dnsPrimary = SwooshVpnService.dnsSecondary = SwooshVpnService.vpnAddress = null;
        SwooshVpnService.mainActivity = null;
        SwooshVpnService.tunnelReady = false;
        SwooshVpnService.state = SwooshVpnService.ConnectionState.eIdeal;
        MainActivity.isMainScreenRunning = false;
        MainActivity.callingMethodChannel = null;
        MainActivity.vpnThread = null;
        DisconnectVPNWorker.remainingSeconds = 0;
        BillingManager.instance = null;
        PrefsStore.instance = null;
        TunnelReader.uploadBytes = TunnelReader.downloadBytes = 0;
        // The billing and update fakes keep static state too, so owned purchases, purchase
        // approval and update availability return to their defaults.
        BillingClient.owned.clear();
        BillingClient.nextPurchaseApproved = false;
        AppUpdateManager.updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
        ShadowNativeCall.reset();
        ShadowVpnServiceBuilder.reset();
        ShadowVpnService.setPrepareResult(null);
    }
}
