/*
 * Keeps a home-screen widget showing the IBEX quote up to date. onUpdate schedules a repeating
 * alarm that starts UpdateService, and a broadcast carrying YOUR_AWESOME_ACTION starts the service
 * at once. The service builds RemoteViews whose button opens IBEXActivity, then fetches the quote
 * through ListadoValoresIbex and pushes it to the widget. The static context field is shared
 * between the provider callbacks and the service.
 */
package com.briletia.ibexcartera;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
* Clase IBEXAppWidgetProviderNormal: define el widget en sí, los datos que se muestran y las acciones que se realizan.
*/
public class IBEXAppWidgetProviderNormal extends AppWidgetProvider {
	
	public static class UpdateService extends IntentService {
		
		public UpdateService() { 
			super("UpdateService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			Log.d("WordWidget.UpdateService", "onStart()");
			// context is the static field set by the provider callbacks. In a process started for
			// this alarm alone none has run, so the application stands in.
			if (context == null) context = getApplicationContext();
			if(context!=null) {
				Intent nueva = new Intent(context, IBEXActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(
				        context, 0 /* no requestCode */, nueva, 0 /* no flags */);
				// The views are rebuilt on every run, and updateIBEX reads this field, so it must
				// be set before that call.
				views = new RemoteViews(context.getPackageName(),R.layout.ibex_appwidget_normal);
				views.setOnClickPendingIntent(R.id.button, pendingIntent);
				updateIBEX();
			}
			
		}
		
	    void updateIBEX() {
	    	ListadoValoresIbex ibex = new ListadoValoresIbex(getApplicationContext());
	    	Valor valor = new Valor("", "");
	    	valor = ibex.obtenerCotizacionIbex();
	    	// When no quote comes back, nothing is pushed and the widget keeps its previous text.
	    	if(!valor.isCotizacionNull()){
	    		views.setTextViewText(R.id.cotizacion, valor.getCotizacion());
    		    views.setTextViewText(R.id.porcentaje, valor.getPorcentaje());
    		    // ARGB colours: a change that is not negative shows green, a negative one red.
    		    if(!valor.esNegativo()){
		        	views.setTextColor(R.id.porcentaje, 0xFF4CBB17);
		        }else{
		        	views.setTextColor(R.id.porcentaje, 0xFFCC1100);
		        }
    		    views.setTextViewText(R.id.hora, valor.getHora());
				ComponentName thisWidget = new ComponentName(this, IBEXAppWidgetProviderNormal.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(this);
				// Updating by ComponentName applies the same views to every placed instance of
				// this widget.
				manager.updateAppWidget(thisWidget, views);
				Log.d("WordWidget.UpdateService", "widget updated");
	    	}
		}

		RemoteViews views;
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		this.context = context;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Zeroing minute, second and millisecond gives the start of the current hour. At 10:37:12
		// the first trigger is 10:00:00, already past, so the alarm fires at once and then
		// repeats.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		Intent intent = new Intent(context, UpdateService.class);
		if (service == null) {
			service = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
		}

        // Minutes become milliseconds: 15 × 60000 = 900000. RTC does not wake the device, so an
        // alarm due while it sleeps is delivered when it wakes.
        am.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), REFRESH_MINUTES * 60000, service);
		
	}
		
	@Override
    public void onEnabled(Context context) {
		IBEXAppWidgetProviderNormal.context = context;
	}

	@Override
	public void onDisabled(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Each broadcast gets a new provider, whose service is still null: the alarm's
		// PendingIntent is looked up again.
		am.cancel(PendingIntent.getService(context, 0, new Intent(context, UpdateService.class), 0));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);	
		IBEXAppWidgetProviderNormal.context = context;
		String action = intent.getAction();
		
		// Other actions, including the widget updates that super.onReceive dispatches, only
		// refresh the stored context here.
		if (action.equals(YOUR_AWESOME_ACTION)) {
			//LLamamos al servicio
			context.startService(new Intent(context, UpdateService.class));
		}
	} 
	
	
	public static String YOUR_AWESOME_ACTION = "UPDATEIBEX";
 	private int REFRESH_MINUTES = 15;
	private PendingIntent service = null;   
	static Context context;
}
