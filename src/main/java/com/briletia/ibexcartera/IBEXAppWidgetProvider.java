/*
 * Home-screen widget provider that shows the IBEX index quote, its percentage change and its time,
 * refreshed by a repeating alarm. onUpdate schedules the alarm to start UpdateService every 15
 * minutes, onReceive also starts it when the UPDATEIBEX action arrives, and onDisabled cancels the
 * alarm. UpdateService builds RemoteViews with a tap action that opens IBEXActivity, then fetches
 * the quote through ListadoValoresIbex on the IntentService worker thread. It pushes the views to
 * every instance of this provider, and the static context is shared between the provider callbacks
 * and the service.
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

public class IBEXAppWidgetProvider extends AppWidgetProvider {
	private PendingIntent service = null;
	/**
	 * 15 × 60 × 1000 = 900000 ms between alarms.
	 */
	private int REFRESH_MINUTES = 15;
	/**
	 * The other widget providers use the same action string.
	 */
	public static String YOUR_AWESOME_ACTION = "UPDATEIBEX";
	/**
	 * Static so UpdateService can reach it. Every callback sets it, and the service sets it to the
	 * application when it is still null.
	 */
	static Context context;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		IBEXAppWidgetProvider.context = context;
		final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


	    Calendar c = Calendar.getInstance();
	    // The start time is the top of the current hour, usually already past, so the first alarm
	    // fires at once and later ones every 15 minutes.
	    c.set(Calendar.MINUTE, 0);
	    c.set(Calendar.SECOND, 0);
	    c.set(Calendar.MILLISECOND, 0);

	    Intent intent = new Intent(context, UpdateService.class);
	    if (service == null)
		{
	    	// Request code 0 with the same explicit intent matches the PendingIntent that
	    	// onDisabled cancels; FLAG_CANCEL_CURRENT replaces any earlier one.
	    	service = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}

	    // RTC does not wake the device, so an alarm due while it sleeps is delivered when it next
	    // wakes.
	    mgr.setRepeating(AlarmManager.RTC, c.getTime().getTime(), REFRESH_MINUTES * 60 * 1000, service);
	}

	@Override
	public void onEnabled(Context context) {
		IBEXAppWidgetProvider.context = context;
	}
	@Override
	public void onDisabled(Context context) {
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Each broadcast gets a new provider, whose service is still null: the alarm's
		// PendingIntent is looked up again.
	    mgr.cancel(PendingIntent.getService(context, 0, new Intent(context, UpdateService.class), 0));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled before the custom action is checked.
		super.onReceive(context, intent);
		IBEXAppWidgetProvider.context = context;
		if(intent.getAction().equals(YOUR_AWESOME_ACTION)) 
		{
			context.startService(new Intent(context, UpdateService.class));
		}
	}
	
	public static class UpdateService extends IntentService {
		RemoteViews views;
		public UpdateService()
		{
			super("UpdateService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			// In a process started for this alarm alone no provider callback has set context.
			if (context == null) context = getApplicationContext();
			Log.d("WordWidget.UpdateService", "onStart()");

			if (context != null)
			{
				// Build intent
				Intent i = new Intent(context, IBEXActivity.class);
  				PendingIntent p = PendingIntent.getActivity(context, 0, i, 0);
  
  				// Build the widget update
	   			views = new RemoteViews(context.getPackageName(),
	   					R.layout.ibex_appwidget);
	    		// updateIBEX fills in and pushes this views object, so it has to be built first.
	    		views.setOnClickPendingIntent(R.id.button, p);
  	    
  				// Push update for this widget to the home screen
				updateIBEX();
			}
		}

	    void updateIBEX() {
	    	
	    	ListadoValoresIbex listado = new ListadoValoresIbex(getApplicationContext());
	    	Valor vl = new Valor("","");
	    	
	    	vl = listado.obtenerCotizacionIbex();
	    	// When no quote is available nothing is pushed and the widget keeps its previous
	    	// content.
	    	if (!vl.isCotizacionNull())
	    	{
	    		views.setTextViewText(R.id.cotizacion, vl.getCotizacion());
	        	views.setTextViewText(R.id.porcentaje, vl.getPorcentaje());
	        	// A zero or positive change shows green, a negative one red.
	        	if (!vl.esNegativo())
	        	{
	        		views.setTextColor(R.id.porcentaje, 0xff4cbb17);
	        	}
	        	else
	        	{
	        		views.setTextColor(R.id.porcentaje, 0xffcc1100);
	        	}
	        	views.setTextViewText(R.id.hora, vl.getHora());
	        	ComponentName watchWidget = new ComponentName( this, IBEXAppWidgetProvider.class);
	       		AppWidgetManager manager = AppWidgetManager.getInstance( this );
	       		// Updating by ComponentName replaces the views of every instance of this provider
	       		// at once.
	       		manager.updateAppWidget(watchWidget, views);
	       		Log.d("WordWidget.UpdateService", "widget updated");
	    	}
	    }
	}
	
}
