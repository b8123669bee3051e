package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists currency quotes. Data loads on a worker thread on every resume and on every toggle, and
 * the list is rebuilt on the main thread through handler.
 */
public class DivisasActivity extends Activity implements Runnable {
	
	List<Valor> listaValores = new ArrayList<Valor>();
	private int numcampos=6; 
	private AdView adView;
	private LinearLayout logoibex;
	private String simbolo="";
	private String valor="";
	private Button inversaBtn;
	private boolean inversa=false;
	private ImageView actualizar;
	private ImageButton seleccion;
	private Button mc;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.divisas);

        list= (ListView)findViewById(R.id.list);
		
	    logoibex = (LinearLayout) findViewById(R.id.logoibex);

	    logoibex.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				Intent intent = new Intent(DivisasActivity.this, IBEXActivity.class);
				DivisasActivity.this.startActivity(intent);
				finish();
	        }
	    });
	    
	    inversaBtn = (Button) findViewById(R.id.inversa_btn);

	    inversaBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				// Flips which of the two currency lists run() asks for, then reloads at once.
				inversa=!inversa;
				networkConnection();
	        }
	    });

	    if (Prefs.SHOW_ADS){
		    // Create an ad.

		    adView = new AdView(this);
		    adView.setAdUnitId(Prefs.SMART_BANNER_ID);
		    adView.setAdSize(AdSize.SMART_BANNER);
		    

			// Add the AdView to the view hierarchy. The view will have no size
		    // until the ad is loaded.
		    LinearLayout layout= (LinearLayout)this.findViewById(R.id.mainLayout);
		    layout.addView(adView);
	
		    // Create an ad request. Check logcat output for the hashed device ID to
		    // get test ads on a physical device.
		    AdRequest adRequest = new AdRequest.Builder().build();
	
		    // Start loading the ad in the background.
		    adView.loadAd(adRequest);
	    }

    }


  @Override
  public void onResume() {
    super.onResume();

    // Runs on first show as well as on every return to the foreground, so each return refetches.
    networkConnection();

  }

void networkConnection() {
    // Starts a new thread on every call. Each run replaces listaValores and then posts one
    // message.
    final Thread t = new Thread(this);
    t.start();
  }

    
  String respuesta;
  ListView list;	


  @Override
  public synchronized void run() {
	  
	/*CONSULTAR VALOR REMOTO Y MANTENER LISTA DE LOS RELACIONADOS*/  
	
	ListadoValoresIbex adaptador;


	adaptador = new ListadoValoresIbex(getApplicationContext());
			
	// The new list is built apart and replaces listaValores only when done, so the list on
	// screen is left as it is until the handler sets the new one. Runs take turns, so the last
	// toggle's list is the last one set.
	List<Valor> lista;
	if(inversa){
		lista = adaptador.obtenerDivisasInv();
	}else{
		lista = adaptador.obtenerDivisas();
	}

	for(int i=0;i<lista.size();i++){
		String nombre = lista.get(i).nombre;
		// Removes every "to" substring wherever it appears in the name, e.g. "EURtoUSD" becomes
		// "EURUSD".
		nombre = nombre.replace("to", "");
		lista.get(i).nombre=nombre;
	}
	listaValores = lista;

	// Views may only be touched on the main thread, so the result is handed to handler instead of
	// being set here.
	handler.sendEmptyMessage(0);

  }	
    

  //	Establish a handler for interaction with main thread 
  private Handler handler = new Handler() {
	  @Override
	  public void handleMessage(Message msg) {

		  //Rellenamos los valores, si hemos obtenido resultados
		  if (listaValores!=null){

			  // The adapter and the click listener are rebuilt each time a load finishes.
			  final List<Valor> mostrados = listaValores;
			  ValoresAdapter adapter = new ValoresAdapter(DivisasActivity.this,mostrados);

		      list.setAdapter(adapter);
		      
		      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		          @Override
		          public void onItemClick(AdapterView<?> parent, View view, int position,
		              long id) {
		        	  
		        	Intent intent = new Intent(DivisasActivity.this, FichaValor.class);  
		           	// position indexes the list the adapter shows.
		           	intent.putExtra("simbolo", mostrados.get(position).getSimbolo());
		      	  	// Every row opened from this screen passes false for "valor_espana".
		      	  	intent.putExtra("valor_espana", false);
		           	startActivity(intent);
		        	  
		          }
		        });
		  }

		  
	  }


  };
  
  
@Override
public void onDestroy() {
    super.onDestroy();
}  

}
