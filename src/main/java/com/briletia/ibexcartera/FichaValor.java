/*
 * Activity showing the quote sheet for one security or market index: its price figures and a price
 * chart image. Intent extras choose the symbol and say whether it is a market, whether it is
 * Spanish, and which feed to use. Picking a chart type or a period in either spinner rebuilds
 * image_URL and calls networkConnection. That starts a worker thread running run(), which loads
 * the quote into valor or mercado, downloads the chart bitmap into bm and then posts to handler.
 * The handler fills the views on the UI thread from those fields. The options menu routes to
 * adding to a portfolio, the followed list, the constituent list, a web search and news.
 */
package com.briletia.ibexcartera;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The activity is itself the Runnable that networkConnection hands to every new Thread, so run()
 * reads and writes the same fields the UI code uses.
 */
public class FichaValor extends AppCompatActivity implements Runnable {

 	private ListadoValoresIbex listadoValoresIbex ;
  	private Valor valor;
  	private Mercado mercado;
	private String nombreValor;
 	ImageView bmImage, zoomBtn;
    private String simbolo = "TEF.MC";
    private String idEleco="";
    private String periodo ="1d";
    /**
     * periodos and valuesPeriodos are parallel arrays indexed by periodoSelected, in the same
     * order as the spinner labels built in onCreate. valuesPeriodos gives the chart duration in
     * days, e.g. position 3 gives periodo "1y" and duration=365.
     */
    private String[] periodos = {"1d","5d","1m","1y","2y","5y","my"};
    private String[] valuesPeriodos = {"1","5","30","365","730","1825","41900"};
    private int periodoSelected = 0;
    private Spinner spinnerPeriodos;
    /**
     * valuesTiposGraficos and namesTiposGraficos are parallel and indexed by
     * tipoGraficoSelectedIndex, e.g. spinner position 2 shows "Velas" and sends
     * display=candlestick.
     */
    private String[] valuesTiposGraficos = {"Mountain","ohlc","candlestick","candlestickcolor"};
    private int tipoGraficoSelectedIndex = 0;
    private String[] namesTiposGraficos = {"Línea","Op-Hi-Lo-Cl", "Velas", "Velas R/V"};
    private Spinner spinnerTipoGraficos;
    /**
     * Built at construction, while idEleco is still empty. Both spinner listeners overwrite it
     * just before they call networkConnection.
     */
    String image_URL = "http://www.eleconomista.es/Graficos/graficoIntradia_v3.php?idQuote="+idEleco+"&tipo=l";
    Bitmap bm;
    BitmapFactory.Options bmOptions;
    private Button anadiracartera_btn;
    private Button componentes_btn;
    private Button www;
    private TextView tv;
    private boolean valor_espana;
    private LinearLayout logoibex;
    private Button btnPeriodoMaximo;
    private Button btnPeriodo5Anios;
    private Button btnPeriodo2Anios;
    private Button btnPeriodo1Anio;
    private Button btnPeriodo1Mes;
    private Button btnPeriodo5Dias;
    private Button btnPeriodo1Dia;
    private ImageView noticias;
    private boolean es_mercado=false;
    private ProgressBar progressBar;
    private ImageButton forumBtn;
    private String feed ="";

    private AdView adView;
    private AdRequest adRequest;
    private String brokers = "";
    private TextView brokersTV;
    private Button brokersBtn;

