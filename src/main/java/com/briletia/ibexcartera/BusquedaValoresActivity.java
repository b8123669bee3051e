/*
 * Searches stocks and indices by text and opens the chosen one in FichaValor. Each search runs
 * ListadoValoresIbex.buscar on a new background thread (run). That thread stores the matches in
 * valores and posts a message to handler on the main thread. handler turns the symbols into an
 * ArrayAdapter and shows them either in the ListView or as the search box's autocomplete dropdown,
 * depending on show_listview. onResume starts a search with the current query, and search() starts
 * one with the box text in list mode; both click paths send the same Intent extras.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class BusquedaValoresActivity extends Activity implements Runnable {
	AutoCompleteTextView editTextBusqueda;

	List<Valor> euriborValor=new ArrayList<Valor>();// lista de valores
	String respuesta;
	private Button mc;
	private ListView listview;
	private ImageView actualizar;
	private ImageButton seleccion;
	private LinearLayout logoibex;
	private int numcampos = 6;
	private String simbolo = "";
	private String valor = "";
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busqueda_valores);
		
		editTextBusqueda = (AutoCompleteTextView) findViewById(R.id.search_box);
		
		listview = (ListView) findViewById(R.id.listview);

		/******** ADMOB SMART BANNER ***************/
		if (Prefs.SHOW_ADS) {
			adView = new AdView(this);
			adView.setAdUnitId(Prefs.SMART_BANNER_ID);
			adView.setAdSize(AdSize.SMART_BANNER);
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			mainLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		/****************************************/

	}// oncreate

	@Override
	public void onResume() {
		super.onResume();

		// listener que al seleccionar una fila abre el valor respectivo
		editTextBusqueda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {

				// este es el valor de la linea seleccionada en el autocomplete
				String valor = editTextBusqueda.getText().toString();

				// Picking a dropdown item puts that item's text in the box, so the box text is the
				// chosen symbol; valor_espana and mercado are looked up from it against the latest
				// valores.
				Intent i = new Intent(BusquedaValoresActivity.this, FichaValor.class);
				i.putExtra("simbolo", Tickers.getSimboloYahoo(valor));
				i.putExtra("nombreValor", valor);
				i.putExtra("valor_espana", esEspanol(valor));
				i.putExtra("mercado", esMercado(valor));
				i.putExtra("feed", "yahoo");
				startActivity(i);
			}
		});

		if (Prefs.showAds(this))
			new InterstitialAdmob(this, null);

		// A search runs on every resume with the current query and mode, so the dropdown or list
		// is refilled after coming back from FichaValor.
		networkConnection();
	}

	void networkConnection()
	{
		// Each call starts a separate thread on this Runnable; results reach the views only
		// through handler.
		new Thread(this).start();
	}

	public void search(View v) {

		// Switches to list mode; nothing shown here sets show_listview back to false, so later
		// results, including those of onResume searches, go to the ListView instead of the
		// dropdown.
		query=editTextBusqueda.getText().toString();
		show_listview=true;
		networkConnection();
	}

	// recibimos los valores de la consulta y los mostramos en la lista o en el autocompletado
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// what is 1 when buscar failed. A short toast is shown and the list and dropdown keep
			// their previous adapters, and valores the results they show.
			if (msg.what==1)
			{	
				Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
			}	
			else 
			{
				// Only each Valor's symbol is shown; valoresStr is final so the list click
				// listener indexes the same array the adapter was built from, even if run later
				// replaces valores.
				int size=valores.size();
				final String[] valoresStr=new String[size];
				
				Log.d("valoresStr", ""+valoresStr.length);
				for(int i=0;i<size;i++)
				{
					valoresStr[i]=valores.get(i).getSimbolo();
				}
				
				// aqui adaptamos el array que viene del thread al autocompletado
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						BusquedaValoresActivity.this,
						android.R.layout.simple_dropdown_item_1line, valoresStr);
				
				
				if (show_listview)
				{
					listview.setVisibility(View.VISIBLE);
				
					listview.setAdapter(adapter);
					// listener que al seleccionar una fila abre el valor
					// respectivo
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {
	
							// este es el valor de la linea seleccionada en la
							// lista
							Intent i = new Intent(BusquedaValoresActivity.this,
									FichaValor.class);
							// position maps straight into valoresStr because the adapter holds
							// that array in the same order.
							i.putExtra("simbolo",Tickers.getSimboloYahoo(valoresStr[position]));
							i.putExtra("nombreValor",valoresStr[position]);
							i.putExtra("valor_espana",
									esEspanol(valoresStr[position]));
							i.putExtra("mercado",
									esMercado(valoresStr[position]));
							i.putExtra("feed", "yahoo");
							startActivity(i);
	
						}
					});
				}
				else
				{
					// Dropdown mode: the list is hidden and the results feed the search box's
					// autocomplete.
					listview.setVisibility(View.GONE);
					editTextBusqueda.setAdapter(adapter);
				}
				
				
			}//if valores
			
			
		}
	};
	
	List<Valor> valores=new ArrayList<Valor>();
	private String query="";
	
	private boolean show_listview=false;
	
	public void run() {
	
		// Runs on the worker thread, so views are touched only via handler; a null result counts
		// as failure and leaves valores unchanged.
		List<Valor> encontrados = new ListadoValoresIbex(getApplicationContext()).buscar(query);
		if (encontrados != null) valores = encontrados;
		handler.sendEmptyMessage(encontrados == null ? 1 : 0);
	}

	/**
	 * Finds the first entry in valores whose symbol equals valor and returns true when its mc is
	 * non-zero; a symbol not in the current results gives false, e.g. an entry with mc 1 gives
	 * true.
	 */
	private boolean esEspanol(String valor) {

		for (int i = 0; i < valores.size(); i++) {

			if (valores.get(i).getSimbolo().equals(valor)) {
				if (valores.get(i).mc != 0)
					return true;
				else
					return false;
			}
		}

		return false;
	}

	/**
	 * Substring, case-sensitive check against the market names, e.g. "NASDAQ 100" matches "NASDAQ"
	 * while "nasdaq 100" matches nothing.
	 */
	private boolean esMercado(String valor) {

		final String[] mercados = { "ESTX", "EURONEXT", "FTSE", "IBOVESPA",
				"IPC", "IPSA", "MERVAL", "NASDAQ", "Nikkei", "PSI", "S&P",
				"DOW-JONES" };

		for (int i = 0; i < mercados.length; i++) {

			if (valor.contains(mercados[i]))
				return true;

		}
		return false;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

}
