/*
 * Shows one of three portfolio charts (composition, performance or investment), chosen by the
 * "chartType" intent extra and defaulting to investment when the extra is absent. Each chart
 * button starts a fresh ChartActivity with a different extra and finishes the current one, so
 * switching charts means a full restart. Every onResume shows the progress bar and starts a worker
 * thread running run(), which loads the grouped portfolio quotes into fields shared with the
 * handler. The handler then runs on the main thread, builds the chart view for the current type
 * and swaps it into the chart layout. The share button captures the whole window as a JPEG on
 * external storage and offers it through a send chooser.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.achartengine.GraphicalView;

public class ChartActivity extends Activity implements Runnable {
 
    private GraphicalView mChartView; 
    private LinearLayout logoibex;
    private ProgressBar progressBar1;
    private Button btn_composition;
    private Button btn_performance;
    private Button btn_investment;
    private Button btn_share;
    private TextView tv;
    private TextView legendTV;
	private AdView adView;
	/**
	 * Set only in the composition branch of run(), so for the other chart types these keep
	 * whatever earlier load left in them.
	 */
	private int numitems;
	private double valortotal;
	List<Valor> carteraAgrupada;
	
	/**
	 * chartType is matched against these strings with equals(); any other value falls through to
	 * the investment branches in run() and the handler.
	 */
	private String[] CHART_TYPE_VALUES={"Composition","Rentabilidad","Investment"};
	//                                    0                 1                 2   
	private String chartType = ""; 
	@Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.chartcartera);

        Prefs.incCounter(this.getApplicationContext());

        progressBar1 = (ProgressBar)findViewById(R.id.progressbar);
        logoibex = (LinearLayout)findViewById(R.id.logoibex);
        logoibex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChartActivity.this, IBEXActivity.class);
				startActivity(i);
			}
		});
        
        btn_composition = (Button)findViewById(R.id.btn_composition);
        btn_composition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing after starting the new instance keeps one chart screen on the back
				// stack instead of one per button press.
				Intent i = new Intent(ChartActivity.this, ChartActivity.class);
				i.putExtra("chartType", CHART_TYPE_VALUES[0]);
				startActivity(i);
				finish();
			}
		});
        
        btn_performance = (Button)findViewById(R.id.btn_performance);
        btn_performance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChartActivity.this, ChartActivity.class);
				i.putExtra("chartType", CHART_TYPE_VALUES[1]);
				startActivity(i);
				finish();
			}
		});
        
        btn_investment = (Button)findViewById(R.id.btn_investment);
        btn_investment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChartActivity.this, ChartActivity.class);
				i.putExtra("chartType", CHART_TYPE_VALUES[2]);
				startActivity(i);
				finish();
			}
		});
        
        btn_share = (Button)findViewById(R.id.share);
        btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareScreenshot();
			}
		});
        
        // Launches without the extra, such as from another screen, get CHART_TYPE_VALUES[2], so
        // they show the investment chart.
        Intent i = getIntent();
        if (i.getStringExtra("chartType")!=null)
        	chartType = i.getStringExtra("chartType");
        else
        	chartType = this.CHART_TYPE_VALUES[2];
        Log.d("chartType oncreate", chartType);
        
		// The banner is appended as the last child of mainLayout, after the views from the layout
		// file.
		if (Prefs.SHOW_ADS){
			adView = new AdView(this); 
			adView.setAdUnitId(Prefs.SMART_BANNER_ID);
			adView.setAdSize(AdSize.SMART_BANNER);
			LinearLayout layout = (LinearLayout) this.findViewById(R.id.mainLayout);
			layout.addView(adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);	
        }	    
    }
	
	private void shareScreenshot() {
		
		// The name is fixed, so each share overwrites the previous screenshot file.
		final String FILE_NAME = Environment.getExternalStorageDirectory().toString() + "/" + "screenshoot" + ".jpg";		
	    
	    View view = getWindow().getDecorView().getRootView();
	    // The cache is enabled only long enough to copy it; createBitmap makes a separate bitmap,
	    // so it stays usable after the cache is turned off.
	    view.setDrawingCacheEnabled(true);
	    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
	    view.setDrawingCacheEnabled(false);
	    
	    File imageFile = new File(FILE_NAME);
	    OutputStream fout;

	    try {

	        fout = new FileOutputStream(imageFile);
	        // Compresses at JPEG quality 90 of 100; flush and close must finish before the file is
	        // shared.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
	        fout.flush();
	        fout.close();
	        
		  	Uri path = Uri.fromFile(new File(FILE_NAME));
		  	
		  	// The file's Uri is attached as EXTRA_STREAM with type image/jpeg, and the chooser
		  	// lets the user pick the receiving app.
		  	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		  	try { 
		  	    getContentResolver().openInputStream(path); 
		  	    } catch (FileNotFoundException e) 
		  	{ 
		  	e.printStackTrace();
		  	}
		  	sharingIntent.setType("image/jpeg");
		  	sharingIntent.putExtra(Intent.EXTRA_STREAM, path); 
		  	startActivity(Intent.createChooser(sharingIntent, "Share image using"));

	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}


	@Override
	public void onResume() {
	  super.onResume();
	  
	  Log.d("chartType onresume", this.chartType);
	  // Reloading on every resume, not just in onCreate, means returning to the screen refetches
	  // the quotes.
	  networkConnection();
	}

    void networkConnection(){
    	// Stays visible until handleMessage hides it after the worker thread finishes.
    	this.progressBar1.setVisibility(View.VISIBLE);
		Thread t = new Thread(this);
		t.start();
    }
    
	public void run() {
		mChartView = null;
		// All three branches fetch the same grouped list; only composition also records the item
		// count and the market value of the whole portfolio, which its chart constructor needs.
		if (this.chartType.equals(this.CHART_TYPE_VALUES[0])) {
			carteraAgrupada = new ListadoValoresIbex(this).obtenerCotizacionesCarteraAgrupada();
			numitems = carteraAgrupada.size();
			ListadoValoresIbex carteraIBEX = new ListadoValoresIbex(this, carteraAgrupada);
			valortotal = carteraIBEX.valorMercadoCartera();
		}
		else if (this.chartType.equals(this.CHART_TYPE_VALUES[1]))
			carteraAgrupada = new ListadoValoresIbex(this).obtenerCotizacionesCarteraAgrupada();
		else
			carteraAgrupada = new ListadoValoresIbex(this).obtenerCotizacionesCarteraAgrupada();
			
	    // The worker thread must not touch views, so it only signals; the handler does all view
	    // work on the main thread.
	    handler.sendEmptyMessage(0);

	}
 
    /**
     * Created during field initialisation, on the thread that constructs the activity, so its
     * messages run on the main looper.
     */
    private Handler handler = new Handler() {
        @Override 
        public void handleMessage(Message msg) {
	    	progressBar1.setVisibility(View.GONE);
	    	
	    	LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
	    	
	    	tv = (TextView)findViewById(R.id.titlechart);
	    	legendTV = (TextView)findViewById(R.id.legendchart);
        	if (chartType.equals(CHART_TYPE_VALUES[0])) {
        		GraficoComposicionCartera grafico = new GraficoComposicionCartera(getApplicationContext(),numitems,valortotal,carteraAgrupada);
        		mChartView = grafico.gv;
        		tv.setText(R.string.portfoliocompositionchart);
        		legendTV.setText(R.string.portfoliocompositionchart_legend);        		
        	}
        	else if (chartType.equals(CHART_TYPE_VALUES[1])) {
        		GraficoRentabilidadCartera grafico = new GraficoRentabilidadCartera(getApplicationContext(), carteraAgrupada);
        		mChartView = grafico.gv;
        		tv.setText(R.string.portfolioperformancechart);
        	}
        	else {
        		GraficoInversionCartera grafico = new GraficoInversionCartera(getApplicationContext(), carteraAgrupada);
        		mChartView = grafico.gv;
        		tv.setText(R.string.portfolioinvestmentchart);
        		legendTV.setText(R.string.portfolioinvestmentchart_legend);
        	}
        		
            // The chart of an earlier load is removed first; a new one is added only when the
            // chart class produced one.
            layout.removeAllViews();
            if (mChartView != null) {
            	layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    };
}
