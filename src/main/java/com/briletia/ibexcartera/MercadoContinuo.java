package com.briletia.ibexcartera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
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
 * Activity listing continuous-market quotes. Each resume downloads them on a worker thread and
 * fills the list on the main thread.
 */
public class MercadoContinuo extends AppCompatActivity implements Runnable {
	ListView list;
	List<Valor> listaValores = new ArrayList<>();
	private Button seleccion, valoresibex;
	private LinearLayout logoibex;
	private int numcampos = 6;
	private ProgressBar progressBar;
	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.mercadocontinuo);

		this.list = (ListView) findViewById(R.id.list);
		list.setClickable(true);

		if (Prefs.SHOW_ADS) {
			// Create the adView
			adView = new AdView(this);
			adView.setAdUnitId(Prefs.SMART_BANNER_ID);
			adView.setAdSize(AdSize.SMART_BANNER);

			LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
			layout.addView(adView);

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			AdRequest adRequest = adRequestBuilder.build();
			// Start loading the ad.
			adView.loadAd(adRequest);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mercadocontinuo, menu);
		MenuItem actionItem = menu.findItem(R.id.action_ibex);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_ibex) {
			Intent intent = new Intent(this, Lista.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onResume() {
		super.onResume();
		// Every return to the foreground starts a new download, so the list is refreshed after
		// coming back from a detail screen.
		networkConnection();
	}

	void networkConnection() {
		setProgressBarIndeterminateVisibility(true);
		Thread t = new Thread(this);
		t.start();
	}

	// Descarga en segundo plano las cotizaciones del mercado continuo
	@SuppressWarnings("unchecked")
	public void run() {
		ListadoValoresIbex listadoValoresIbex = new ListadoValoresIbex(getApplicationContext());
		// The field is replaced by the returned list; the list on screen is left as it is until the
		// handler sets the new one.
		this.listaValores = listadoValoresIbex.obtenerCotizacionesValoresMercadoContinuo();
		// Views may only be touched on the main thread, so the worker just posts a message and the
		// handler builds the adapter.
		handler.sendEmptyMessage(0);
	}

	/**
	 * A Handler built without a Looper binds to the thread creating the activity, which is the
	 * main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MercadoContinuo.this.setProgressBarIndeterminateVisibility(false);
			final List<Valor> mostrados = listaValores;
			ValoresAdapter va = new ValoresAdapter(MercadoContinuo.this, mostrados);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
					Intent intent = new Intent(MercadoContinuo.this, FichaValor.class);
					// The position indexes the list the adapter was built from, even after a
					// later load has replaced listaValores.
					intent.putExtra("simbolo", mostrados.get(position).getSimbolo());
					startActivity(intent);
				}
			});
			MercadoContinuo.this.list.setAdapter(va);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
