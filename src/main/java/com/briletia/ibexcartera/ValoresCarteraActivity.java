package com.briletia.ibexcartera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Pantalla de la cartera: los valores de la cartera seleccionada (agrupados por símbolo, con su
 * cotización), los totales de la cartera y un selector de carteras. The selected portfolio always
 * comes from Prefs; the "cartera" extra NuevaCartera sends is already stored there. run() loads on
 * a worker thread, and handler draws the result on the main thread.
 */
public class ValoresCarteraActivity extends AppCompatActivity implements Runnable {

	private ListView list;
	private Spinner spinnerCarteras;
	private ProgressBar progressBar;
	private TextView tvValorMercado, tvCompras, tvRentabilidad, tvRentabilidadP, tvHoy;
	private Button editar, nuevaCartera, graficos, dividendos, seguidos, actualizar;
	private AdView adView;

	List<Valor> listaCartera = new ArrayList<Valor>();

	/**
	 * Lo que carga un run(): la cartera para la que se cargó, sus valores y sus totales.
	 */
	private static class Resultado {
		int cartera;
		List<Valor> valores;
		double valorMercado, compras, rentabilidad, rentabilidadP, hoy;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valorescartera);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		tvValorMercado = (TextView) findViewById(R.id.valormercadocartera);
		tvCompras = (TextView) findViewById(R.id.comprascartera);
		tvRentabilidad = (TextView) findViewById(R.id.rentabilidadcartera);
		tvRentabilidadP = (TextView) findViewById(R.id.rentabilidadpcartera);
		tvHoy = (TextView) findViewById(R.id.hoycartera);

		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.carteravacia));
		// Una fila abre el detalle del valor con todas sus compras.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Valor v = (Valor) parent.getItemAtPosition(position);
				Intent i = new Intent(ValoresCarteraActivity.this, ValorCarteraActivity.class);
				i.putExtra("simbolo", v.getSimbolo());
				i.putExtra("valor", v.getNombre());
				i.putExtra("mc", v.mc);
				startActivity(i);
			}
		});

		// Selector de carteras: la posición en la lista es el número de la cartera.
		spinnerCarteras = (Spinner) findViewById(R.id.spinnercarteras);
		spinnerCarteras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner also reports the position set in onResume; only a real change reloads.
				if (pos != Prefs.getCarteraSeleccionada(ValoresCarteraActivity.this)) {
					Prefs.setCarteraSeleccionada(ValoresCarteraActivity.this, pos);
					cargarCartera();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

		editar = (Button) findViewById(R.id.editar);
		editar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ValoresCarteraActivity.this, GestionCartera.class));
			}
		});

		nuevaCartera = (Button) findViewById(R.id.nuevacartera);
		nuevaCartera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ValoresCarteraActivity.this, NuevaCartera.class));
			}
		});

		graficos = (Button) findViewById(R.id.graficos);
		graficos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ChartActivity switches between its three charts itself; it opens on composition.
				Intent i = new Intent(ValoresCarteraActivity.this, ChartActivity.class);
				i.putExtra("chartType", "Composition");
				startActivity(i);
			}
		});

		dividendos = (Button) findViewById(R.id.dividendos);
		dividendos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ValoresCarteraActivity.this, DividendosActivity.class));
			}
		});

		seguidos = (Button) findViewById(R.id.seguidos);
		seguidos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ValoresCarteraActivity.this, GestionValoresSeguidos.class));
			}
		});

		actualizar = (Button) findViewById(R.id.actualizar);
		actualizar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cargarCartera();
			}
		});

		//Obtener y añadir anuncio
		if (Prefs.SHOW_ADS) {
			adView = new AdView(this);
			adView.setAdUnitId(Prefs.SMART_BANNER_ID);
			adView.setAdSize(AdSize.SMART_BANNER);
			LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Names and the number of portfolios may have changed in GestionCartera or NuevaCartera,
		// and holdings too, so the selector and the list are rebuilt on every resume.
		List<String> carteras = Prefs.getAllCarteras(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carteras);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCarteras.setAdapter(adapter);
		int seleccionada = Prefs.getCarteraSeleccionada(this);
		if (seleccionada < carteras.size())
			spinnerCarteras.setSelection(seleccionada);
		cargarCartera();
	}

	/**
	 * Each call starts a new thread, whether from onResume, the selector or the refresh button.
	 */
	void cargarCartera() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(this).start();
	}

	/**
	 * Runs off the main thread, so it must not touch views. Quotes, currency rates and totals of
	 * the selected portfolio go to handler in one Resultado.
	 */
	public void run() {
		Resultado r = new Resultado();
		r.cartera = Prefs.getCarteraSeleccionada(getApplicationContext());
		r.valores = new ListadoValoresIbex(getApplicationContext()).obtenerCotizacionesCarteraAgrupada();
		ListadoValoresIbex totales = new ListadoValoresIbex(getApplicationContext(), r.valores);
		r.valorMercado = totales.valorMercadoCartera();
		r.compras = totales.totalCompras();
		r.rentabilidad = totales.totalRentabilidad();
		r.rentabilidadP = totales.totalRentabilidadP();
		r.hoy = totales.varTotalCartera();
		handler.sendMessage(handler.obtainMessage(0, r));
	}

	/**
	 * Created during construction, so it handles messages on the main thread and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Resultado r = (Resultado) msg.obj;
			// A load started for another portfolio (the user switched meanwhile) is dropped.
			if (r.cartera != Prefs.getCarteraSeleccionada(ValoresCarteraActivity.this))
				return;
			progressBar.setVisibility(View.GONE);

			listaCartera = r.valores;
			list.setAdapter(new CarteraAdapter(ValoresCarteraActivity.this, listaCartera));

			tvValorMercado.setText(importe(r.valorMercado));
			tvCompras.setText(importe(r.compras));

			int color = r.rentabilidad < 0 ? 0xFFCC1100 : 0xFF4CBB17;
			tvRentabilidad.setText(importe(r.rentabilidad));
			tvRentabilidad.setTextColor(color);
			tvRentabilidadP.setText(r.rentabilidadP + "%");
			tvRentabilidadP.setTextColor(color);

			if (r.hoy < 0) color = 0xFFCC1100;
			else if (r.hoy > 0) color = 0xFF4CBB17;
			else color = 0xFF444444;
			tvHoy.setText((r.hoy > 0 ? "+" : "") + importe(r.hoy));
			tvHoy.setTextColor(color);
		}
	};

	/**
	 * Importe con dos decimales y el símbolo de la moneda del usuario, p. ej. 1234.50€.
	 */
	static String importe(double d) {
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + Prefs.SIMBOLO_MONEDA;
	}
}
