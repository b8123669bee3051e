/*
 * Large widget that shows portfolio figures: total return as a percentage and as an amount, and
 * current market value, with buttons to open the app and to refresh. Scheduling follows the other
 * providers: a 15-minute repeating alarm, or the UPDATEIBEX broadcast from the refresh button,
 * starts UpdateService. The service fetches the IBEX quote only as a gate. Portfolio figures are
 * loaded and pushed only when that quote is present; otherwise the widget keeps its previous
 * content.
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

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class IBEXAppWidgetProviderLargeCartera extends AppWidgetProvider {
	private PendingIntent service = null;
	private int REFRESH_MINUTES = 15;
	public static String YOUR_AWESOME_ACTION = "UPDATEIBEX";
	static Context context;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		IBEXAppWidgetProviderLargeCartera.context = context;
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
		IBEXAppWidgetProviderLargeCartera.context = context;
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
		IBEXAppWidgetProviderLargeCartera.context = context;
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
  				
  				// An explicit broadcast to this class, so the refresh button reaches only this
  				// provider's onReceive, which starts the service again.
  				Intent intentupdate = new Intent(context,IBEXAppWidgetProviderLargeCartera.class);
				intentupdate.setAction(YOUR_AWESOME_ACTION);
	    		PendingIntent piupdate = PendingIntent.getBroadcast(context, 0, intentupdate, 0);
	    		
  				// Build the widget update
	    		views = new RemoteViews(context.getPackageName(), R.layout.ibex_appwidget_large_cartera);
	    		views.setOnClickPendingIntent(R.id.button, p);
	    		views.setOnClickPendingIntent(R.id.actualizar_btn, piupdate);
  	    
  				// Push update for this widget to the home screen
				updateIBEX();
			}
		}

	    void updateIBEX() {
	    	
	    	Log.d("widgetlarge","actualizando...");
	      	
	    	ListadoValoresIbex listado = new ListadoValoresIbex(getApplicationContext());
	    	Valor vl = new Valor("","");
	    	
	    	vl = listado.obtenerCotizacionIbex();
	    	
	    	// The index quote is not displayed; it only decides whether anything is pushed.
	    	if (!vl.isCotizacionNull())
	    	{
	    		listado = new ListadoValoresIbex(getApplicationContext());
		        List<Valor> carteraAgrupada = listado.obtenerCotizacionesCarteraAgrupada();
		        
		        // Built over the grouped list, so every total below covers exactly these holdings.
		        listado = new ListadoValoresIbex(getApplicationContext(), carteraAgrupada);
		        
		        // A negative total return shows red, zero or positive green.
		        if (listado.totalRentabilidad()<0)
	        		views.setTextColor(R.id.carteraprofit, 0xffcc1100);
	        	else
	        		views.setTextColor(R.id.carteraprofit, 0xff4cbb17);
		        
		    	views.setTextViewText(R.id.carteraprofit, listado.totalRentabilidadP()+"%");
		        
		        // The amount is shown as returned, followed by the currency symbol from Prefs.
		        views.setTextViewText(R.id.rentabilidad, listado.totalRentabilidad()+Prefs.SIMBOLO_MONEDA);
		        
		        double mercado = listado.valorMercadoCartera();
		        // Two decimals, half up, e.g. 1234.5678 becomes 1234.57. The double is then
		        // concatenated, so 1234.50 shows as "1234.5".
		        double res = new BigDecimal(mercado).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		        
		        views.setTextViewText(R.id.market_value, res+Prefs.SIMBOLO_MONEDA);
		        
		        ComponentName watchWidget = new ComponentName( this, IBEXAppWidgetProviderLargeCartera.class);
	       		AppWidgetManager manager = AppWidgetManager.getInstance( this );
	       		// Replaces the views of every instance of this provider.
	       		manager.updateAppWidget(watchWidget, views);
	       		Log.d("WordWidget.UpdateService", "widget updated");
	    	} 
	    	
	    }
	}
	
}
