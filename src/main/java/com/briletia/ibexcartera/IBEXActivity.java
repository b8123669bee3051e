/*
 * Home screen of the app. onCreate finds the views and wires the buttons and the header. Each
 * onResume re-reads the chosen index, the portfolio name and the hot-news setting, then starts a
 * worker thread. That thread (run) downloads the index quote, the grouped portfolio, the watch
 * list and, if hot news is on, the most read news. It hands them to handler as one array, and
 * handler fills the header and rebuilds the three row lists on the main thread. simboloIndice and
 * hotNews are set in onResume before the thread starts; run and the header click read them.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen and launcher. The header shows the quote of the index chosen in Settings
 * (PrefsUser.getIndex, a Mercados symbol); below it, one button for each top-level screen, the
 * summary of the selected portfolio, the watch list and, while hot news is on in Settings, the
 * most read news.
 */
public class IBEXActivity extends Activity implements Runnable, View.OnClickListener {

	private TextView indiceNombre;
	private TextView indiceCotizacion;
	private TextView indiceCambio;
	private TextView indicePorcentaje;
	private TextView indiceHora;
	private TextView carteraNombre;
	private LinearLayout carteraInicio;
	private LinearLayout seguidos;
	private LinearLayout noticiasInicio;

	private String simboloIndice;
	private boolean hotNews;
	private Mercado indice;
	private List<Valor> listaCartera = new ArrayList<Valor>();
	private List<Valor> listaSeguidos = new ArrayList<Valor>();
	private List<Noticia> listaNoticias = new ArrayList<Noticia>();

	/**
	 * Every id here gets this activity as its click listener, and onClick maps it to a screen;
	 * btn_configuracion has no case of its own and reaches the default, Menu.
	 */
	private static final int[] BOTONES = {R.id.btn_ibex, R.id.btn_mercadocontinuo, R.id.btn_mab,
			R.id.btn_internacional, R.id.btn_buscar, R.id.btn_divisas, R.id.btn_euribor, R.id.btn_etfs,
			R.id.btn_fondos, R.id.btn_materias, R.id.btn_primas, R.id.btn_cartera, R.id.btn_dividendos,
			R.id.btn_alertas, R.id.btn_noticias, R.id.btn_foro, R.id.btn_configuracion};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		indiceNombre = (TextView) findViewById(R.id.indice_nombre);
		indiceCotizacion = (TextView) findViewById(R.id.indice_cotizacion);
		indiceCambio = (TextView) findViewById(R.id.indice_cambio);
		indicePorcentaje = (TextView) findViewById(R.id.indice_porcentaje);
		indiceHora = (TextView) findViewById(R.id.indice_hora);
		carteraNombre = (TextView) findViewById(R.id.cartera_nombre);
		carteraInicio = (LinearLayout) findViewById(R.id.cartera_inicio);
		seguidos = (LinearLayout) findViewById(R.id.seguidos);
		noticiasInicio = (LinearLayout) findViewById(R.id.noticias_inicio);

		for (int id : BOTONES) {
			findViewById(id).setOnClickListener(this);
		}
		// The header opens the chosen index as a market.
		findViewById(R.id.cabecera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(IBEXActivity.this, FichaValor.class);
				// The caret of an index symbol is percent-encoded, so a symbol "^X" is passed as
				// "%5EX".
				intent.putExtra("simbolo", Tickers.getSimboloYahoo(simboloIndice).replace("^", "%5E"));
				intent.putExtra("nombreValor", Mercados.getNombre(simboloIndice));
				intent.putExtra("mercado", true);
				intent.putExtra("feed", Mercados.getMercado(simboloIndice).feed);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The index, the portfolio and the hot-news setting may have changed elsewhere, so they are
		// read again each time.
		simboloIndice = PrefsUser.getIndex(this);
		hotNews = PrefsUser.isEnabledHotNews(this);
		indiceNombre.setText(Mercados.getNombre(simboloIndice));
		carteraNombre.setText(Prefs.getCarteraNombre(this, Prefs.getCarteraSeleccionada(this)));
		noticiasInicio.setVisibility(hotNews ? View.VISIBLE : View.GONE);
		// Each resume starts a new loader thread.
		new Thread(this).start();
	}

	public void onClick(View view) {
		Class<?> pantalla;
		switch (view.getId()) {
		case R.id.btn_ibex: pantalla = Lista.class; break;
		case R.id.btn_mercadocontinuo: pantalla = MercadoContinuo.class; break;
		case R.id.btn_mab: pantalla = MAB.class; break;
		case R.id.btn_internacional: pantalla = ListaInternacional.class; break;
		case R.id.btn_buscar: pantalla = BusquedaValoresActivity.class; break;
		case R.id.btn_divisas: pantalla = DivisasActivity.class; break;
		case R.id.btn_euribor: pantalla = EuriborActivity.class; break;
		case R.id.btn_etfs: pantalla = ETFsActivity.class; break;
		case R.id.btn_fondos: pantalla = FondosActivity.class; break;
		case R.id.btn_materias: pantalla = MateriasActivity.class; break;
		case R.id.btn_primas: pantalla = PrimasRiesgoActivity.class; break;
		case R.id.btn_cartera: pantalla = ValoresCarteraActivity.class; break;
		case R.id.btn_dividendos: pantalla = DividendosActivity.class; break;
		case R.id.btn_alertas: pantalla = AlertasActivity.class; break;
		case R.id.btn_noticias: pantalla = NoticiasMainActivity.class; break;
		case R.id.btn_foro: pantalla = ForumActivity.class; break;
		default: pantalla = Menu.class; break;
		}
		startActivity(new Intent(this, pantalla));
	}

