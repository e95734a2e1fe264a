// In the app's package so that its tests can drive the app through the same steps.
package com.valratia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import app.ipv4.Ipv4Packet;
import shadows.ShadowVpnServiceBuilder;

/**
 * Starts the app in Robolectric as Android would (App from the manifest, then MainActivity), plays
 * the Dart UI from a JSON script (-Dscript, examples/connect.json by default), does the OS's part
 * (VPN consent, starting and stopping the service, the network side of the tun, broadcasts,
 * notification taps) and prints what comes back, one line each.
 */
@RunWith(RobolectricTestRunner.class)
public class UiScript {

    /** What the OS's VPN consent dialog is started as. */
    public static final Intent CONSENT = new Intent().setComponent(
            new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));

    /**
     * Every line print has written, in the order written, so that a test can compare a whole run;
     * the list may be read while other threads add to it.
     */
    public final List<String> lines = new CopyOnWriteArrayList<>();
    public final Application app = RuntimeEnvironment.getApplication();
    public MainActivity activity;
    public DartExecutor dart;
    /**
     * The running service, or null when none runs; settle creates it on the first start request
     * and clears it once it has stopped itself.
     */
    public ServiceController<SwooshVpnService> service;
    /**
     * The last tun builder printed; settle compares ShadowVpnServiceBuilder.last against it, so
     * each new tun is printed once.
     */
    public ShadowVpnServiceBuilder tun;
    /**
     * Set by a consent step and read by the next consent dialog, which then resets it, so a
     * refusal covers one dialog only.
     */
    public boolean refuseConsent;
    /**
     * How many toasts have been printed, so that settle prints only when ShadowToast's count has
     * grown.
     */
    int toasts;
    /**
     * The start id of the last start command, counted from 1 again for each new service.
     */
    int starts;

    @Test
    public void run() throws Exception {
        // The script is a JSON array of step objects, read from the path in the script system
        // property.
        JSONArray steps = new JSONArray(Files.readString(Path.of(System.getProperty("script", "examples/connect.json"))));
        // start must run before any step, because steps use activity and dart.
        start();
        for (int i = 0; i < steps.length(); i++) {
            step(steps.getJSONObject(i));
        }
        // What the last step started on the app's threads (a disconnect's stop, say) finishes.
        waitFor(500);
    }

    /**
     * Keeps the line for tests and echoes it to standard output.
     */
    public void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** Starts MainActivity the way the launcher does and listens as the Dart side. */
    public void start() {
        // VpnService.prepare first asks for consent, so the first connect goes through the dialog
        // that startedActivity answers.
        ShadowVpnService.setPrepareResult(CONSENT);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Dart executor behind MainActivity's channel, which exists once setup() has run.
        dart = (DartExecutor) MainActivity.callingMethodChannel.messenger;
        // Each call the app makes towards Dart is printed as "dart <- method args".
        dart.setDartListener((channel, method, args) -> print("dart <- " + method + (args == null ? "" : " " + args)));
        settle();
    }

    /**
     * The first key found in the order below decides the step, so an object with both call and
     * wait only calls; for example {"call":"m","args":[1]} calls m with a list holding Integer 1.
     */
    public void step(JSONObject step) throws Exception {
        if (step.has("call")) {
            call(step.getString("call"), fromJson(step.opt("args")));
        } else if (step.has("wait")) {
            waitFor(step.getLong("wait"));
        } else if (step.has("send")) {
            // Feeds the packet in as if it came from the network side of the tun; settle then
            // prints whatever the app writes back.
            ShadowVpnServiceBuilder.send(hex(step.getString("send")));
            settle();
        } else if (step.has("broadcast")) {
            app.sendBroadcast(new Intent(step.getString("broadcast")));
            settle();
        } else if (step.has("tap")) {
            // The value of tap is not read: every tap step fires the notification's first action.
            tapDisconnect();
        } else if (step.has("consent")) {
            // false refuses the next consent dialog and true grants it.
            refuseConsent = !step.getBoolean("consent");
        } else if (step.has("prefs")) {
            printPrefs();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Sends a call from the Dart side on the app's channel and prints the reply when it comes. */
    public void call(String method, Object args) {
        // The reply may come only after settle returns, from an app thread, and is printed
        // whenever it arrives.
        dart.callFromDart(MainActivity.channelName, method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                print("result " + method + " success " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                print("result " + method + " error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                print("result " + method + " notImplemented");
            }
        });
        settle();
    }

    /** Lets the time pass on the main looper's clock and for the app's own threads. */
    public void waitFor(long millis) throws InterruptedException {
        // Time passes in 50 ms steps, rounded up: 120 runs steps at 0, 50 and 100, so 150 ms pass;
        // 0 runs none.
        for (long t = 0; t < millis; t += 50) {
            // A real sleep lets the app's threads work; then the paused main looper's clock moves
            // by the same span.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /** Taps the disconnect button of the VPN's notification. */
    public void tapDisconnect() throws Exception {
        // Needs a running service whose last foreground notification has at least one action; that
        // action's PendingIntent is fired.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        n.actions[0].actionIntent.send();
        settle();
    }

    public void printPrefs() {
        // A TreeMap sorts the entries by key, so the printed order stays the same from run to run.
        Map<String, ?> prefs = new TreeMap<>(app.getSharedPreferences("WebViewChromiumConfig", Context.MODE_PRIVATE).getAll());
        prefs.forEach((key, value) -> print("pref " + key + "=" + value));
    }

    /** The OS's part, until nothing more happens: activities, services, toasts, tun packets. */
    public void settle() {
        // Rounds repeat until one finds nothing new, because a reaction can start another, such as
        // an activity that starts the service that shows a toast.
        for (boolean busy = true; busy; ) {
            // Due main-looper tasks run first, so that the checks below see what they started.
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            // Each started activity marks the round busy through the loop's update clause.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
                startedActivity(i);
            }
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; busy = true) {
                // Only the first start request creates the service.
                if (service != null) {
                    // Android creates no second service: the running one gets the start command.
                    service.withIntent(i).startCommand(0, ++starts);
                    continue;
                }
                // create, then onStartCommand with start id 1; later start commands count on from
                // there.
                service = Robolectric.buildService(SwooshVpnService.class, i).create().startCommand(0, starts = 1);
                print("service started");
                busy = true;
                // Only a builder that has not been seen yet is printed, so a start command that
                // builds no new tun prints nothing here.
                if (ShadowVpnServiceBuilder.last != null && ShadowVpnServiceBuilder.last != tun) {
                    tun = ShadowVpnServiceBuilder.last;
                    print("tun up address=" + tun.addresses + " dns=" + tun.dnsServers + " routes=" + tun.routes
                            + " allowed=" + tun.allowedApps + " disallowed=" + tun.disallowedApps + " mtu=" + tun.mtu
                            + " session=" + tun.session);
                }
                // Prints the notification's text and the title of its first action.
                Notification n = shadowOf(service.get()).getLastForegroundNotification();
                if (n != null) {
                    print("notification " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " [" + n.actions[0].title + "]");
                }
            }
            // A service that has stopped itself is destroyed here, as Android would, so the next
            // start request builds a new one.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
                print("service stopped");
                busy = true;
            }
            // When several toasts appear within one round, only the text of the latest is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                print("toast " + ShadowToast.getTextOfLatestToast());
            }
            // Drains every packet the app has written to the tun, until receive(0) returns null.
            for (byte[] p; (p = ShadowVpnServiceBuilder.receive(0)) != null; ) {
                print("tun -> " + HexFormat.of().formatHex(p) + " (" + summary(p) + ")");
            }
        }
    }

    void startedActivity(Intent intent) {
        // Only the consent dialog is answered; any other activity is printed by its action, or by
        // its component when it has no action.
        if (intent.getComponent() != null && intent.getComponent().equals(CONSENT.getComponent())) {
            print("activity VPN consent: " + (refuseConsent ? "refused" : "granted"));
            // The result reaches MainActivity as if the user had tapped in the dialog.
            shadowOf(activity).receiveResult(intent, refuseConsent ? MainActivity.RESULT_CANCELED : MainActivity.RESULT_OK, null);
            // Android asks again only until the user has once agreed.
            ShadowVpnService.setPrepareResult(refuseConsent ? CONSENT : null);
            // Each consent step covers only the next dialog.
            refuseConsent = false;
        } else {
            print("activity " + (intent.getAction() != null ? intent.getAction() : intent.getComponent()));
        }
    }

    static String summary(byte[] p) {
        try {
            Ipv4Packet ip = Ipv4Packet.parse(p, p.length);
            String protocol = ip.protocol == 1 ? "ICMP" : ip.protocol == 6 ? "TCP" : ip.protocol == 17 ? "UDP" : "proto " + ip.protocol;
            // destIp holds the unsigned value; the cast back to int keeps the same 32 bits for
            // dotted.
            return protocol + " " + dotted(ip.sourceIp) + " > " + dotted((int) ip.destIp) + ", " + ip.totalLength + " bytes";
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    /**
     * The top octet uses >>> so that it stays positive: 0xC0A80001 gives 192.168.0.1.
     */
    static String dotted(int ip) {
        return (ip >>> 24) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * Two digits per byte, in either case: "0aff" gives {10, -1}. An odd last digit is dropped,
     * and a non-hex digit throws NumberFormatException.
     */
    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** The Flutter codec's form: objects as HashMap, arrays as ArrayList, whole numbers as Integer. */
    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).opt(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).opt(i)));
            }
            return list;
        } else if (json instanceof Long) {
            // A Long is narrowed with intValue, so a value outside the int range keeps only its
            // low 32 bits.
            return ((Long) json).intValue();
        }
        // JSONObject.NULL, JSON's null, becomes Java null; any other value passes through
        // unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
