/*
 * Hosts the Flutter UI and bridges it to a native VPN library through one MethodChannel held in a
 * static field. Dart calls arrive in onMethodCall. ConnectEvent saves the credentials, registers
 * every node's hosts with NativeCall.AddNode and calls JNIStart on a worker thread. startVpn takes
 * the tunnel address and DNS servers and asks for VPN consent; onActivityResult then starts
 * SwooshVpnService, the traffic thread built at ConnectEvent and an optional timed disconnect. A
 * disconnect from Dart, from the local notification broadcast or from refused consent ends in
 * OnDisconnected on the channel, and Play in-app updates are checked on request and on every
 * resume.
 */
package com.valratia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.billing.BillingManager;
import app.billing.PrefsStore;
import app.tun.TunnelReader;

public class MainActivity extends FlutterActivity {

    /**
     * Set true in onResume and false only in onDestroy, so it stays true while the activity is
     * paused.
     */
    public static boolean isMainScreenRunning = false;
    /**
     * Static so that the traffic thread and the other callbacks can reach Dart; it is assigned in
     * configureFlutterEngine, and every invokeMethod call on it in this class is posted to the UI
     * thread.
     */
    public static MethodChannel callingMethodChannel;
    public static String channelName = "channel.flutter.dev/juechen";
    /**
     * Replaced by a new traffic thread at each ConnectEvent, started when consent is granted and
     * interrupted by onDisconnect.
     */
    public static Thread vpnThread;
    /**
     * The id of the notification that updateFlutterVPNDisconnect cancels.
     */
    public static int notificationId = 1010;

    /**
     * Taken from the user_id argument of the startBilling call.
     */
    public static String userID;

    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult to choose the update
     * toast.
     */
    public int updateRequestCode = 999;
    /**
     * Keeps the int default until checkUpdate sets IMMEDIATE; checkPendingUpdate also reads it, so
     * an update resumed before any checkUpdate uses that default.
     */
    public int updateType;
    public AppUpdateManager appUpdateManager;
    public Task<AppUpdateInfo> appUpdateInfoTask;
    public InstallStateUpdatedListener installStateListener;

    public boolean vpnConnected = false;
    /**
     * Device-wide byte totals from TrafficStats, captured at the start of each ConnectEvent.
     */
    public long rxBytesAtStart = 0;
    public long txBytesAtStart = 0;
    /**
     * startVpn fills these from its JSON and onActivityResult reads them once consent is granted;
     * vpnIp may carry a :port suffix, which is cut off there.
     */
    public String vpnDns1;
    public String vpnDns2;
    public String vpnIp;

    /**
     * Registered in configureFlutterEngine and unregistered in onDestroy.
     */
    public DisconnectBroadcastReceiver disconnectReceiver = new DisconnectBroadcastReceiver();

