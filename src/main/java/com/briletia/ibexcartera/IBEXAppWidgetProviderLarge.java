/*
 * Larger variant of the IBEX widget that also shows the portfolio's total return percentage and
 * has a refresh button. Scheduling and cancelling work as in the small widget: a 15-minute
 * repeating alarm starts UpdateService. The refresh button also starts it, by sending the
 * UPDATEIBEX broadcast back to this provider's onReceive. The service fetches the index quote and,
 * only if it got one, loads the grouped portfolio quotes and computes totals through a
 * ListadoValoresIbex built over that list, then pushes the views to all instances.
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
import java.util.List;

public class IBEXAppWidgetProviderLarge extends AppWidgetProvider {
	private PendingIntent service = null;
	private int REFRESH_MINUTES = 15;
	public static String YOUR_AWESOME_ACTION = "UPDATEIBEX";
	static Context context;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		IBEXAppWidgetProviderLarge.context = context;
		final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


	    Calendar c = Calendar.getInstance();
	    c.set(Calendar.MINUTE, 0);
	    c.set(Calendar.SECOND, 0);
	    c.set(Calendar.MILLISECOND, 0);

	    Intent intent = new Intent(context, UpdateService.class);
	    if (service == null)
		{
	    	// Request code 0 and this explicit intent match the lookup in onDisabled;
	    	// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent.
	    	service = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}

	    // Fires every 900000 ms from the top of the current hour; a start time already past fires
	    // at once.
	    mgr.setRepeating(AlarmManager.RTC, c.getTime().getTime(), REFRESH_MINUTES * 60 * 1000, service);
	}

	@Override
	public void onEnabled(Context context) {
		IBEXAppWidgetProviderLarge.context = context;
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
		super.onReceive(context, intent);
		IBEXAppWidgetProviderLarge.context = context;
		// This is where refresh-button taps arrive, and each one starts a full update.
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
			if (context != null)
			{
				// Build intent
				Intent i = new Intent(context, IBEXActivity.class);
  				PendingIntent p = PendingIntent.getActivity(context, 0, i, 0);
  				
  				// An explicit broadcast to this class with UPDATEIBEX, so the button reaches only
  				// this provider's onReceive.
  				Intent intentupdate = new Intent(context,IBEXAppWidgetProviderLarge.class);
				intentupdate.setAction(YOUR_AWESOME_ACTION);
	    		PendingIntent piupdate = PendingIntent.getBroadcast(context,0,intentupdate,0);
	    		
  				// Build the widget update
	    		views = new RemoteViews(context.getPackageName(), R.layout.ibex_appwidget_large);
	    		views.setOnClickPendingIntent(R.id.button, p);
	    		// actualizar_btn triggers the refresh, while R.id.button opens the app.
	    		views.setOnClickPendingIntent(R.id.actualizar_btn, piupdate);
  	    
  				// Push update for this widget to the home screen
				updateIBEX();
			}
		}

	    void updateIBEX() {
	    	
	    	Log.d("widgetlarge","actualizando...");
	    	views.setTextViewText(R.id.hora, "--:--");
	      	
	    	ListadoValoresIbex listado = new ListadoValoresIbex(getApplicationContext());
	    	Valor vl = new Valor("","");
	    	
	    	vl = listado.obtenerCotizacionIbex();
	    	
	    	if (!vl.isCotizacionNull())
	    	{
	    		views.setTextViewText(R.id.cotizacion, vl.getCotizacion());
	        	// Unlike the small widget, this one appends "%" to the percentage.
	        	views.setTextViewText(R.id.porcentaje, vl.getPorcentaje()+"%");
	        	if (!vl.esNegativo())
	        	{
	        		views.setTextColor(R.id.porcentaje, 0xff4cbb17);
	        	}
	        	else
	        	{
	        		views.setTextColor(R.id.porcentaje, 0xffcc1100);
	        	}
	        	views.setTextViewText(R.id.hora, vl.getHora());
	        	
	        	listado = new ListadoValoresIbex(getApplicationContext());
		        // A fresh listado loads the grouped portfolio with quotes. A second one is then
		        // built over that list so its totals cover exactly these holdings.
		        List<Valor> carteraAgrupada = listado.obtenerCotizacionesCarteraAgrupada();

		        listado = new ListadoValoresIbex(getApplicationContext(), carteraAgrupada);
		        
		        // With a market value of zero, e.g. an empty portfolio, carteraprofit is left as
		        // the layout or last push had it.
		        if (listado.valorMercadoCartera() !=0) {
		        
			        // A negative total return shows red, zero or positive green.
			        if (listado.totalRentabilidad()<0)
		        		views.setTextColor(R.id.carteraprofit, 0xffcc1100);
		        	else
		        		views.setTextColor(R.id.carteraprofit, 0xff4cbb17);
			        
		        	views.setTextViewText(R.id.carteraprofit, listado.totalRentabilidadP()+"%");
		        }
		        
	        	ComponentName watchWidget = new ComponentName( this, IBEXAppWidgetProviderLarge.class);
	       		AppWidgetManager manager = AppWidgetManager.getInstance( this );
	       		// Replaces the views of every instance of this provider.
	       		manager.updateAppWidget(watchWidget, views);
	       		Log.d("WordWidget.UpdateService", "widget updated");
	    	}
	    	
	    }
	}
	
}
