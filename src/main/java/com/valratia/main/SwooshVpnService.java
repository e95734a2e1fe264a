/*
 * Runs a VPN service whose configuration arrives through static fields set by createIntent before
 * the service starts. onCreate calls startTunnel, which has setupVpn establish the tun interface
 * and, when tunnelReady is set, start the engine and load the route table and domain filter.
 * startTunnel then runs one TunnelReader thread that passes packets through a matcher. teardown
 * and the static stopVpn shut down the engine, the reader thread and the interface, and other code
 * reaches the running service through the static instance.
 */
package com.valratia.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import app.billing.PrefsStore;
import app.billing.ResourceIds;
import app.dns.DnsMessage;
import app.engine2.EngineConfig;
import app.engine2.ElmeniaTunnel;
import app.engine2.PacketSink;
import app.engine2.SocketProtector;
import app.ipv4.Ipv4Packet;
import app.net.IpRanges;
import app.net.PrefixMatcher;
import app.net.PublicSuffixList;
import app.tun.TunnelReader;
import app.udp.DnsPacket;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * VpnService that routes all IPv4 traffic into a tun device. Packets from the VPN address whose
 * destination is in the loaded CIDR table, and DNS queries for names accepted by the domain
 * filter, are copied into the ElmeniaTunnel engine. Every other packet is left to TunnelReader.
 */
public class SwooshVpnService extends VpnService {
    /**
     * Null until setupVpn establishes the interface; setupVpn returns at once while it is
     * non-null, so repeated calls keep the first interface.
     */
    public ParcelFileDescriptor tunnelFd = null;

    /**
     * Set in onCreate; stopVpn and queueOutgoingPacket reach the service through it.
     */
    public static SwooshVpnService instance;
    public static boolean running = false;
    /**
     * Package names as Strings; when non-empty, only these apps are routed into the VPN, otherwise
     * every app except this one is.
     */
    public static ArrayList allowedApps;
    /**
     * Set by createIntent; setupVpn fills any null one with a default and saves all three to
     * preferences.
     */
    public static String dnsPrimary, dnsSecondary, vpnAddress;
    public static MainActivity mainActivity;
    /**
     * Gates engine start and table loading in setupVpn, so it must be true before setupVpn runs;
     * otherwise the matcher finds no tables and returns false for every packet.
     */
    public static boolean tunnelReady = false;
    public static ConnectionState state = ConnectionState.eIdeal;
    /**
     * Capacity 1000, created in startTunnel and shared with the TunnelReader; queueOutgoingPacket
     * uses offer, which drops the packet instead of blocking when the queue is full.
     */
    public BlockingQueue<ByteBuffer> packetQueue;
    public ExecutorService executor;
    public BlockingQueue<ByteBuffer> outputQueue;

    public ElmeniaTunnel engine;
    /**
     * The VPN address as an int from IpRanges.parseIpv4, compared with each packet's source
     * address.
     */
    public int vpnIp;
    public PendingIntent pendingIntent;
    public IpRanges routeTable;
    public PublicSuffixList domainFilter;
    public ScheduledExecutorService scheduler;

    public enum ConnectionState
    {
        eIdeal, eConnecting, eConnected, eDisconnecting, eDisconnected
    }

    /**
     * Closes each argument in order, skipping a null one. An IOException from one is dropped, so
     * the remaining ones are still closed.
     */
    public static void closeQuietly(Closeable... closables) {
        for(Closeable closable : closables){
            try{
                if (closable != null)
                    closable.close();
            }catch (IOException e){

            }
        }
    }

    /**
     * Does nothing when no instance exists; teardown runs before the foreground notification is
     * removed and the service stops itself.
     */
    public static void stopVpn(){
        if(instance != null){
            instance.teardown();
            instance.stopForeground(true);
            instance.stopSelf();
        }
    }

