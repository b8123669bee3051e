/*
 * Detail screen for one symbol's dividends, opened with the symbol and name passed as intent
 * extras. onCreate wires the navigation buttons. Each onResume recomputes, on the main thread, the
 * symbol's total dividends and its yield against purchases through ListadoValoresIbex, then
 * ponerDividendos reloads the individual records into the list. The row click listener depends on
 * listaDividendos, which ponerDividendos assigns in that same resume.
 */
package com.briletia.ibexcartera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DividendosValor extends AppCompatActivity { 
	
	private Button editar;
	private Button actualizar;
	private ListView list;
	private LinearLayout linearlayout;
	
	int seleccion=-1;
	int seleccion2 = -1;
		
    private Button dividendos;
	private LinearLayout logoibex;

	private List<Dividendo> listaDividendos;

	private ProgressDialog pd;
	
    String []simbolos;
	String []valores;
	
	private String simbolo;
	private String nombrevalor;
	
	ArrayList<String> arrayTucartera; 
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.dividendosvalor);
        
        Intent i = getIntent();
        // getStringExtra returns null when the extra is absent, and that null is then passed to
        // every ListadoValoresIbex query below.
        simbolo = i.getStringExtra("simbolo");
        nombrevalor= i.getStringExtra("nombrevalor");

        editar = (Button)findViewById(R.id.editar);
               
        // Opens GestionDividendos to edit records; when the user comes back, onResume reloads this
        // screen.
        editar.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {
				
				Intent intent = new Intent(DividendosValor.this,GestionDividendos.class);
				startActivity(intent);
			}
        
        });
        
        list = (ListView)findViewById(R.id.list);

        dividendos = (Button)findViewById(R.id.btn_dividendos);
                       
        // Starts a new DividendosActivity rather than going back, so it is placed on top of this
        // one in the back stack.
        dividendos.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {
				Intent intent = new Intent(DividendosValor.this,DividendosActivity.class);
				startActivity(intent);
			}
		
        });
               
        logoibex = (LinearLayout)findViewById(R.id.logoibex);
        
        // The logo opens the IBEXActivity screen.
        logoibex.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {
				Intent intent = new Intent(DividendosValor.this,IBEXActivity.class);
				startActivity(intent);
			}
        	
        });
        
    }
    
	@Override
	public void onResume(){
    	super.onResume();
    	
    	
    	// Checked on every resume, so a new InterstitialAdmob is created each time the screen
    	// returns to the foreground.
    	if(Prefs.showAds(this)){
    		new InterstitialAdmob(this);
    	}
    	
    	// Registered again on each resume; position i indexes listaDividendos, which
    	// ponerDividendos below assigns before any click can arrive.
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	
			public void onItemClick(AdapterView<?> arg0, View arg1, int i,long id) {
				Intent intent = new Intent(DividendosValor.this,FichaValor.class);
        			intent.putExtra("simbolo",listaDividendos.get(i).getSimbolo());
				startActivity(intent);
			}
        
        });
            			
		ListadoValoresIbex lista = new ListadoValoresIbex(getApplicationContext());
		// Totals are read synchronously here, whereas DividendosActivity loads its data on a
		// worker thread.
		double totalDividendos = lista.totalDividendosValor(simbolo);
				
		BigDecimal totaldividendos = new BigDecimal(totalDividendos);			
		// Rounds to cents, half up, for display; for example 8.125 gives 8.13.
		totaldividendos = totaldividendos.setScale(2,BigDecimal.ROUND_HALF_UP);
		BigDecimal totalcompras = new BigDecimal(lista.totalComprasValor(simbolo));
		BigDecimal rpdTotal = new BigDecimal(0);
		
		if(totalcompras.intValue()>0){			
			// Divides to 4 decimals before multiplying by 100, as each row of DividendosAdapter
			// does. E.g. 30 / 400 = 0.0750 becomes 7.5.
			rpdTotal = new BigDecimal(totalDividendos).divide(totalcompras,4,BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
		}
		// Also applied when the yield was skipped, so zero purchases display as 0.0%.
		rpdTotal = rpdTotal.setScale(1,BigDecimal.ROUND_HALF_UP);
				
		TextView totalDividendosTV = (TextView)findViewById(R.id.totaldividendos);
		totalDividendosTV.setText("Total: "+totaldividendos+"€");
		
		TextView rpdTV = (TextView)findViewById(R.id.rpd);
		rpdTV.setText(": "+rpdTotal+"%");

		// Replaces listaDividendos and the adapter on each resume, so records edited in
		// GestionDividendos appear after the user returns.
		ponerDividendos();
        
    }

	@Override
	public void onDestroy(){
		
    	 super.onDestroy();
    	
    }
	
	void ponerDividendos(){
		
		ListadoValoresIbex lista = new ListadoValoresIbex(getApplicationContext());
		// Reads only the records for the symbol received in the intent.
		listaDividendos = lista.leerDividendosValor(simbolo);
		  
		DividendosValorAdapter adapter = new DividendosValorAdapter(this, listaDividendos);
		list.setAdapter(adapter);
		
	}
	
	/**
	 * Same check as in DividendosActivity: true when mobile or Wi-Fi is connected,
	 * and false otherwise.
	 */
	public static boolean checkConn(Context context) {
	    
		boolean connected = false;	    
	    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
	    if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
	        //we are connected to a network
	        connected = true;
	    } else if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED || connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
	        connected = false;
	    } 
	    
	   return connected;
	}
    
}
