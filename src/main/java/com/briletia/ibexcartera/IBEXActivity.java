package com.briletia.ibexcartera;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

/**
 * Home screen and launcher. The header shows the quote of the index chosen in Settings
 * (PrefsUser.getIndex, a Mercados symbol); below it, one button for each top-level screen.
 */
public class IBEXActivity extends Activity implements Runnable {

	private TextView indiceNombre;
	private TextView indiceCotizacion;
	private TextView indiceCambio;
	private TextView indicePorcentaje;
	private TextView indiceHora;

	private String simboloIndice;
	private Mercado indice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		indiceNombre = (TextView) findViewById(R.id.indice_nombre);
		indiceCotizacion = (TextView) findViewById(R.id.indice_cotizacion);
		indiceCambio = (TextView) findViewById(R.id.indice_cambio);
		indicePorcentaje = (TextView) findViewById(R.id.indice_porcentaje);
		indiceHora = (TextView) findViewById(R.id.indice_hora);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The index may have been changed in Settings, so it is read again each time.
		simboloIndice = PrefsUser.getIndex(this);
		indiceNombre.setText(Mercados.getNombre(simboloIndice));
		new Thread(this).start();
	}

	public void run() {
		ListadoValoresIbex ibex = new ListadoValoresIbex(getApplicationContext());
		Mercado mercado = Mercados.getMercado(simboloIndice);
		if (mercado == null) {
			indice = null;
		} else if (mercado.feed.equals("yahoo")) {
			indice = ibex.obtenerCotizacionMercadoYahoo(simboloIndice);
		} else {
			indice = ibex.obtenerCotizacionMercadoElecon(Tickers.getSimboloYahoo(simboloIndice));
		}
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed download leaves the header without a quote.
			if (indice != null) {
				indiceCotizacion.setText(indice.getCotizacion());
				indiceCambio.setText(indice.getCambio());
				indicePorcentaje.setText(indice.getPorcentaje() + "%");
				if (indice.esNegativo()) {
					indicePorcentaje.setTextColor(Color.rgb(255, 110, 90));
				} else if (indice.esPositivo()) {
					indicePorcentaje.setTextColor(Color.rgb(120, 230, 80));
				} else {
					indicePorcentaje.setTextColor(Color.LTGRAY);
				}
				indiceHora.setText(indice.getHora());
			}
		}
	};
}
