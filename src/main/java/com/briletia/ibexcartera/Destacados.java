/*
 * Shows the list of index quotes, sorted, and opens FichaValor for the tapped stock. Each onResume
 * may show an interstitial ad and then starts a worker thread that runs run(). run() fetches the
 * quotes through ListadoValoresIbex and posts to the handler, which binds a new ValoresAdapter to
 * the ListView on the main thread. The logo opens IBEXActivity and the "lista" button opens Lista.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Destacados extends Activity implements Runnable {

	private AdView adView;
    static final String[] VALORES = new String[] { "Abengo", "Arcelor"};
    private ListView list;
    private Button lista;

    String urlYahoo = "http://download.finance.yahoo.com/d/quotes.csv?s=@%5EIBEX&f=n0s0l1p2c1t1&e=.csv";
    String respuesta;
    int numcampos = 6;
    int destacados[] = new int[] {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    String resultados[];
    private LinearLayout logoibex;
	private List<Valor> listaValores;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destacados);
        
        // Starts as an empty list; run() replaces the reference with a new list rather than
        // changing this one.
        listaValores = new ArrayList<Valor>();
        logoibex = (LinearLayout)findViewById(R.id.logoibex);
        logoibex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Destacados.this, IBEXActivity.class);
				startActivity(i);
			}
		});
        
        lista = (Button)findViewById(R.id.lista);
        lista.setOnClickListener(new View.OnClickListener() {
			private ProgressDialog pd;

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Destacados.this, Lista.class);
				startActivity(i);
			}
		});
        list = (ListView)findViewById(R.id.list);
        list.setClickable(true);

		if (Prefs.SHOW_ADS){
			adView = new AdView(this); 
			adView.setAdUnitId(Prefs.SMART_BANNER_ID);
			adView.setAdSize(AdSize.SMART_BANNER);
			LinearLayout layout = (LinearLayout) this.findViewById(R.id.mainLayout);
			layout.addView(adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);	
        }	    
    }
	
	@Override
	public void onResume() {
	  super.onResume();
	  // The interstitial is created only when Prefs.showAds(this) returns true; the quote load
	  // happens on every resume either way.
	  if (Prefs.showAds(this))
		new InterstitialAdmob(this);
	  networkConnection();
	}

    void networkConnection() {
		// A new thread starts on every resume, so two loads can overlap; each posts its own
		// message and the last one handled decides what the list shows.
		Thread t = new Thread(this);
		t.start();
    }
    
	/**
	 * Runs on a worker thread and replaces listaValores with a fresh list, sorted before it is set.
	 * The sort uses Valor's natural ordering.
	 */
	public void run() {
		ListadoValoresIbex IBEX = new ListadoValoresIbex(this.getApplicationContext());
		List<Valor> lista = IBEX.obtenerCotizacionesValoresIBEX();
		Collections.sort(lista);
		listaValores = lista;
		
	    handler.sendEmptyMessage(0);
	}
 
    /**
     * Runs on the main thread. The click listener reads the list the adapter was built from, so
     * positions match the rows even after a later load has replaced listaValores.
     */
    private Handler handler = new Handler() {
        @Override 
        public void handleMessage(Message msg) {
			
			final List<Valor> mostrados = listaValores;
			ValoresAdapter adapterCartera = new ValoresAdapter(Destacados.this, mostrados);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					Intent i = new Intent(Destacados.this, FichaValor.class);
			    	// The row position indexes the same list the adapter shows; e.g. tapping the
			    	// fourth row sends the symbol of mostrados.get(3) as the "simbolo" extra.
			    	i.putExtra("simbolo", mostrados.get(position).getSimbolo());
					startActivity(i);
				}
			});
			list.setAdapter(adapterCartera);  

	    }
    };
    
    public void onDestroy() {
        super.onDestroy();
    }
}
