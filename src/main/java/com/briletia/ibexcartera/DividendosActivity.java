/*
 * Shows the portfolio's dividends grouped per symbol, their euro total, an overall yield and a
 * dividend calendar. Each onResume starts a new worker thread whose run reads everything from
 * ListadoValoresIbex into fields and then posts an empty message; the handler, on the main thread,
 * reads those fields to fill the two text views and both lists. Tapping a row opens
 * DividendosValor for that symbol, and the edit button opens GestionDividendos.
 */
package com.briletia.ibexcartera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DividendosActivity extends AppCompatActivity  implements Runnable { 
	
	private Button editar;
	private Button actualizar;
	private ListView list;
	private LinearLayout linearlayout;
	
	int seleccion=-1;
	int seleccion2 = -1;
		
    private Button cartera;
	private LinearLayout logoibex;

	private List<Dividendo> listaDividendos;
	private List<DividendoProximo> calendario;

	private boolean mibex;

	private SharedPreferences settings;

	private AdView adView;
	private AdRequest adRequest;
	
	private ProgressDialog pd;
	
	private BigDecimal totaldividendos;
	private TextView totaldividendosTV;
	
	private double totalRPD;
	private TextView rpdTV;

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it is bound
	 * to the main thread's looper and handleMessage may touch views; the message carries no data
	 * and only signals that run has filled the fields.
	 */
	private Handler handler = new Handler(){  
		@Override  
		public void handleMessage(Message msg) { 
							
			totaldividendosTV.setText("Total: "+String.valueOf(totaldividendos)+"€");
			rpdTV = (TextView)findViewById(R.id.rpd);
			rpdTV.setText(": "+totalRPD+"%");
									
			// A fresh adapter is built for each message, so every resume rebinds the list to the
			// data just read.
			DividendosAdapter adapter = new DividendosAdapter(DividendosActivity.this, listaDividendos );
			list.setAdapter(adapter);
			((ListView)findViewById(R.id.listcalendario)).setAdapter(new CalendarioDividendosAdapter(DividendosActivity.this, calendario));
		}  
	  
    };
		
    String [] simbolos;
	String [] valores;
	
	ArrayList<String> arrayTucartera; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.dividendos);        

        editar = (Button)findViewById(R.id.editar);
               
        editar.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {
				
				Intent intent = new Intent(DividendosActivity.this,GestionDividendos.class);
				startActivity(intent);
			}   	
        });
        
        list = (ListView)findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	
			public void onItemClick(AdapterView<?> arg0, View arg1, int i,long id) {
				
        		Intent intent = new Intent(DividendosActivity.this,DividendosValor.class);
				// Position i indexes listaDividendos as last assigned by run, which is the same
				// list the current adapter was built from.
				intent.putExtra("simbolo",listaDividendos.get(i).getSimbolo());
				intent.putExtra("nombrevalor",listaDividendos.get(i).getNombre());
        		startActivity(intent);
        		
			}   	
        });
        
        totaldividendosTV = (TextView)this.findViewById(R.id.totaldividendos);
        
        // The banner is created and added to mainLayout only when Prefs.SHOW_ADS is set; otherwise
        // adView stays null.
        if(Prefs.SHOW_ADS){
            //Smart Banner
            adView = new AdView(this);
            adView.setAdUnitId(Prefs.SMART_BANNER_ID);
            adView.setAdSize(AdSize.SMART_BANNER);
            
            LinearLayout linear = (LinearLayout)findViewById(R.id.mainLayout);
            linear.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        
    }
   

	@Override
	public void onResume(){
    	super.onResume();
    	
    	// Reloading on every resume, not only in onCreate, lets the totals reflect changes made in
    	// GestionDividendos or DividendosValor once the user returns.
    	networkConnection();
        
   }
	
	void networkConnection(){
		
		Thread tr = new Thread(this);
        tr.start();
		
    }
	
	
	public void run() {
		
		// Runs off the main thread, so it only assigns fields and leaves all view updates to the
		// handler.
		ListadoValoresIbex listaValores = new ListadoValoresIbex(this.getApplicationContext());		
		listaDividendos = listaValores.leerDividendosAgrupados();		
		totaldividendos = new BigDecimal(listaValores.totalDividendos());
		// Rounds the double total to cents, half up; for example 12.3456 becomes 12.35.
		totaldividendos = totaldividendos.setScale(2,BigDecimal.ROUND_HALF_UP);
		totalRPD = listaValores.totalRPD();
		calendario = listaValores.obtenerCalendarioDividendos();
		
		// Sent last, so the handler reads every field assigned above.
		handler.sendEmptyMessage(0);
		
	}
	
	public static boolean checkConn(Context context) {
	    
		boolean connected = false;	    
	    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
	    // Queries the mobile and Wi-Fi networks. It is true when either of them is connected, and
	    // false in every other case.
	    if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
	        //we are connected to a network
	        connected = true;
	    } else if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED || connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
	        connected = false;
	    } 
	    
	   return connected;
	}
	
	
	void ponerDividendos(){
		
	}
    
}
