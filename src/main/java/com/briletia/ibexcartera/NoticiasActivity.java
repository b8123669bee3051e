/*
 * Lists news items, either from a numbered news source or for one stock symbol, and loads them on
 * a worker thread each time the screen resumes. The fuente extra picks the mode. Its default of -1
 * fetches news for the simbolo extra through ListadoValoresIbex; any other value fetches that
 * source's feed through NoticiasFuentes and records a view of it. When the worker finishes it
 * posts to the handler, which hides the progress bar, attaches a new NoticiasAdapter and opens
 * tapped items in BrowserActivity.
 */
package com.briletia.ibexcartera;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class NoticiasActivity extends AppCompatActivity implements Runnable {

	private AdView adView;
	private AdRequest adRequest;

	private ListadoValoresIbex listadoValoresIbex;
	List<Noticia> listaNoticias = new ArrayList<>();
	private TextView nombreValorTV;
	private String simbolo;
	private String nombreValor;
	private ImageView cotizacion;
	private ListView list;
	private Valor valor;
	private int fuente;
	private ProgressBar progressBar;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticias);

		Intent intent = getIntent();
		this.simbolo = intent.getStringExtra("simbolo");
		this.nombreValor = intent.getStringExtra("nombreValor");
		this.fuente = getIntent().getIntExtra("fuente", -1);
		// The title is set only in source mode, and only on API 11 or later when getActionBar
		// returns a bar.
		if (fuente != -1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ActionBar ab = getActionBar();
				if (ab != null)
					ab.setTitle(NoticiasFuentes.getName(fuente));
			}
		}

		this.list = (ListView) findViewById(R.id.listview);

		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);

		if (Prefs.SHOW_ADS) {
			// Create the adView
			adView = new AdView(this);
			adView.setAdUnitId(Prefs.SMART_BANNER_ID);
			adView.setAdSize(AdSize.SMART_BANNER);

			LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
			layout.addView(adView);

			// Initiate a generic request to load it with an ad
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			AdRequest adRequest = adRequestBuilder.build();
			// Start loading the ad.
			adView.loadAd(adRequest);
		}
	}

	public void onResume() {
		super.onResume();
		networkConnection();
	}

	void networkConnection() {
		Thread t = new Thread(this);
		t.start();
		// Showing the bar after start still keeps the right order: the handler runs on the main
		// thread, so it cannot hide the bar until this method has returned.
		this.progressBar.setVisibility(View.VISIBLE);
	}

	// Descarga las noticias en segundo plano
	public void run() {
		if (fuente != -1) {
			NoticiasFuentes nf = new NoticiasFuentes();
			// The field is replaced with a new list; the adapter on screen keeps the old list
			// until the handler builds a new adapter.
			listaNoticias = nf.getNoticias(fuente);
			// registrar vista de la fuente
			String androidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
			nf.registrarVistaFuente(fuente, androidID);
		} else {
			listadoValoresIbex = new ListadoValoresIbex(getApplicationContext());
			listaNoticias = listadoValoresIbex.listaNoticiasValor(this.simbolo);
		}
		// The main thread reads listaNoticias only when it handles this message.
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			NoticiasAdapter na = new NoticiasAdapter(NoticiasActivity.this, listaNoticias);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
					// The item comes from the adapter: a reload may already have replaced
					// listaNoticias.
					Noticia noticia = (Noticia) parent.getItemAtPosition(position);
					String url = noticia.link;
					String titulo = noticia.title;
					Intent intent = new Intent(NoticiasActivity.this, BrowserActivity.class);
					intent.putExtra("url", url);
					// The source number is passed on, so it is -1 when the list came from a stock
					// symbol.
					intent.putExtra("fuente", fuente);
					intent.putExtra("titulo", titulo);
					startActivity(intent);
					Log.d("click", "CLICK");
				}
			});
			list.setAdapter(na);
		}
	};

}