	/**
	 * Runs off the main thread, so it only gathers data and never touches views. The feed of the
	 * index's Mercado picks the download. For "yahoo", the Mercados symbol is passed as is. For
	 * any other feed, the Tickers Yahoo symbol goes to the Elecon call. A symbol with no Mercado
	 * leaves the quote null, and the header keeps its old values.
	 */
	public void run() {
		ListadoValoresIbex ibex = new ListadoValoresIbex(getApplicationContext());
		Mercado mercado = Mercados.getMercado(simboloIndice);
		Mercado cotizacion = null;
		if (mercado != null && mercado.feed.equals("yahoo")) {
			cotizacion = ibex.obtenerCotizacionMercadoYahoo(simboloIndice);
		} else if (mercado != null) {
			cotizacion = ibex.obtenerCotizacionMercadoElecon(Tickers.getSimboloYahoo(simboloIndice));
		}
		Message msg = handler.obtainMessage();
		// Positions matter: 0 quote, 1 portfolio, 2 watch list, 3 news. handleMessage casts by
		// these indexes. With hot news off, an empty list is sent so that no headlines are added.
		msg.obj = new Object[] {cotizacion,
				new ListadoValoresIbex(getApplicationContext()).obtenerCotizacionesCarteraAgrupada(),
				new ListadoValoresIbex(getApplicationContext()).obtenerCotizacionesSeguidos(),
				hotNews ? new NoticiasFuentes().getNoticias(NoticiasFuentes.MASLEIDAS) : new ArrayList<Noticia>()};
		handler.sendMessage(msg);
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may change views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Object[] datos = (Object[]) msg.obj;
			indice = (Mercado) datos[0];
			listaCartera = (List<Valor>) datos[1];
			listaSeguidos = (List<Valor>) datos[2];
			listaNoticias = (List<Noticia>) datos[3];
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
			mostrarFilas(carteraInicio, new CarteraAdapterInicio(IBEXActivity.this, listaCartera), abrirValorCartera);
			mostrarFilas(seguidos, new ValoresAdapter(IBEXActivity.this, listaSeguidos), abrirFicha);
			// Child 0 of the news block stays and only the previous headlines go. With one child,
			// getChildCount() - 1 is 0 and nothing is removed.
			noticiasInicio.removeViews(1, noticiasInicio.getChildCount() - 1);
			for (int i = 0; i < listaNoticias.size(); i++) {
				TextView titular = new TextView(IBEXActivity.this);
				titular.setText(listaNoticias.get(i).title);
				titular.setPadding(0, 8, 0, 8);
				// abrirNoticia reads this Noticia back with getTag().
				titular.setTag(listaNoticias.get(i));
				titular.setOnClickListener(abrirNoticia);
				noticiasInicio.addView(titular);
			}
		}
	};

	/** The home screen scrolls as a whole, so each list's rows are laid out one under another. */
	private void mostrarFilas(LinearLayout contenedor, BaseAdapter adapter, View.OnClickListener click) {
		contenedor.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, since these rows
			// are never recycled.
			View fila = adapter.getView(i, null, contenedor);
			// The item is stored under the key R.id.cartera_inicio, and both row listeners read it
			// back with that same key. The plain tag is left to whatever the adapter keeps there.
			fila.setTag(R.id.cartera_inicio, adapter.getItem(i));
			fila.setOnClickListener(click);
			contenedor.addView(fila);
		}
	}

	private final View.OnClickListener abrirValorCartera = new View.OnClickListener() {
		public void onClick(View view) {
			Valor valor = (Valor) view.getTag(R.id.cartera_inicio);
			Intent intent = new Intent(IBEXActivity.this, ValorCarteraActivity.class);
			intent.putExtra("simbolo", valor.getSimbolo());
			intent.putExtra("valor", valor.getNombre());
			intent.putExtra("mc", valor.mc);
			startActivity(intent);
		}
	};

	private final View.OnClickListener abrirFicha = new View.OnClickListener() {
		public void onClick(View view) {
			Valor valor = (Valor) view.getTag(R.id.cartera_inicio);
			Intent intent = new Intent(IBEXActivity.this, FichaValor.class);
			intent.putExtra("simbolo", valor.getSimbolo());
			// A nonzero mc marks a Spanish stock. For example, mc 0 sends false.
			intent.putExtra("valor_espana", valor.mc != 0);
			startActivity(intent);
		}
	};

	private final View.OnClickListener abrirNoticia = new View.OnClickListener() {
		public void onClick(View view) {
			Noticia noticia = (Noticia) view.getTag();
			Intent intent = new Intent(IBEXActivity.this, BrowserActivity.class);
			intent.putExtra("url", noticia.link);
			// The source is MASLEIDAS, so BrowserActivity registers the view under the most read
			// news.
			intent.putExtra("fuente", NoticiasFuentes.MASLEIDAS);
			intent.putExtra("titulo", noticia.title);
			startActivity(intent);
		}
	};
}