    /**
     * Values go into static fields, not intent extras, so they must be set before the service is
     * created, when setupVpn reads them.
     */
    public static Intent createIntent(String vpnAddress,
                                      String dns1,
                                      String dns2,
                                      MainActivity mainActivity) {
        SwooshVpnService.vpnAddress = vpnAddress;
        SwooshVpnService.dnsPrimary = dns1;
        SwooshVpnService.dnsSecondary = dns2;
        SwooshVpnService.mainActivity = mainActivity;
        return new Intent(mainActivity, SwooshVpnService.class);
    }

    public static boolean isConnected(){
        return state == ConnectionState.eConnected;
    }

    /**
     * Every Throwable is swallowed, so a failed write to the tun device loses that packet
     * silently; this backs the engine's packet sink.
     */
    public static void writeQuietly(OutputStream out, byte[] buffer, int length) {
        try {
            out.write(buffer, 0, length);
        } catch (Throwable e) {
        }
    }

    public static void queueOutgoingPacket(byte[] packet, int length){
        instance.getPacketQueue().offer(ByteBuffer.wrap(packet, 0, length));
    }

    /**
     * The engine is stopped first with its errors ignored, so the executor shutdown, which
     * interrupts the reader, and the descriptor close still run; the foreground notification is
     * left for stopVpn to remove.
     */
    public void teardown(){
        try {
            if (engine != null) {
                engine.stop();
            }
        } catch (Throwable ignored){

        }

        packetQueue = null;
        outputQueue = null;
        if(executor != null){
            executor.shutdownNow();
        }

        closeQuietly(tunnelFd);

        state = ConnectionState.eDisconnected;

        if(scheduler != null)
            scheduler.shutdown();
    }

    /**
     * Acts only on Android O and above, where notification channels are required; on older
     * versions no notification is posted and the service is not moved to the foreground.
     */
    public final void showNotification(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String mainChannelId = "com.valratia.main";
            String NOTIFICATION_CHANNEL_ID = "com.valratia.main.VpnService";

            String channelName = "my.service";
            NotificationChannel  chan  = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel chan2 = new NotificationChannel(mainChannelId, "BrightwayChannel",
                    NotificationManager.IMPORTANCE_HIGH);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan2);
            manager.createNotificationChannel(chan);

            // The notification's action sends a broadcast with this action to
            // NotificationClickReceiver.
            Intent disconnectIntent = new Intent(this, NotificationClickReceiver.class);
            disconnectIntent.setAction("key_notification_click");
            PendingIntent disconnectPendingIntent = PendingIntent.getBroadcast(this, 0, disconnectIntent, PendingIntent.FLAG_MUTABLE);

            NotificationCompat.Builder builder=new NotificationCompat.Builder(this, "com.valratia.main")
                    .setOngoing(true)
                    .setSmallIcon(ResourceIds.resIdPrimary)
                    .setContentText(NativeCall.JNIGetLangText("notify_content"))
                    .setPriority(4)
                    .addAction(ResourceIds.resIdSecondary, NativeCall.JNIGetLangText("notify_btn_name_disconenct"), disconnectPendingIntent);

