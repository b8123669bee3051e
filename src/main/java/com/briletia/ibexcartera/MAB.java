package com.briletia.ibexcartera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists only MAB values: it fetches Mercado Continuo quotes and keeps those whose symbol is in
 * R.array.mab_array.
 */
public class MAB extends AppCompatActivity implements Runnable {
	ListView list;
	List<Valor>listaValores=new ArrayList<Valor>();
	private int numcampos=6;
	private Button valoresibex, seleccion;// Botones de la parte superior de la pantalla
	private LinearLayout logoibex;
	private ProgressBar progressBar;

	private AdView adView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Must come before setContentView, or Android throws.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.mercadocontinuo);
		
		list = (ListView)findViewById(R.id.list);
		list.setClickable(true); //evento click
			
		if (Prefs.SHOW_ADS) {
			adView = new AdView(this);
			adView.setAdUnitId(Prefs.SMART_BANNER_ID);
			adView.setAdSize(AdSize.SMART_BANNER);

			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			mainLayout.addView(adView); //hacemos visible nuestra vista
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

	}//fin oncreate
	
	
	
	/**
     * Crear el menú, con el botón que lleva a la lista del IBEX.
     * 
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	 // Crea el menú
		 MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_mab, menu);
	   
	    MenuItem itemibex = menu.findItem(R.id.action_ibex);	 
	        
		return true;
	} //fin oncreateoptionsmenu
    
    
    
    

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle action bar item clicks here.
    	Intent intent;
        switch (item.getItemId()) {
		case R.id.action_ibex://botón IBEX
			intent = new Intent(this, Lista.class);
			this.startActivity(intent);
			return true;
					        	
        default:
        	return super.onOptionsItemSelected(item);
        }
    }// fin onoptionsitemselected
    
 

	 @Override
	    public void onResume() {
	        super.onResume();

	    networkConnection(); //busca cotizaciones...
	    }//fin onResume
	 
	 
	    //Inicio la ejecución de llamada a conexión
	    void networkConnection() {
	    	setProgressBarIndeterminateVisibility(true);
	        //Inicio el Thread
	        new Thread(this).start();
	    }//inicia ejecución

	   
	    public void run() {
   
	        ListadoValoresIbex ibex = new ListadoValoresIbex(getApplicationContext());	             
	        // Used without a null check, so this fetch must return a list that supports remove().
	        // Filtered apart and set when done, so a list on screen is never changed here.
	        List<Valor> lista = ibex.obtenerCotizacionesValoresMercadoContinuo();
	        
	    	String[] simbolosMAB = getResources().getStringArray(R.array.mab_array);
	        
	        //quitar de la lista los valores que no son del MAB
	        for (int i=0; i<lista.size(); i++){
	        	boolean encontrado=false;
	        	// equals is called on the symbol, so every fetched value needs a non-null symbol.
	        	String simbolo = lista.get(i).getSimbolo();
	        	// The scan continues after a match, so duplicate entries in the array are
	        	// harmless.
	        	for(int j=0; j<simbolosMAB.length; j++){
	        		if(simbolo.equals(simbolosMAB[j])){
	        			encontrado=true;
	        		}
	        	}	        	
	        	if(!encontrado){
	        		// Removing shifts the next element into index i. Stepping back means it is
	        		// still checked; for example, after removing index 2 of 5, the old index 3 is
	        		// tested next as index 2.
	        		lista.remove(i);
	        		i--;}
	        }
	        

	        listaValores = lista;
			handler.sendEmptyMessage(0);	
	    }//fin run()
	   
	 	
	  private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	// The progress indicator shown by networkConnection is cleared only when this
	        	// message arrives.
	        	setProgressBarIndeterminateVisibility(false);
	        	     	
	        			//enlaza el ArrayList de resultados con el layout "row".
	        			final List<Valor> mostrados = listaValores;
	        			ValoresAdapter adapter=new ValoresAdapter(MAB.this, mostrados);
	        			
	        			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        		        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
	        		            //Parametron el Intent
	        		        	Intent intent = new Intent(MAB.this, com.briletia.ibexcartera.FichaValor.class);
	        		        	// The position is looked up in the list the adapter shows.
	        		        	intent.putExtra("simbolo", mostrados.get(position).getSimbolo());
	        					startActivity(intent); 				
	        		        }

	        		    });	        	
	        			
			         	list.setAdapter(adapter);
		        
	        };//fin handleMessage
	        };//fin manejador
	 
	    
	    
	         @Override
	         public void onDestroy() {
	                super.onDestroy();
	            }
    
	}//fin acti
