/*
 * Drives the method channel end to end through UiScript. Each test starts the screen, calls a
 * named method with arguments built from JSON, and checks the lines UiScript records for results,
 * messages to Dart, toasts, notifications and started activities. ShadowNativeCall records the
 * native calls, and the billing and update fakes supply purchases and updates, so tests assert on
 * those too. Work that finishes on other threads is waited for with await, which polls the
 * recorded lines. AppStatics.reset runs around every test, so services, workers and fakes never
 * leak between tests.
 */
package com.valratia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shadows.ShadowNativeCall;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    final UiScript ui = new UiScript();

    /**
     * Runs both before and after each test, so a service left running by a failed test is stopped
     * as well.
     */
    @Before
    @After
    public void reset() {
        AppStatics.reset();
    }

    boolean printed(String line) {
        return ui.lines.contains(line);
    }

    /** Whether the line is printed within five seconds. */
    boolean await(String line) throws InterruptedException {
        // Up to 100 waits of 50 ms each, about five seconds, then one final check.
        for (int i = 0; i < 100 && !printed(line); i++) {
            ui.waitFor(50);
        }
        return printed(line);
    }

    boolean printedStart(String prefix) {
        return ui.lines.stream().anyMatch(l -> l.startsWith(prefix));
    }

    SharedPreferences prefs() {
        // The tests read the saved login, connection, DNS and purchase data back from this
        // preferences file.
        return ui.app.getSharedPreferences("WebViewChromiumConfig", 0);
    }

    @SuppressWarnings("unchecked")
    HashMap<String, Object> connectArgs(String session) throws Exception {
        return (HashMap<String, Object>) UiScript.fromJson(new JSONObject("{isSmart: '0', username: 'u', password: 'p', pMid: 'm',"
                + " nodes: [{debug_info: 'a', disable_tcp: 1, disable_udp: 0, hosts: [{ip: '127.0.0.1', port: 1}, {ip: '127.0.0.2', port: 2}]},"
                + " {debug_info: 'b', disable_tcp: 0, disable_udp: 1, hosts: [{ip: '127.0.0.3', port: 3}]}],"
                + " vpn_config: {vpn_time: 300, vpn_type: 'x'}}").put("connect_data", new JSONObject(
                "{ip: '10.98.0.12', dns1: '127.0.0.53', dns2: '127.0.0.54'" + session + "}").toString()));
    }

    void connect(String session) throws Exception {
        ui.call("ConnectEvent", connectArgs(session));
        // Fails the test unless ConnectEvent answers success within five seconds.
        assertTrue(await("result ConnectEvent success 85"));
    }

    @Test
    public void getChannelIdAnswersTheManifestsChannel() {
        ui.start();
        ui.call("GetChannelId", null);
        assertTrue(printed("result GetChannelId success official"));
    }

    @Test
    public void connectEventHandsNodesAndSettingsToTheCoreAndAnswers85() throws Exception {
        ui.start();
        connect("");
        // Nodes become groups in list order, and hosts become numbered nodes within each group.
        // Each host carries its own node's disable_tcp and disable_udp flags.
        assertEquals(List.of("AddNode group=0 node=0 127.0.0.1:1 disable_tcp=1 disable_udp=0",
                "AddNode group=0 node=1 127.0.0.2:2 disable_tcp=1 disable_udp=0",
                "AddNode group=1 node=0 127.0.0.3:3 disable_tcp=0 disable_udp=1"), ShadowNativeCall.nodes);
        assertTrue(ShadowNativeCall.calls.contains("JNIStart user=u mid=m vpn_type=1 vpn_time=300 vpn_keep=2 tcp_nodelay=1"));
        assertTrue(printed("result ConnectEvent success 85"));
        // The credentials and connect_data are saved to preferences as well.
        assertEquals("u", prefs().getString("USER", null));
        assertEquals("p", prefs().getString("PASSWORD", null));
        assertEquals("m", prefs().getString("MID", null));
        assertTrue(prefs().getString("DATA", "").contains("10.98.0.12"));
    }

    @Test
    public void connectEventWithAWronglyTypedArgumentIsAnError() throws Exception {
        ui.start();
        HashMap<String, Object> args = connectArgs("");
        // A string where a list is expected must give an error result and must never reach
        // JNIStart.
        args.put("nodes", "not a list");
        ui.call("ConnectEvent", args);
        assertTrue(await("result ConnectEvent error UNAVAILABLE invalid parameter."));
        assertTrue(ShadowNativeCall.calls.stream().noneMatch(c -> c.startsWith("JNIStart")));
    }

    @Test
    public void vpnUpShowsTheTunnelAndItsNotification() throws Exception {
        ui.start();
        // Asked before and after connecting, so the state reads 0 and then 1.
        ui.call("checkVpnState", null);
        connect("");
        ui.call("checkVpnState", null);
        assertTrue(printed("result checkVpnState success 0"));
        assertTrue(printed("result checkVpnState success 1"));
        assertTrue(printed("dart <- OnConnected"));
        // The tunnel uses the connect_data address and both DNS servers. It routes everything,
        // leaves the app's own package out and uses an MTU of 1499.
        assertTrue(printed("tun up address=[10.98.0.12/32] dns=[127.0.0.53, 127.0.0.54] routes=[0.0.0.0/0] allowed=[]"
                + " disallowed=[com.valratia.main] mtu=1499 session=BrightwayVPN"));
        assertTrue(printed("notification notify_content [notify_btn_name_disconenct]"));
        assertEquals("127.0.0.53", prefs().getString("VPN_DNS_1", null));
        assertEquals("10.98.0.12", prefs().getString("ADDRESS", null));
    }

    @Test
    public void aDnsServerThatIsNotAnAddressIsLeftOut() throws Exception {
        ui.start();
        // dns1 is replaced with text that is not an address, so only dns2 reaches the tunnel.
        connect(", dns1: 'bad dns'");
        assertTrue(printedStart("tun up address=[10.98.0.12/32] dns=[127.0.0.54] "));
    }

    @Test
    public void refusedConsentIsReportedAsDisconnected() throws Exception {
        // Set before start so the consent prompt is refused, after which the tunnel service must
        // never start.
        ui.refuseConsent = true;
        ui.start();
        connect("");
        assertTrue(printed("dart <- OnDisconnected -1"));
        assertFalse(printed("service started"));
    }

    @Test
    public void networkSpeedIsReportedEverySecond() throws Exception {
        ui.start();
        connect("");
        // The traffic counters start at zero, so the first report shows zero speed in both
        // directions.
        assertTrue(await("dart <- networkSpeed {\"traffic_down\":\"0.00 KB\\/s\",\"traffic_up\":\"0.00 KB\\/s\"}"));
    }

    @Test
    public void disconnectEventStopsTheCoreAndTheService() throws Exception {
        ui.start();
        connect("");
        ui.call("DisconnectEvent", null);
        assertTrue(await("service stopped"));
        assertTrue(printed("dart <- OnDisconnected 0"));
        assertTrue(ShadowNativeCall.calls.contains("JNIStop"));
    }

    @Test
    public void notificationButtonDisconnects() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        ui.start();
        connect("");
        ui.tapDisconnect();
        assertTrue(await("service stopped"));
        // One from the activity's receiver and one from the service's onDestroy; none from the
        // destroyed activity.
        assertEquals(2, ui.lines.stream().filter("dart <- OnDisconnected 0"::equals).count());
    }

    @Test
    public void timeChangeStopsTheVpn() throws Exception {
        ui.start();
        connect("");
        // A system clock change must stop both the VPN service and the native core.
        ui.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(await("service stopped"));
        assertTrue(ShadowNativeCall.calls.contains("JNIStop"));
    }

    @Test
    public void workerDisconnectsAfterTheRemainingSeconds() throws Exception {
        ui.start();
        connect(", remaining_seconds: 2");
        // After one of the two seconds the service must still be up, and it must stop within the
        // following five seconds.
        ui.waitFor(1000);
        assertFalse(printed("service stopped"));
        assertTrue(await("service stopped"));
    }

    @Test
    public void onCheckConnectionProbesTheAddress() throws Exception {
        ui.start();
        int closed;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ui.call("onCheckConnection", UiScript.fromJson(new JSONObject().put("address", "127.0.0.1").put("port", server.getLocalPort())));
            assertTrue(await("result onCheckConnection success 1"));
            // The port number is kept so it can be probed again after the server socket closes at
            // the end of this block.
            closed = server.getLocalPort();
        }
        ui.call("onCheckConnection", UiScript.fromJson(new JSONObject().put("address", "127.0.0.1").put("port", closed)));
        // Nothing listens on that port any more, so the probe answers 0.
        assertTrue(await("result onCheckConnection success 0"));
    }

    @Test
    public void otherMethods() throws Exception {
        ui.start();
        ui.call("CallMethod", UiScript.fromJson(new JSONObject().put("route", "user/info")));
        ui.call("openVpnSetting", null);
        ui.call("checkBilling", null);
        ui.call("noSuchMethod", null);
        assertTrue(printed("dart <- CallUIMethod {route=user/info}"));
        assertTrue(printed("activity android.net.vpn.SETTINGS"));
        // checkBilling gives no result line at all.
        assertFalse(printedStart("result checkBilling"));
        assertTrue(printed("result noSuchMethod notImplemented"));
    }

    @Test
    public void checkUpdateStartsTheUpdateAndToastsItsResult() {
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_AVAILABLE);
        ui.start();
        ui.call("checkUpdate", null);
        assertTrue(printed("activity " + AppUpdateManager.ACTION_UPDATE));
        // The OK, canceled and any-other result codes are fed back in turn with the update request
        // code. They map to the start, cancel and fail toasts checked below.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER}) {
            ui.activity.onActivityResult(ui.activity.updateRequestCode, result, null);
            ui.settle();
        }
        assertTrue(printed("toast download_start") && printed("toast download_cancel") && printed("toast download_fail"));
        // An update result must not be taken for a VPN disconnect.
        assertFalse(printedStart("dart <- OnDisconnected"));
    }

    @Test
    public void pendingUpdateIsResumedWhenTheScreenComesBack() {
        // An update already in progress is picked up again when the screen starts, without any
        // channel call.
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
        ui.start();
        assertTrue(printed("activity " + AppUpdateManager.ACTION_UPDATE));
    }

    Object order(String product) throws Exception {
        // order_id is a number here, but it is saved as the string "7", as the purchase test
        // checks.
        return UiScript.fromJson(new JSONObject().put("order_id", 7).put("id", product).put("user_id", "u1"));
    }

    @Test
    public void billingUnpaidNotifiesNothing() throws Exception {
        ui.start();
        ui.call("startBilling", order("vip_month"));
        assertFalse(printedStart("dart <- notifyPurchase"));
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void billingPurchaseConsumesTheOwnedOneAndNotifies() throws Exception {
        // An owned purchase of the same product must be consumed before the new one goes through.
        Purchase old = BillingClient.addOwnedPurchase("vip_month", "com.valratia.main");
        BillingClient.approveNextPurchase();
        ui.start();
        ui.call("startBilling", order("vip_month"));
        // Only the new purchase stays owned.
        assertEquals(1, BillingClient.owned.size());
        assertFalse(BillingClient.owned.contains(old));
        JSONObject saved = new JSONObject(prefs().getString("PURCHASE_PRODUCT_DATA", "{}"));
        assertEquals("7", saved.getString("order_id"));
        // The saved JSON is sent to Dart unchanged.
        assertTrue(printed("dart <- notifyPurchase " + saved));
    }

    @Test
    public void billingWithoutAnOrderIsAnErrorAndTheChannelGoesOn() throws Exception {
        ui.start();
        // Without order_id the call must fail, and the channel must still answer the next call.
        ui.call("startBilling", UiScript.fromJson(new JSONObject().put("id", "vip_month").put("user_id", "u1")));
        ui.call("GetChannelId", null);
        assertTrue(printedStart("result startBilling error error "));
        assertTrue(printed("result GetChannelId success official"));
    }

    @Test
    public void billingUnknownProductToasts() throws Exception {
        ui.start();
        // A product id the store does not know leads to the invalid-product toast.
        ui.call("startBilling", order("No Such Product"));
        assertTrue(printed("toast pay_invaild_product_id"));
    }
}
