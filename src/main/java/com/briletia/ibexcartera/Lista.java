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
import android.widget.ImageButton;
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
 *Clase Lista: muestra la lista de valores del Ibex35, o la de un índice concreto, con el adaptador
 *personalizado ValoresAdapter. Al pulsar un valor se abre su ficha.
 */
public class Lista extends AppCompatActivity implements Runnable {
	ListView list;
	List<Valor>listaValores=new ArrayList<Valor>();
	private int numcampos=6;
	String respuesta;
	private MenuItem refreshButton;

	private ImageView actualizar;
	private Button mc;// Botones de la parte superior de la pantalla
	private ImageButton seleccion;
	private LinearLayout logoibex;
	private ValoresAdapter adapter;
	private Menu menu;
	private String simbolo="";
	private String valor="";
	private AdView adView;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		// Window features must be requested before setContentView, or Android throws.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.lista);


		list = (ListView)findViewById(R.id.list);
		list.setClickable(true); //evento click
		Intent intent = getIntent();
		simbolo = intent.getStringExtra("simbolo");
		valor = intent.getStringExtra("valor");

		// An empty symbol means the IBEX list. "%5EIBEX" is "^IBEX" with the caret
		// percent-encoded, and both values select the same list.
		if (simbolo==null) simbolo = "";// si es null, no ocasionará errores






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


	}




	/**
	 * Crear el menú, con esta condición:
	 * - si es la lista del IBEX se muestran los botones de MC y Selección
	 * - si es la lista de otro índice, se ocultan
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
// Crea el menú

		this.menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_lista, menu);

		MenuItem itemMc = menu.findItem(R.id.mc);	    
		MenuItem itemSeleccion = menu.findItem(R.id.seleccion);

		// This empty-or-"%5EIBEX" test is repeated in run() and in the handler. All three must
		// agree, or the menu, the data and the click behaviour will disagree.
		if(!simbolo.equals("") && !simbolo.equals("%5EIBEX")) {

			itemMc.setVisible(false);
			itemSeleccion.setVisible(false);


		}else {
			itemMc.setVisible(true);
			itemSeleccion.setVisible(true);


		}
		return true;
	}// fin oncreateoptionsmenu




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
// Handle action bar item clicks here.
		Intent intent;

		switch (item.getItemId()) {
			case R.id.action_search: //búsqueda
				intent = new Intent(this, com.briletia.ibexcartera.BusquedaValoresActivity.class);
				this.startActivity(intent);
				return super.onOptionsItemSelected(item);
			case R.id.actualizar://botón actualizar
				networkConnection();
				return true;

			case (R.id.mc)://si se pulsa sobre mercado continuo
				intent = new Intent(this, MercadoContinuo.class);
				this.startActivity(intent);
				return true;

			case (R.id.seleccion)://si se pulsa sobre Bolsa de Madrid
				intent = new Intent(this, Destacados.class);
				this.startActivity(intent);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}// fin onoptionsitemselected





	@Override
	public void onResume() {
		super.onResume();

		// Quotes are reloaded every time the screen comes back to the front.
		networkConnection(); //busca cotizaciones...
	}//fin onResume


	//Inicio la ejecución de llamada a conexión
	void networkConnection() {
		setProgressBarIndeterminateVisibility(true);
		// The menu may not exist yet on the first onResume. In that case the refresh item is not
		// hidden during the first load.
		if (menu != null) {
			refreshButton = menu.findItem(R.id.actualizar);
			// Hidden while a download runs so a second tap cannot start a parallel thread. The
			// handler shows it again.
			refreshButton.setVisible(false); //ocultar el menu, para que no se pueda darle dos veces
		}
		//Inicio el Thread
		new Thread(this).start();
	}//inicia ejecución


	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		// This runs on a worker thread. The list is replaced wholesale by the fetch result, which
		// may be null.


		ListadoValoresIbex ibex = new ListadoValoresIbex(getApplicationContext());
		if(simbolo.equals("") || simbolo.equals("%5EIBEX")){ //si es la lista del IBEX
			listaValores = ibex.obtenerCotizacionesValoresIBEX();
		}
		else{ // si es otro índice
			getResources();
			listaValores = ibex.obtenerCotizacionesValoresIndice(simbolo);
		}
		// Views are touched only in the handler, which was created on the main thread when the
		// activity was constructed.
		handler.sendEmptyMessage(0);	
	}//fin run()


	/**
	 * Manejador que recibe el mensaje de fin de descarga.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setProgressBarIndeterminateVisibility(false);

			if (menu != null) {
				refreshButton = menu.findItem(R.id.actualizar);
				refreshButton.setVisible(true); //restaurar el menu
			}

			// A null result leaves the previous adapter and rows on screen.
			if(listaValores!=null){


				//enlaza el ArrayList de resultados con el layout "row".
				// Clicks read the list shown, even after a later load has replaced listaValores.
				final List<Valor> mostrados = listaValores;
				adapter=new ValoresAdapter(Lista.this, mostrados);
				//si no es la lista del IBEX
				if(!simbolo.equals("") && !simbolo.equals("%5EIBEX")){
					// Entries from other indices are flagged as non-Spanish values for FichaValor.
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
							//Parametron el Intent
							Intent intent = new Intent(Lista.this, com.briletia.ibexcartera.FichaValor.class);

							intent.putExtra("simbolo", mostrados.get(position).getSimbolo());
							intent.putExtra("valor_espana", false); //no es un valor español
							startActivity(intent); 				
						}

					});	        
				}
				else{
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
							//Parametron el Intent
							Intent intent = new Intent(Lista.this, com.briletia.ibexcartera.FichaValor.class);
							intent.putExtra("simbolo", mostrados.get(position).getSimbolo());
							startActivity(intent); 				
						}

					});
				}
				list.setAdapter(adapter);//Ofrece al objeto ListView como parámetro el adaptador. Muestra los elementos en la ListView

			}//fin if lista!=null. No mostrar sino...
		}//fin handler
	};//fin manejador




	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}//fin activity
