/*
 * Stops the native layer and then the VPN service on any broadcast it receives, dropping any
 * exception.
 */
package com.valratia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            NativeCall.JNIStop();
            SwooshVpnService.stopVpn();
        } catch (Exception ignored){

        }
    }
}
