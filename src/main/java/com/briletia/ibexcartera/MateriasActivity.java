package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
 * Shows commodity quotes in a list with no item clicks. Tapping the IBEX logo leaves the screen.
 */
public class MateriasActivity extends Activity implements Runnable {
	ListView list;
	List<Valor>listaValores=new ArrayList<Valor>();
	String respuesta;
	private int numcampos=6;

	private Button mc;// Botones de la parte superior de la pantalla
	private ImageView actualizar;
	private ImageButton seleccion;
	private LinearLayout logoibex;

	private String simbolo="";
	private String valor="";
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.materias);

		
		list = (ListView)findViewById(R.id.list);
		
		//Logo IBEX: abre IBEXActivity y cierra esta pantalla
		logoibex = (LinearLayout)findViewById(R.id.logoibex);
		logoibex.setOnClickListener(new View.OnClickListener() {		
		     public void onClick(View view) {
					Intent intent = new Intent(MateriasActivity.this, com.briletia.ibexcartera.IBEXActivity.class);
					startActivity(intent);  
					// finish() removes this screen from the back stack, so Back from IBEXActivity
					// does not return here.
					finish();	
						      
		     }
		 });
		
		
		//Obtener y añadir anuncio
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
	
	
	


    @Override
    public void onResume() {
        super.onResume();
        // Quotes are reloaded every time the screen comes back to the front.
        networkConnection(); //busca cotizaciones...
    }//fin onResume
    
    
    //Inicio la ejecución de llamada a networkConnection
    void networkConnection() {
        //Inicio el Thread
        new Thread(this).start();
    }//inicia ejecución


    public void run() {

        
        ListadoValoresIbex ibex = new ListadoValoresIbex(getApplicationContext());
       
        	// Runs on a worker thread. The result replaces the list wholesale and may be null.
        	listaValores = ibex.obtenerMateriasPrimas();
        
        
        
		  // The adapter is set only in the handler, which was created on the main thread.
		  handler.sendEmptyMessage(0);

	}//fin run()


	/**
	 * Manejador que recibe el mensaje de fin de descarga.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// A null result leaves the previous rows on screen.
			if(listaValores!=null){

				//enlaza el ArrayList de resultados con el layout "row".
				ValoresAdapter adapter=new ValoresAdapter(MateriasActivity.this, listaValores);

		         	//Ofrece al objeto ListView como parámetro el adaptador. Muestra los elementos en la ListView
		         	list.setAdapter(adapter);

			}

		}
		};




		 @Override
		 public void onDestroy() {
		        super.onDestroy();
		    }


	    
}//fin activity
