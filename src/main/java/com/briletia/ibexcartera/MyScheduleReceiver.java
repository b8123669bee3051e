/*
 * Starts a repeating wake-up alarm that broadcasts to MyStartServiceReceiver, but only if at least
 * one stored alert is switched on. Each alert slot from 0 to MAX_ALERTAS - 1 is checked through
 * Prefs. When none is active the receiver returns without touching any alarm already set.
 */
package com.briletia.ibexcartera;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class MyScheduleReceiver extends BroadcastReceiver {
    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    private static final long REPEAT_TIME = 1000 * 60 * 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyScheduleReceiver", "action: " + intent.getAction());

        // comprobar si hay alguna alarma activa y entonces activar servicio
        boolean alarmasActivas = false;
        for (int indice = 0; indice < Prefs.MAX_ALERTAS; indice++) {
            boolean activa = Prefs.getAlertaActiva(context, indice);
            if (activa) {
                alarmasActivas = true;
            }
        }
        if (alarmasActivas) {
            Log.d("REPEAT_TIME", "" + REPEAT_TIME);

            Log.d("IBEX", "broadcastreceiver");
            AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent startIntent = new Intent(context, MyStartServiceReceiver.class);
            // FLAG_CANCEL_CURRENT cancels any existing pending broadcast with the same intent and
            // request code 0 before this one is created.
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Calendar cal = Calendar.getInstance(); // Start 30 seconds from now
            cal.add(Calendar.SECOND, 30);
            // InexactRepeating allows Android to optimize the energy consumption
            service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), REPEAT_TIME, pending);
        }
    }
}
