package com.briletia.ibexcartera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows market quotes, with the results of obtenerCotizacionesMercadosElecon placed ahead of those from
 * obtenerCotizacionesMercados.
 */
public class ListaInternacional extends AppCompatActivity implements Runnable {
	ListView list;
	List<Mercado>listaValores=new ArrayList<Mercado>();
	private int numcampos=6;
	String respuesta;
	private Button mc;// Botones de la parte superior de la pantalla
	private ImageView seleccion;
	private LinearLayout logoibex;

	private AdView adView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.listainternacional);
		list = (ListView)findViewById(R.id.list);
		list.setClickable(true); //activa evento click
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

		// Reloads on every resume. This screen has no progress indicator or refresh button.
		networkConnection(); //busca cotizaciones...
	}//fin onResume





	@Override
	public void onDestroy() {
		super.onDestroy();
	}




    //Inicio la ejecución de llamada a conexión
    void networkConnection() {
        //Inicio el Thread
        new Thread(this).start();
    }//inicia ejecución

   
    public void run() {

		       
        ListadoValoresIbex ibex = new ListadoValoresIbex(getApplicationContext());       
        // This result is used without a null check and must accept add() below.
        // Filled apart and set when complete, so a list on screen is never changed here.
        List<Mercado> lista = ibex.obtenerCotizacionesMercados(); //obtenemos los mercados
        List<Mercado> listaDestacados = ibex.obtenerCotizacionesMercadosElecon();
        // Inserting each item at index 0 reverses their order. For example, [A, B, C] ends up at
        // the top as C, B, A.
        for(int i =0; i < listaDestacados.size(); i++){
            Mercado v = listaDestacados.get(i);
            lista.add(0, v);
        }

        listaValores = lista;
        Log.d("num valores ibex", listaValores.size() + "");
    	
    	
		handler.sendEmptyMessage(0);
		
    }//fin run()
   
   
  private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	     	
        			//enlaza el ArrayList de resultados con el layout "row".
        			final List<Mercado> mostrados = listaValores;
        			MercadosAdapter adapter=new MercadosAdapter(ListaInternacional.this, mostrados);
        			
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				            //Parametron el Intent
				        	Intent intent = new Intent(ListaInternacional.this, com.briletia.ibexcartera.FichaValor.class);

							// "^" becomes "%5E" to match the encoded symbol form used elsewhere;
							// for example, "^IBEX" becomes "%5EIBEX".
							intent.putExtra("simbolo", mostrados.get(position).getSimbolo().replace("^","%5E"));

				        	intent.putExtra("nombreValor", mostrados.get(position).getNombre());
				    		// mercado=true and the feed tell FichaValor this entry is a market,
				    		// not a single value.
				    		intent.putExtra("mercado", true);
				    		String feed = mostrados.get(position).feed;	        	
				        	intent.putExtra("feed", feed);
				        	startActivity(intent); 				
				        }

					});	
        		
			        //Ofrece al objeto ListView como parámetro el adaptador. Muestra los elementos en la ListView
			        list.setAdapter(adapter);
        
		        
        }//fin handleMessage
        };//fin handler
}//fin acti
