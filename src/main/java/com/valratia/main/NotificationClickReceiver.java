/*
 * Relays each broadcast it receives as the in-process KEY_NOTIFICATION_DISCONNECT local broadcast,
 * which MainActivity handles as a disconnect with code 0. It skips intents whose isFromReceiver
 * extra is true; an absent extra counts as false.
 */
package com.valratia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("isFromReceiver", false))
        {
            return;
        }

        Intent disconnectIntent = new Intent();
        disconnectIntent.setAction("KEY_NOTIFICATION_DISCONNECT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(disconnectIntent);

    }
}