            Notification notification = builder.build();
            // Notification id 2; FOREGROUND_SERVICE_TYPE_MANIFEST applies the foreground service
            // types declared in the manifest.
            ServiceCompat.startForeground(this, 2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
        }
    }

    public BlockingQueue<ByteBuffer> getPacketQueue(){
        return packetQueue;
    }

    /**
     * Returns false if starting the engine throws; the new engine is still stored in the engine
     * field.
     */
    public final boolean startEngine(final VpnService vpnService,
                                String localAddress,
                                int prefixLength,
                                final OutputStream tundevOut){
        // Packets the engine emits are written straight to the tun device through writeQuietly.
        PacketSink sink = (packet, length) -> writeQuietly(tundevOut, packet, length);
        // protect keeps the engine's own sockets outside the VPN so their traffic does not loop
        // back into the tun device; any failure is reported to the engine as false.
        SocketProtector protector = new SocketProtector() {
            @Override
            public boolean protectSocket(Socket socket) {
                try {
                    return vpnService.protect(socket);
                } catch (Throwable t) {
                    return false;
                }
            }

            @Override
            public boolean protectDatagram(DatagramSocket socket) {
                try {
                    return vpnService.protect(socket);
                } catch (Throwable t) {
                    return false;
                }
            }
        };
        EngineConfig config = new EngineConfig(
                localAddress,
                prefixLength,
                60001,
                60002,
                1500,
                1024,
                4096,
                128,
                50L,
                1000L,
                16 * 1024,
                30_000L,
                5_000L,
                256
        );
        engine = new ElmeniaTunnel();
        try {
            engine.start(config, sink, protector);
            return true;
        }catch (Exception ignored){
        }
        return false;
    }

    /**
     * setupVpn must run first because it establishes tunnelFd, which the reader reads from; if no
     * interface was established, tunnelFd is null and the getFileDescriptor call below throws.
     */
    public void startTunnel(){
        setupVpn();
        packetQueue = new ArrayBlockingQueue<>( 1000);
        executor = Executors.newFixedThreadPool(1);
        outputQueue = new ArrayBlockingQueue<>(1000);

        PrefixMatcher prefixMatcher = new PrefixMatcher() {


            @Override
            //determine whether need to inject packet in the tunnel for the tunnel processing
            public boolean matches(byte[] packet, int length) {

                // Returns false without inspecting the packet for an empty length, or until the
                // route table, domain filter and engine all exist; an unparseable packet also
                // gives false.
                boolean needTunnelProcess = false;
                if(length <= 0 || routeTable == null || domainFilter == null)
                    return needTunnelProcess;

                if(engine == null)
                    return needTunnelProcess;

                Ipv4Packet ipv4P;
                try{
                    //parse ipv4 data packet
                    ipv4P = Ipv4Packet.parse(packet, length);
                }catch (IllegalArgumentException e){
                    return false;
                }

                // only packets sent from the configured vpn address
                if(ipv4P.sourceIp == vpnIp){
                    // destination inside the configured cidr routes
                    needTunnelProcess = routeTable.contains((int) ipv4P.destIp);

                    //UDP
                    if(!needTunnelProcess && ipv4P.protocol == 17){

                        // Only reached for a destination outside the route table.
                        DnsPacket dnsPacket = DnsPacket.fromIpv4(ipv4P);

                        // DNS query: tunnel it when a queried name is in the allowed domain list
                        if(dnsPacket.destPort == 53)
                        {
                            // One accepted question name is enough. Example: a UDP query from
                            // vpnIp to port 53, outside the route table, naming an accepted
                            // domain, is copied into the engine and the matcher returns true.
                            DnsMessage dnsMsg = DnsMessage.parse(dnsPacket.payload);

                            for(Object entry : dnsMsg.questions){
                                DnsMessage.Question q = (DnsMessage.Question) entry;
                                if(domainFilter.isCnDomain(q.name)){
                                    needTunnelProcess = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if(needTunnelProcess)
                {
                    // The engine gets its own array of exactly length bytes, separate from the
                    // buffer the reader passed in.
                    byte[] pkt = new byte[length];
                    System.arraycopy(packet, 0, pkt, 0, length);
                    engine.injectPacket(pkt, length);
                }
                return needTunnelProcess;
            }
        };

        // The reader runs on the single executor thread, so shutdownNow in teardown interrupts it.
        TunnelReader tunReader = new TunnelReader(tunnelFd.getFileDescriptor(), packetQueue, prefixMatcher);
        executor.submit(tunReader);
        // Marked connected once the reader is submitted, whether or not the engine started.
        state = ConnectionState.eConnected;
        showNotification();
        NativeCall.JNIReadPacket(null, 0,4,0);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the tunnel starts, so stopVpn called from the background thread on failure
        // finds this instance.
        instance = this;
        // Without the main screen, prefs are initialised first and the tunnel starts on its own
        // thread, where an exception stops the service. Otherwise startTunnel runs on the main
        // thread and its exceptions leave onCreate.
        if(!MainActivity.isMainScreenRunning){
            PrefsStore.getInstance(getApplicationContext());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        startTunnel();
                    }catch (Exception e){
                        // Without a tunnel the service has nothing to do, so it stops.
                        stopVpn();
                    }
                }
            }).start();
        } else {
            startTunnel();
        }
    }



    @Override
    public void onDestroy() {
        // Any exception, for example from a null mainActivity after a restart, is dropped so
        // destruction completes.
        super.onDestroy();
        try {
            executor.shutdownNow();
            teardown();

            mainActivity.updateFlutterVPNDisconnect(0);
        } catch (Exception e){

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // starts the tunnel again, and the intent is never read.
        return START_STICKY;
    }


    /**
     * Any exception not caught by the inner handlers ends the whole process through System.exit.
     */
    public void setupVpn()
    {
        try {
            if(tunnelFd != null)
                return;


            Context context = mainActivity == null ? getApplicationContext() : mainActivity;

            Intent intent = new Intent(context, MainActivity.class);

            // Defaults apply only to fields that are still null, and the resulting values are
            // saved to preferences below.
            dnsPrimary = dnsPrimary == null ? "8.8.4.4" : dnsPrimary;
            dnsSecondary = dnsSecondary == null ? "8.8.8.8" : dnsSecondary;
            vpnAddress = vpnAddress == null ? "10.98.0.12" : vpnAddress;

            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            Builder builder = new Builder();
            // A prefix of 32 gives the interface this single address.
            builder.addAddress(vpnAddress, 32);

            // A DNS address the builder rejects is skipped, leaving the VPN without that server.
            try {
                builder.addDnsServer(dnsPrimary);
            }catch (Exception ignored){
            }

            vpnIp = IpRanges.parseIpv4(vpnAddress);

            // Blocking mode makes reads and writes on the tun descriptor wait instead of returning
            // immediately.
            builder.setBlocking(true);

            try {
                builder.addDnsServer(dnsSecondary);
            }catch (Exception ignored){
            }

            // 添加需要加入vpn的app
            if (allowedApps != null && allowedApps.size() > 0) {
                Iterator apps = allowedApps.iterator();
                while (apps.hasNext()) {
                    String packageName = (String) apps.next();

                    // An app that is not installed is skipped.
                    try {
                        builder.addAllowedApplication(packageName);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // With no app list, this app is excluded so its own traffic stays outside the VPN;
                // the allowed and disallowed lists are never both set, since the builder rejects
                // mixing them.
                builder.addDisallowedApplication(App.appContext.getPackageName());
            }

            PrefsStore.getInstance(context).saveString(PrefsStore.dns1Key, dnsPrimary);
            PrefsStore.getInstance(context).saveString(PrefsStore.dns2Key, dnsSecondary);
            PrefsStore.getInstance(context).saveString(PrefsStore.addressKey, vpnAddress);

            // 所有流量走vpn
            builder.addRoute("0.0.0.0", 0);

            // The interface MTU is 1499, one below the 1500 packet size given in the engine
            // config.
            builder.setMtu(1500 - 1);
            tunnelFd = builder.setSession("BrightwayVPN")
                    .setConfigureIntent(pendingIntent)
                    .establish();

            // establish returns null when the app is no longer prepared as the VPN, for example
            // after the user revokes it; setup then stops with no engine.
            if(tunnelFd == null){
                return;
            }

            if(tunnelReady){
                // If the engine fails to start, the route table and domain filter are not loaded,
                // so the matcher sends nothing to the engine.
                if(!startEngine(SwooshVpnService.this,
                        vpnAddress,
                        32,
                        new FileOutputStream(tunnelFd.getFileDescriptor())
                )){
                    return;
                }

                // Route and domain data come from the native layer as raw bytes; the domain filter
                // is assigned before loading, so a failed load leaves the object in place.
                byte[] cidrData = NativeCall.JNIGetCidrRouteConfig();
                byte[] allowDomainConfig = NativeCall.JNIGetAllowDomainConfig();
                routeTable = new IpRanges();
                routeTable.load(cidrData);
                try{
                    domainFilter = new PublicSuffixList();
                    domainFilter.load(allowDomainConfig, null);
                } catch (Exception ignored){
                }
            }
        }catch (Exception e){
            System.exit(0);
        }
    }
}
