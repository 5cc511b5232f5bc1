/*
 * Handles one custom broadcast action by starting NotifyService; any other action is only logged.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("AlarmReceiver","onReceive: " + intent.getAction());

        if (intent.getAction().equals("com.belrelix.hunger.SHOW_WINDOW")) {
            Log.e("here", "broadcast receiver");

            // The intent names NotifyService by class, so it reaches that service without needing
            // an action.
            Intent notifyIntent = new Intent(context, NotifyService.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(notifyIntent);

        }
    }

}