    /**
     * Treats the KEY_NOTIFICATION_DISCONNECT local broadcast as a disconnect with code 0.
     */
    public class DisconnectBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onDisconnect(0);
        }
    }

    // Reports the traffic counted by the tunnel once per second until interrupted
    public Thread createTrafficThread()
    {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Formats with exactly two fraction digits, using the default locale's
                    // separators.
                    NumberFormat decimalFormat = NumberFormat.getNumberInstance();
                    decimalFormat.setMinimumFractionDigits(2);
                    decimalFormat.setMaximumFractionDigits(2);
                    // The loop ends only through an exception; an interrupt during the sleep
                    // throws InterruptedException, and the catch then ends the thread quietly.
                    while (true) {
                        // The static counters are zeroed before each one-second sleep, so
                        // afterwards they hold only that second's bytes, and dividing by 1024
                        // gives KB/s; for example, 2560 bytes downloaded shows as 2.50 KB/s.
                        TunnelReader.downloadBytes = 0;
                        TunnelReader.uploadBytes = 0;
                        Thread.sleep(1000);

                        float up = TunnelReader.uploadBytes / 1024.f;
                        float down = TunnelReader.downloadBytes / 1024.f;

                        JSONObject jsonObject = new JSONObject();
                        // The JSON keys are localised labels from the native library, not fixed
                        // names.
                        jsonObject.put(NativeCall.JNIGetLangText("traffic_down"), decimalFormat.format(down) + " KB/s");
                        jsonObject.put(NativeCall.JNIGetLangText("traffic_up"), decimalFormat.format(up) + " KB/s");

                        sendNetworkSpeed(jsonObject.toString());
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isMainScreenRunning = false;
        try {
            // Guarded so that a failure here cannot prevent the receiver below from being
            // unregistered.
            appUpdateManager.unregisterListener(installStateListener);
        } catch (Exception ignored) { }
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(disconnectReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        isMainScreenRunning = true;
        // Resumes an update that the Play store reports the app as having already started.
        checkPendingUpdate();
    }

    /**
     * Expects JSON with order_id and product_id. When BillingManager.initFromData returns null,
     * nothing happens. A manager that reports ready goes straight to startConnection2(true);
     * otherwise connect is called.
     */
    public void startBilling(String order)
    {
        if (order == null)
            return;

        final BillingManager manager = BillingManager.initFromData(order, this);
        if (manager == null)
            return;
        if (manager.isReady())
            manager.startConnection2(true);
        else
            manager.connect();
    }

    /**
     * Called from the traffic thread; the hop to the UI thread is needed because Flutter requires
     * MethodChannel calls on the platform main thread.
     */
    public void sendNetworkSpeed(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callingMethodChannel.invokeMethod("networkSpeed", json);
            }
        });
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {

        // Runs before the channel handler is installed, so the native library has the activity
        // before the first CallMethod reaches onUIRequest.
        NativeCall.initNative(this);

        GeneratedPluginRegistrant.registerWith(flutterEngine);
        callingMethodChannel = new MethodChannel(flutterEngine.getDartExecutor(), channelName);
        callingMethodChannel.setMethodCallHandler(

            new MethodChannel.MethodCallHandler(){
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    // Forwards the arguments to the native library as a string and sends no reply
                    // on result.
                    if (call.method.equals("CallMethod")) {
                        NativeCall.onUIRequest(call.arguments().toString());
                    }
                    else if (call.method.equals("GetChannelId")) {
                        result.success(App.channelId);
                    } else if (call.method.equals("checkUpdate")) {
                        // Always asks for an IMMEDIATE update and replies nothing; the outcome
                        // arrives later in onActivityResult.
                        setUpdateType(MainActivity.this, AppUpdateType.IMMEDIATE);
                        runUpdateFlow(MainActivity.this);
                    } else if (call.method.equals("checkVpnState")) {
                        // Replies 1 while SwooshVpnService reports a connection, otherwise 0.
                        result.success(SwooshVpnService.isConnected() ? 1 : 0);
                    }  else if (call.method.equals("checkBilling")) {
                        // No action and no reply for this call.
                    } else if (call.method.equals("startBilling")) {
                        // order_id arrives as an int and is turned back into a string for the
                        // billing JSON, so 42 becomes "42"; no reply is sent on result.
                        int orderId = call.argument("order_id");
                        String orderTag = call.argument("id");
                        String accountId = call.argument("user_id");
                        userID = accountId;
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("order_id", String.valueOf(orderId));
                            jo.put("product_id", orderTag);
                            startBilling(jo.toString());
                        } catch (Exception ignored) {
                        }
                    } else if (call.method.equals("openVpnSetting")) {
                        // Opens the system VPN settings screen by its action string and sends no
                        // reply.
                        Intent intent = new Intent("android.net.vpn.SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else if (call.method.equals("DisconnectEvent")) {
                        // A disconnect requested from Dart, reported back with code 0.
                        onDisconnect(0);
                    }
                    else if (call.method.equals("onCheckConnection")) {
                        // Probes reachability off the UI thread because connect blocks. It replies
                        // 1 if a TCP connection to address:port opens within 6000 ms and 0 on any
                        // failure, and each reply is posted back to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try (Socket socket = new Socket()) {
                                    // Binding to port 0 lets the system pick the local address and
                                    // port before the connect.
                                    socket.bind(new InetSocketAddress(0));
                                    final int port = call.argument("port");
                                    String address = call.argument("address");
                                    // The host lookup can fail too; UnknownHostException is an
                                    // IOException and so gives 0.
                                    InetAddress inetAdd = InetAddress.getByName(address);
                                    socket.connect(new InetSocketAddress(inetAdd, port), 6000);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            result.success(1);
                                        }
                                    });

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            result.success(0);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            result.success(0);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                    else if (call.method.equals("ConnectEvent"))
                    {
                        // The new traffic thread is only started in onActivityResult, once the VPN
                        // is up.
                        MainActivity.vpnThread = createTrafficThread();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                rxBytesAtStart = TrafficStats.getTotalRxBytes();
                                txBytesAtStart =TrafficStats.getTotalTxBytes();

                                String appsData = call.argument("apps");
                                // isSmart is required because requireNonNull throws when it is
                                // absent; the string "1" sets tunnelReady and any other value
                                // clears it.
                                SwooshVpnService.tunnelReady = Objects.requireNonNull(call.argument("isSmart")).toString().equals("1");
                                // The split-tunnel list is rebuilt on each connect. If the JSON or
                                // its split_tunneling_apps array cannot be read, allowedApps keeps
                                // its previous content; if an entry fails partway, the list holds
                                // the names added so far.
                                try {
                                    JSONObject jo = new JSONObject(appsData);
                                    JSONArray apps = jo.getJSONArray("split_tunneling_apps");
                                    SwooshVpnService.allowedApps = new ArrayList<>();
                                    for (int i = 0; i < apps.length(); i++)
                                    {
                                        JSONObject jsonObject = apps.getJSONObject(i);
                                        String app = jsonObject.getString("app_name");
                                        SwooshVpnService.allowedApps.add(app);
                                    }
                                }
                                catch (Exception ignored) {}

                                ArrayList<HashMap<String, Object>> ipList;
                                HashMap<String, Object> vpnConfig;
                                String username;
                                String password;
                                String pMid;
                                String connectData;
                                // A value whose type does not match its variable fails here, and
                                // the call is answered with an UNAVAILABLE error instead of
                                // starting.
                                try {
                                    ipList = call.argument("nodes");
                                    vpnConfig = call.argument("vpn_config");
                                    username = call.argument("username");
                                    password = call.argument("password");
                                    pMid = call.argument("pMid");
                                    connectData = call.argument("connect_data");
                                    String debugInfo = call.argument("debug_info");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            result.error("UNAVAILABLE", "invalid parameter.", null);
                                        }
                                    });
                                    return;
                                }

                                // Cleared for the new attempt; onVpnCreate sets it again.
                                vpnConnected = false;

                                // The four connection values are stored in PrefsStore, each under
                                // its own key, before JNIStart runs.
                                PrefsStore.getInstance(getApplicationContext()).saveString(PrefsStore.userKey, username);
                                PrefsStore.getInstance(getApplicationContext()).saveString(PrefsStore.passwordKey, password);
                                PrefsStore.getInstance(getApplicationContext()).saveString(PrefsStore.midKey, pMid);
                                PrefsStore.getInstance(getApplicationContext()).saveString(PrefsStore.dataKey, connectData);

                                // Each node becomes a group index i and each of its hosts a member
                                // index j, so the second host of the first node is registered as
                                // AddNode(0, 1, ...). debug_info, disable_tcp and disable_udp come
                                // from the node and are shared by all its hosts.
                                for(int i = 0; i <  ipList.size(); i++)
                                {
                                    HashMap<String, Object> n = ipList.get(i);
                                    String debugInfo_node = (String) n.get("debug_info");
                                    // Each cast needs the value to be present and decoded as an
                                    // Integer.
                                    int disable_tcp = (int) n.get("disable_tcp");
                                    int disable_udp = (int)  n.get("disable_udp");


                                    ArrayList<HashMap<String, Object>> hosts = (ArrayList<HashMap<String, Object>>) n.get("hosts");
                                    for (int j =0; j < hosts.size(); j++)
                                    {
                                        HashMap<String, Object> host= hosts.get(j);
                                        String ip = (String)host.get("ip");
                                        int port = (int)host.get("port");
                                        NativeCall.AddNode(i, j, ip, debugInfo_node, port, disable_tcp, disable_udp);
                                    }
                                }

                                // These defaults apply when vpn_config is null, lacks a key or
                                // holds a non-int value. Each read is tried on its own, so one bad
                                // entry does not reset the others.
                                int vpn_type = 1;
                                int vpn_time = 180;
                                int vpn_keep = 2;
                                int tcp_nodelay = 1;

                                try {vpn_type = (int)vpnConfig.get("vpn_type");} catch (Exception ignored) {}
                                try {vpn_time = (int)vpnConfig.get("vpn_time");} catch (Exception ignored) {}
                                try {vpn_keep = (int)vpnConfig.get("vpn_keep");} catch (Exception ignored) {}
                                try {tcp_nodelay = (int)vpnConfig.get("tcp_nodelay");} catch (Exception ignored) {}

                                // JNIStart runs on this worker thread, and the reply 85 is sent as
                                // soon as it returns; the reply carries no status from it.
                                NativeCall.JNIStart(username, password, pMid, connectData, vpn_type, vpn_time, vpn_keep, tcp_nodelay);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        result.success(85);
                                    }
                                });
                            }
                        }).start();

                    } else {
                        // Any other method name is answered as not implemented.
                        result.notImplemented();
                    }
                }
            }

        );

        // appUpdateManager is created here, and checkPendingUpdate in onResume relies on it
        // already existing.
        initAppUpdate();
        registerDisconnectReceiver();
    }

    public void notifyPurchase(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from invokeMethod is caught and dropped.
                    callingMethodChannel.invokeMethod("notifyPurchase", json);
                } catch (Exception ignored) {
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Maps the update flow's result to a localised toast: started on RESULT_OK, cancelled on
        // RESULT_CANCELED, failed on RESULT_FIRST_USER.
        if (requestCode == updateRequestCode) {
            if (resultCode == RESULT_OK)
                Toast.makeText(this, NativeCall.JNIGetLangText("download_start"), Toast.LENGTH_LONG).show();
            else if (resultCode == RESULT_CANCELED)
                Toast.makeText(this, NativeCall.JNIGetLangText("download_cancel"), Toast.LENGTH_LONG).show();
            else if (resultCode == RESULT_FIRST_USER)
                Toast.makeText(this, NativeCall.JNIGetLangText("download_fail"), Toast.LENGTH_LONG).show();
        }

        // A non-OK result of the VPN consent reports a disconnect with -1.
        if (resultCode == RESULT_OK) {
            // Request code 0 is the VPN consent from startVpn, which also calls this method
            // directly with RESULT_OK when consent was already held.
            if (requestCode == 0) {
                final String ip = vpnIp.split(":")[0];
                Intent intent = SwooshVpnService.createIntent(ip, vpnDns1, vpnDns2, this);
                // startForegroundService exists from API 26 on; older releases use startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }

                // Thread.start may run only once per Thread object, so this depends on
                // ConnectEvent having made a new vpnThread before each consent.
                vpnThread.start();
                onVpnCreate();
            }
        } else if (requestCode == 0) {
            updateFlutterVPNDisconnect(-1);
        }
    }

    /**
     * The common path for notification and Dart disconnects. It marks the VPN down and interrupts
     * the traffic thread so that its sleep throws and the loop ends; onVpnDisConnect then stops
     * the native and service sides.
     */
    public void onDisconnect(int errorCode) {
        vpnConnected = false;
        vpnThread.interrupt();
        onVpnDisConnect(errorCode);
    }

    public void onVpnCreate() {
        vpnConnected = true;

        // When remainingSeconds is non-zero, DisconnectVPNWorker is scheduled after that many
        // seconds under workTag; a value of 600 ends the tunnel ten minutes after connecting
        // unless onVpnDisConnect cancels it first.
        if (DisconnectVPNWorker.remainingSeconds != 0) {
            OneTimeWorkRequest disconnectRequest = new OneTimeWorkRequest.Builder(DisconnectVPNWorker.class)
                    .setInitialDelay(DisconnectVPNWorker.remainingSeconds, TimeUnit.SECONDS)
                    .addTag(DisconnectVPNWorker.workTag)
                    .build();
            WorkManager.getInstance(this).enqueue(disconnectRequest);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // OnConnected is sent with no argument.
                callingMethodChannel.invokeMethod("OnConnected", null);
            }
        });
    }

    public void onVpnDisConnect(final int errorCode) {

        // The stopping runs on its own thread, so the timer cancel and the OnDisconnected message
        // do not wait for JNIStop or stopVpn.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeCall.JNIStop();
                    SwooshVpnService.stopVpn();
                } catch (Exception ignored) {
                }
            }
        }).start();

        // Cancelling by tag drops any pending timed disconnect from onVpnCreate.
        WorkManager.getInstance(this).cancelAllWorkByTag(DisconnectVPNWorker.workTag);
        updateFlutterVPNDisconnect(errorCode);
    }

    public void protectFD(int fd) {
    }

    /**
     * Passes the buffer and its size to SwooshVpnService.queueOutgoingPacket; any exception is
     * printed and not rethrown.
     */
    public void writeTun(byte[] ip_packet, int sz) {
        try {
            SwooshVpnService.queueOutgoingPacket(ip_packet, sz);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts route to Dart as CallUIMethod on the UI thread.
     */
    public void onCppRespone(final String route, final byte[] data) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callingMethodChannel.invokeMethod("CallUIMethod", route);
            }
        });
    }

    /**
     * Creates the Play update manager and registers handleInstallState for install-state changes;
     * onDestroy removes the listener.
     */
    public void initAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // startUpdateFlow fetches a fresh task on every checkUpdate call, since an update info
        // starts one flow only.
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        installStateListener = state -> handleInstallState(state);

        appUpdateManager.registerListener(installStateListener);
    }

    /**
     * Expects JSON with ip, dns1 and dns2; bad JSON or a missing key makes it return quietly
     * without asking for consent.
     */
    public void startVpn(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            vpnIp = jsonObject.getString("ip");
            vpnDns1 = jsonObject.getString("dns1");
            vpnDns2 = jsonObject.getString("dns2");

            // VpnService.prepare returns null when this app already holds VPN consent, so the
            // granted path runs at once; otherwise the system dialog opens with request code 0.
            Intent vpnIntent = VpnService.prepare(this);
            if (vpnIntent != null) {
                startActivityForResult(vpnIntent, 0, null);
            } else {
                onActivityResult(0, RESULT_OK, null);
            }
        } catch (Exception ignored) {
        }
    }

    // Updates

    public static void handleInstallState(InstallState state) {
        state.installStatus();
    }

    public static void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        appUpdateInfo.installStatus();
    }

    /**
     * When an update is available and updateType is allowed, starts the Play update flow with
     * updateRequestCode, and the result returns to onActivityResult. Any exception from the flow's
     * start is dropped.
     */
    public final void startUpdateFlow() {
        try {
            appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {

                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(getUpdateType(MainActivity.this))) {
                        try {
                            getAppUpdateManager(MainActivity.this).startUpdateFlowForResult(
                                    appUpdateInfo,
                                    MainActivity.this,
                                    AppUpdateOptions.newBuilder(getUpdateType(MainActivity.this)).build(),
                                    getUpdateRequestCode(MainActivity.this));
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The success listener in startUpdateFlow reads the update settings through these static
     * accessors.
     */
    public static int getUpdateRequestCode(MainActivity mainActivity) {
        return mainActivity.updateRequestCode;
    }

    public static int getUpdateType(MainActivity mainActivity) {
        return mainActivity.updateType;
    }

    public static AppUpdateManager getAppUpdateManager(MainActivity mainActivity) {
        return mainActivity.appUpdateManager;
    }

    public static void setUpdateType(MainActivity mainActivity, int updateType) {
        mainActivity.updateType = updateType;
    }

    public static void runUpdateFlow(MainActivity mainActivity) {
        mainActivity.startUpdateFlow();
    }

    /**
     * Also clears the notification with notificationId; the code reaches Dart as a string, so
     * refused consent sends "-1".
     */
    public void updateFlutterVPNDisconnect(final int errorCode) {
        NotificationManagerCompat.from(this.getApplicationContext()).cancel(notificationId);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callingMethodChannel.invokeMethod("OnDisconnected", String.valueOf(errorCode));
            }
        });
    }

    /**
     * Registered with LocalBroadcastManager, so it sees only broadcasts sent through that manager
     * inside this process, such as those from NotificationClickReceiver.
     */
    public final void registerDisconnectReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("KEY_NOTIFICATION_DISCONNECT");
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(disconnectReceiver, intentFilter);
    }

    /**
     * Only an update the app itself had started and left in progress is resumed, with the current
     * updateType and request code.
     */
    public final void startUpdateIfNeeded(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        this,
                        AppUpdateOptions.newBuilder(updateType).build(),
                        updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes two separate info requests: one resumes a pending app-started update, and the other
     * passes the info to handleUpdateInfo.
     */
    public void checkPendingUpdate() {

        try {
            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> startUpdateIfNeeded(appUpdateInfo));
            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> handleUpdateInfo(appUpdateInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
