package com.briletia.ibexcartera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Target of the repeating alarm set by MyScheduleReceiver. Each tick starts AlertService, which
 * checks the active alerts. The intent carries no action or extras, so the PendingIntent that
 * AlertService rebuilds to cancel the alarm matches this one.
 */
public class MyStartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyStartServiceReceiver", "start AlertService");
        context.startService(new Intent(context, AlertService.class));
    }
}
