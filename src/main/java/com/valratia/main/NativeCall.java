/*
 * Loads the juechen_vpn library in a static initialiser, which runs before any of these static
 * native methods can be called. It declares the JNI entry points that start and stop the tunnel,
 * feed it packets, register nodes, and return config bytes and localised text.
 */
package com.valratia.main;

public class NativeCall {
    static {
        System.loadLibrary("juechen_vpn");
    }

    public static native void initNative(Object mainActivity);
    public static native void onUIRequest(String body);

    public static native void JNIStart(String waUsername, String waPassword, String pMid, String connect_data,
                                       int vpn_type, int vpn_time, int vpn_keep, int tcp_nodelay);
    public static native void JNIStop();
    public static native void JNIReadPacket(byte[] packet, int sz, int ts, long irx);
    public static native byte[] JNIGetAllowDomainConfig();
    public static native byte[] JNIGetCidrRouteConfig();
    public static native String JNIGetLangText(String key);

    public static native void AddNode(int group, int node, String ip, String debug_info, int port, int disable_tcp, int disable_udp);
}
