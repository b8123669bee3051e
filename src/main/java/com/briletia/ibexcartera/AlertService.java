/*
 * Checks stored price alerts against live quotes and notifies when one is met. onHandleIntent
 * walks every alert slot from 0 to Prefs.MAX_ALERTAS-1. For each active slot it loads the symbol's
 * current quote through ListadoValoresIbex and compares it with the stored reference: price for
 * condition codes 0 and 1, percentage for the others. A met alert is cancelled and, if enabled,
 * posted as a notification. When no slot is still active after the pass, the broadcast alarm is
 * cancelled and the service stops itself.
 */
package com.briletia.ibexcartera;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.DecimalFormat;

public class AlertService extends IntentService {

    /**
     * These fields hold the slot being processed. onHandleIntent sets them on each iteration, and
     * cumpleCondicion and createNotification read them, so those two only make sense right after
     * the loop has loaded a slot.
     */
    private Valor v;
    String simbolo;
    int condicion=0;
    String referencia;
    /**
     * Serves as both the notification id and the PendingIntent request code. createNotification
     * increments it after each post.
     */
    int idNotificacion=0;

    public AlertService() {
        super("HelloIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Double valorActual;
        Double valorReferencia;

        boolean activas=false;
        // Inactive slots skip the comparison but still reach the active check after the if block.
        for (int i=0;i<Prefs.MAX_ALERTAS;i++) {
            if (Prefs.getAlertaActiva(this,i)) {
                simbolo = Prefs.getAlertaSimbolo(this, i);
                condicion = Prefs.getAlertaCondicion(this, i);
                Log.d("SERVICIO", "ALERTA");
                v = new ListadoValoresIbex(this).obtenerValor(simbolo);
                Log.d("SERVICIO", v.cotizacion);

                if (condicion==0 || condicion==1) { //comparar con precio
                    // The assignment inside the call also stores the raw reference string in the
                    // field. cumpleCondicion parses that string again and the notification text
                    // prints it.
                    valorReferencia = Double.valueOf(referencia = Prefs.getAlertaPrecioReferencia(this, i));
                    valorActual = v.getCotizacionD();
                }
                else {
                    valorReferencia = Double.valueOf(referencia = Prefs.getAlertaPorcentajeReferencia(this, i));
                    valorActual = v.getPorcentajeD();
                }
                // The difference is actual minus reference. With a reference of 10.00 and a quote
                // of 10.25 it is 0.25, formatted as "0.25". Below the reference it turns negative,
                // for example "-0.40".
                Double diferencia = (valorReferencia-valorActual)*-1;
                DecimalFormat dfSigned = new DecimalFormat("0.00");
                String dif = dfSigned.format(diferencia);

                if (cumpleCondicion()) {

                    Log.d("SERVICIO","notificacion");

                    // The alert is cancelled before notifying, so a met condition fires once
                    // rather than on every later run.
                    Prefs.cancelAlerta(this, i);
                    //Notificacion
                    String textoenlatela = simbolo + " " + getString(R.string.cotizacion);
                    // Codes 0 and 2 are "above" conditions and 1 and 3 are "below". Codes 2 and 3
                    // also get a percent sign instead of the currency symbol.
                    if (condicion == 0 || condicion == 2)
                        textoenlatela += " > "; //superior
                    else
                        textoenlatela += " < "; //inferior

                    textoenlatela += " " + referencia;
                    if (condicion==2 || condicion==3)
                        textoenlatela+="%";
                    else
                        textoenlatela+= Prefs.SIMBOLO_MONEDA;

                    textoenlatela+=" (dif: " + dif + ")";

                    String texto = getString(R.string.cotizacion) + " " + v.cotizacion;
                    texto += "? " + v.porcentaje + " (dif: " + dif + ")";

                    if (Prefs.getAlertaNotificacion(this, i))
                        createNotification(textoenlatela, textoenlatela, texto);
                    Prefs.getAlertaEmail(this, i);
                }
            }
            // The flag is read again after any cancellation above, so activas reflects each slot's
            // state at the end of this pass.
            if (Prefs.getAlertaActiva(this,i))
                activas=true;
        }
        if (!activas) //Si no hay alertas anular servicio
        {
            // AlarmManager.cancel drops any alarm whose PendingIntent matches this broadcast to
            // MyStartServiceReceiver with request code 0, so the periodic runs stop until
            // something schedules them again.
            AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            PendingIntent pintent =PendingIntent.getBroadcast(this, 0, new Intent(this, MyStartServiceReceiver.class),PendingIntent.FLAG_CANCEL_CURRENT);
            alarm.cancel(pintent);
            stopSelf();
        }

    }

    public boolean cumpleCondicion() {
        Double cotizacion = v.getCotizacionD();
        Double porcentaje = v.getPorcentajeD();
        // The method relies on v, condicion and referencia having been set for the same slot. A
        // reference string that is not a number makes Double.valueOf throw NumberFormatException.
        Double referenciaD = Double.valueOf(referencia);
        // A quote of exactly 0 never triggers, whatever the condition.
        if (cotizacion == 0)
            return false;

        // Comparisons are strict. With condition 1 and a reference of 8.50, a quote of 8.40
        // triggers but 8.50 does not. Codes outside 0 to 3 fall through and return false.
        switch (condicion) {
            case 0: if (cotizacion.compareTo(referenciaD) > 0)
                        return true;
                    break;
            case 1: if (referenciaD.compareTo(cotizacion) > 0)
                        return true;
                    break;
            case 2: if (porcentaje.compareTo(referenciaD) > 0)
                        return true;
                    break;
            case 3: if (referenciaD.compareTo(porcentaje) > 0)
                        return true;
                    break;
        }

        return false;
    }

    public void createNotification(String aMessage, String title, String message) {

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Distinct request codes keep one PendingIntent per notification. With a shared code,
        // FLAG_UPDATE_CURRENT would overwrite the simbolo extra of earlier notifications, so
        // tapping any of them would open the latest symbol.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, idNotificacion, new Intent(this, FichaValor.class).putExtra("simbolo", simbolo), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        // The notification is not auto-cancelled and is ongoing, so it stays after being tapped
        // and cannot be swiped away.
        builder.setAutoCancel(false);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        builder.setNumber(100);
        builder.build();
        Notification myNotification = builder.getNotification();
        notificationManager.notify(idNotificacion, myNotification);
        idNotificacion++;//si no hago esto, siempre cancelo la notificacion anterior al generar una nueva..
    }

}