    private Boolean periodoTouched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.fichavalor);

        Resources res = getResources();

        // tamano starts as "l" from its field initializer. The "normal" check runs second, so if
        // both resource flags are true, "m" wins.
        if (res.getBoolean(R.bool.small)) {
            tamano = "s";
        }
        if (res.getBoolean(R.bool.normal)) {
            tamano = "m";
        }

        Intent intent = getIntent();
        nombreValor = intent.getStringExtra("nombreValor");
        simbolo = intent.getStringExtra("simbolo");
        es_mercado = intent.getBooleanExtra("mercado", false);
        valor_espana = intent.getBooleanExtra("valor_espana",true);
        feed = intent.getStringExtra("feed");
		// For a Spanish value that is not a market, run() later replaces this with the idEleco of
		// the fetched Valor.
		idEleco = intent.getStringExtra("idEleco");
        Log.d("entradas","simbolo:"+simbolo+" feed:"+feed+"valor españa:"+ valor_espana + " nombrevalor:" + nombreValor);
               
        bmImage = findViewById(R.id.grafico);
       
        
        zoomBtn = findViewById(R.id.zoom);
        // The chart and the zoom icon open the same Grafico screen. URL, symbol and period are
        // read at click time, so they reflect the latest spinner choice and any suffix retry made
        // by run().
        bmImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FichaValor.this , Grafico.class );
                intent.putExtra("url", image_URL);
                intent.putExtra("simbolo", simbolo);
                intent.putExtra("periodo", periodo);
                startActivity(intent);

            }
        });
      
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FichaValor.this , Grafico.class );
                intent.putExtra("url", image_URL);
                intent.putExtra("simbolo", simbolo);
                intent.putExtra("periodo", periodo);
                startActivity(intent);

            }
        });


    	forumBtn = (ImageButton) findViewById(R.id.forum);
    	// The forum button is hidden when ValorForum has no forum for this symbol. The listener is
    	// still attached but cannot be reached while the button is GONE.
    	if (ValorForum.getForum(simbolo).equals("")) {
    		forumBtn.setVisibility(View.GONE);
    	}
    	forumBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FichaValor.this, TopicActivity.class );
	            intent.putExtra("id", ValorForum.getForum(simbolo));
	            intent.putExtra("nametopic", "Valor");
	            startActivity(intent);
				

			}
		});


		spinnerTipoGraficos = (Spinner) findViewById(R.id.spinnerTipoGrafico);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, namesTiposGraficos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTipoGraficos.setAdapter(adapter);
        spinnerTipoGraficos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // "%5E" is a URL-encoded '^', so e.g. "%5EIBEX" becomes ".IBEX" for the chart
                // symbol.
                String simboloChart = simbolo.replace("%5E", ".");
                tipoGraficoSelectedIndex = position;
                // Reuses periodoSelected, so changing the chart type keeps the current period.
                image_URL = "http://www.reuters.wallst.com/enhancements/chartapi/index_chart_api.asp?symbol="+simboloChart+"&headerType=quote&width=540&height=249&duration="+ valuesPeriodos[periodoSelected]+"&display="+ valuesTiposGraficos[tipoGraficoSelectedIndex];
                networkConnection();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


        spinnerPeriodos =  findViewById(R.id.periodos);
        String[] strings = {"1D","5D","1M",getString(R.string.oney),getString(R.string.twoy),getString(R.string.fivey),"MAX"};
        ArrayAdapter<String> adapterp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strings);
        adapterp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPeriodos.setAdapter(adapterp);

        spinnerPeriodos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String simboloChart = simbolo.replace("%5E", ".");
                // periodoSelected is stored so the chart-type listener can build its URL with the
                // same duration. periodo is the value later handed to Grafico.
                periodoSelected = position;
                periodo = periodos[periodoSelected];
                image_URL = "https://www.reuters.wallst.com/enhancements/chartapi/index_chart_api.asp?symbol="+simboloChart+"&headerType=quote&width=540&height=249&duration="+ valuesPeriodos[periodoSelected]+"&display="+ valuesTiposGraficos[tipoGraficoSelectedIndex];
                networkConnection();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


        // The handler fills brokersTV and shows brokersBtn only when broker text exists.
        // verBrokers then swaps the button for the text.
        brokersTV = findViewById(R.id.brokers);

        brokersBtn = findViewById(R.id.brokersBtn);


        //BANNER ADMOB---------------------------------------------------------------------------------
        if (Prefs.SHOW_ADS) {
            // Create an ad.
            adView = new AdView(this);
            // The banner is built only when Prefs.SHOW_ADS is set, and it is appended at the end
            // of mainLayout.
            adView.setAdUnitId(Prefs.SMART_BANNER_ID);
            adView.setAdSize(AdSize.SMART_BANNER);


            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
            mainLayout.addView(adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_ficha, menu);
        MenuItem anadirCarteraItem = menu.findItem(R.id.anadiracartera);
        MenuItem valoresItem = menu.findItem(R.id.valores);


        // For the index itself or any market, the menu offers the constituent list instead of
        // adding to a portfolio. For a single value it is the reverse.
        if (simbolo.equals("%5EIBEX") || simbolo.equals(".IBEX") || es_mercado ) {
        	anadirCarteraItem.setVisible(false);
        	valoresItem.setVisible(true);
        }
        else {
        	anadirCarteraItem.setVisible(true);
        	valoresItem.setVisible(false);
        }
        
        return true;
    }


	
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.anadiracartera:
        	Intent intent = new Intent(this, NuevoValorCarteraActivity.class);
        	// mc is 1 for Spanish values and 0 otherwise, the same convention anadirValoraSeguidos
        	// stores in Seguidos.
        	if (valor_espana) {
        		intent.putExtra("mc", 1);	
        	}
        	else 
        		intent.putExtra("mc", 0);
        	intent.putExtra("simbolonuevo", simbolo);
 			intent.putExtra("valornuevo", new ValoresXML(this).getNombreXML(simbolo) );
 			startActivity(intent);
        	return true;
        case R.id.anadiraseguidos:
        	// Passes null because the View argument is only there so the method can also serve as
        	// a click handler.
        	anadirValoraSeguidos(null);
        	return true;
        case R.id.valores:
        	Intent i = new Intent(this, Lista.class);
        	i.putExtra("simbolo", simbolo);
        	i.putExtra("valor", new ValoresXML(this).getNombreXML(simbolo)); 
        	startActivity(i);
        	return true;
        case R.id.www:
            String uri = "http://www.google.es/search?q=";
            // A market is searched by its name. valor is null until run() has executed at least
            // once; until then a value's search has no name appended.
            if (es_mercado) uri+=nombreValor; else if (valor != null ) uri+=valor.getNombre();
            Intent broIntent = new Intent(Intent.ACTION_VIEW);
            broIntent.setData(Uri.parse(uri));
            startActivity(broIntent);
        	
        	return true;
        case R.id.news:
        	Intent intent2 = new Intent(this, NoticiasActivity.class);
        	intent2.putExtra("simbolo", simbolo);
            // A value's name is sent only once run() has filled valor; a market always sends
            // nombreValor.
            if (es_mercado) intent2.putExtra("nombreValor", nombreValor); else if (valor!=null ) intent2.putExtra("nombreValor", valor.getNombre());  
        	startActivity(intent2);
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
       
    /**
     * Takes a View so it can be bound as a click handler.
     */
    public void verBrokers(View view) {

        brokersTV.setVisibility(View.VISIBLE);
        brokersBtn.setVisibility(View.GONE);
    }
   
    
    @Override
    public void onResume() {
    	super.onResume();

    }
    
    void networkConnection() {
        // Each call starts a new thread, so quick spinner changes can leave several runs in
        // flight. Each one ends by posting message 0 to handler.
        setProgressBarIndeterminateVisibility(true);
        new Thread(this).start();
    }
   
    private String tamano = "l";
  
    @Override
	public void run() { 
       // Runs on the worker thread, so the lookups in ListadoValoresIbex stay off the UI thread.
       listadoValoresIbex = new ListadoValoresIbex(getApplicationContext());
       // valor is reset to an empty Valor on each run, so it is not null afterwards even when a
       // market is loaded instead.
       valor = new Valor("","");
       if (es_mercado)  { 
           // The "yahoo" feed looks markets up by symbol and name. Any other feed uses
           // obtenerMercadoElecon with the symbol only.
           if (feed.equals("yahoo")) {
          mercado = listadoValoresIbex.obtenerMercado(simbolo,nombreValor); } else {
              mercado = listadoValoresIbex.obtenerMercadoElecon(simbolo); }

       }
       else {
           if (valor_espana) {
               valor = listadoValoresIbex.obtenerValor(simbolo);
               idEleco = valor.idEleco;
               // Brokers are fetched only for Spanish values. Other paths leave brokers with
               // whatever it held before.
               brokers = listadoValoresIbex.getBrokers(Tickers.getSimboloEco(simbolo));

           } else {
               valor = listadoValoresIbex.obtenerValorYahoo(simbolo);

           }
       }


        String simboloChart = simbolo.replace("%5E", ".");
        simboloChart =  simboloChart.replace("^GSPC",  ".SPX");
        bmOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes the chart at full resolution.
        bmOptions.inSampleSize = 1;
 
        bm = LoadImage(image_URL, bmOptions);
        Log.d("URLimagencargada", image_URL);
        if (bm == null ) {
            // Reintentar con los sufijos de mercado de Reuters
            String[] subfijos  = {".O",".OQ",".N"};
            // Tries the suffixes in order and stops at the first chart that decodes, e.g. "AAPL"
            // tries AAPL.O, AAPL.OQ, then AAPL.N. image_URL keeps the last URL tried, and bm stays
            // null if all three fail.
            for (int i=0; i<subfijos.length; i++) {
                String simboloConSufijo = simboloChart + subfijos[i];
                image_URL = "https://www.reuters.wallst.com/enhancements/chartapi/index_chart_api.asp?symbol="+simboloConSufijo+"&headerType=quote&width=540&height=249&duration="+ valuesPeriodos[periodoSelected]+"&display="+ valuesTiposGraficos[tipoGraficoSelectedIndex];
                bm = LoadImage(image_URL, bmOptions);
                if (bm != null) break;
            }
        }
        // handler is created with the activity on the UI thread, so handleMessage runs there and
        // may touch views.
        handler.sendEmptyMessage(0);

    }
    
    /**
     * Adds the current symbol to the Seguidos table of the portfolio file selected in Prefs,
     * unless the symbol is already there. "OK" is shown in both cases.
     */
    public void anadirValoraSeguidos (View view) {
    	// Comprobar que no está ya en Seguidos
        ValoresDBAdapter valoresDBAdapter = new ValoresDBAdapter(this, Prefs.getCarteraSeleccionadaFichero(this), null);
        SQLiteDatabase db =  valoresDBAdapter.getWritableDatabase();
        if (db != null){
		
	   	    // The symbol is bound as a parameter. An empty cursor means the symbol is not yet
	   	    // followed.
	   	    Cursor c = db.rawQuery(" SELECT simbolo FROM Seguidos WHERE simbolo=? ", new String[]{simbolo});

	        if (!c.moveToFirst()){
                int mc;
                if (valor_espana) mc=1;
                else mc=0;
	        	   String sql =  "INSERT INTO Seguidos (simbolo, nombre,mc) VALUES (?, ?, ?)";
                   // The name comes from ValoresXML, and mc is stored as the string "1" or "0".
                   db.execSQL(sql, new Object[]{simbolo, new ValoresXML(this).getNombreXML(simbolo), String.valueOf(mc)});
			}

			Toast.makeText(this, "OK", Toast.LENGTH_SHORT).show();
			 
	        c.close();
	        db.close();
	        
        
        }
    }

	private void doShare() {
	}


	/**
	 * Returns the decoded bitmap, or null when no stream was opened, decoding failed or an
	 * IOException was thrown. Callers treat null as "try another URL" or "keep the old image".
	 */
	private Bitmap LoadImage(String URL, BitmapFactory.Options options)
    {       
        Bitmap bitmap = null;
        InputStream in = null;        
        try {
            in = OpenHttpConnection(URL);
            if (in!=null) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } else {
                Log.d("error image", "error imagen");
            }
            return bitmap;
        } 
        catch (IOException e1) {
        	Log.d("error image", "error imagen");
        }
        
        return bitmap;
    }
    
    /**
     * Returns a stream only for HTTP 200 or 302. Any other status, or any exception inside the
     * try, gives null. A malformed URL or a failing openConnection throws IOException, which
     * LoadImage catches.
     */
    private InputStream OpenHttpConnection(String urlString) throws IOException
    {
        InputStream in = null;
        int response = -1;
        URL url = new URL(urlString); 
        URLConnection conn = url.openConnection();
        
        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            // The 15 s limit applies only to establishing the connection, not to reading.
            httpConn.setConnectTimeout(15000);
            httpConn.connect();
            Log.d("test", "" + httpConn.getResponseMessage());
            response = httpConn.getResponseCode(); 
            if ( (response == HttpURLConnection.HTTP_OK) || ( response == HttpURLConnection.HTTP_MOVED_TEMP ) ) {
                in = httpConn.getInputStream();    
                
            }                                 
        }
        catch (Exception ex)
        {
        }
        
        return in;     
    }
    /**
     * Runs on the UI thread after each run() and copies the fields it filled into the views.
     */
    private Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			
			setProgressBarIndeterminateVisibility(false);

            doShare();


			// If the new chart failed to load, the previous bitmap stays on screen.
			if (bm!=null)bmImage.setImageBitmap(bm);
				if (!es_mercado ) {
                    if (brokers != null && (brokers.length() > 0)) {
                        brokersTV.setText(brokers);
                        brokersBtn.setVisibility(View.VISIBLE);
                    }
                    String cambio;
                    int color ;
                    cambio = valor.getCambio();
                    if (valor.getCotizacion() != "")
                    {
                        // Rojo si baja, verde si sube, gris si no cambia
                        if (valor.esNegativo())
                            color = 0xFFCC1100;
                        else if (valor.esPositivo())
                            color = 0xFF4CBB17;
                        else
                            color = 0xFF444444;

                        tv = (TextView) findViewById(R.id.nombrevalor);
                        tv.setText(valor.getNombre());
                        tv = (TextView) findViewById(R.id.cambio);
                        tv.setText(valor.getCambio());
                        tv.setTextColor(color);
                        tv = (TextView) findViewById(R.id.porcentaje);
                        tv.setText(valor.getPorcentaje() + "%");
                        tv.setTextColor(color);
                        tv = (TextView) findViewById(R.id.cotizacion);
                        tv.setText(valor.getCotizacion() + " " + Html.fromHtml(valor.getCurrency()));

                        tv = (TextView) findViewById(R.id.hora);
                        tv.setText(valor.getHora());

                        tv = (TextView) findViewById(R.id.rangodiario);
                        tv.setText(valor.getRangodiario());
                        tv = (TextView) findViewById(R.id.rangoanual);
                        tv.setText(valor.getRangoanual());
                        // The volume label and value are made visible only for single values. The
                        // market branch below has no volume or currency.
                        tv = (TextView) findViewById(R.id.volumelabel);
                        tv.setVisibility(View.VISIBLE);
                        tv = (TextView) findViewById(R.id.volume);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(valor.getVolumen());
                    }
                }
				else 
				{
					// mercado stays null until a market run has finished, and this check guards
					// that case.
					if(mercado!=null) {
					String cambio;
					int color ;
					cambio = mercado.getCambio();
                    if (mercado.getCotizacion() != "")
                    {
                        if (mercado.esNegativo())
                            color = 0xFFCC1100;
                        else if (mercado.esPositivo())
                            color = 0xFF4CBB17;
                        else
                            color = 0xFF444444;
			
	                    tv = (TextView) findViewById(R.id.nombrevalor);
	                    tv.setText(mercado.getNombre());
	                    tv = (TextView) findViewById(R.id.cambio);
	                    tv.setText(mercado.getCambio());
	                    tv.setTextColor(color);
	                    tv = (TextView) findViewById(R.id.porcentaje);
	                    tv.setText(mercado.getPorcentaje() + "%");
	                    tv.setTextColor(color);
	                    tv = (TextView) findViewById(R.id.cotizacion);
	                    tv.setText(mercado.getCotizacion());
	                    tv = (TextView) findViewById(R.id.hora);
	                    tv.setText(mercado.getHora());
	                    tv = (TextView) findViewById(R.id.rangodiario);
	                    tv.setText(mercado.getRangodiario());
	                    tv = (TextView) findViewById(R.id.rangoanual);
	                    tv.setText(mercado.getRangoanual());					
								
                    }
					}
				}
			

		}
    };
	
}
