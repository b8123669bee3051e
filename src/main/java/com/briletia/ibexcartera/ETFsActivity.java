package com.briletia.ibexcartera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Lists ETFs in pages of numitems starting at indice_fondos, or shows the results of a text
 * search.
 */
public class ETFsActivity extends AppCompatActivity implements Runnable {
	
	List<Valor> listaValores = new ArrayList<Valor>();
	private int numcampos=6; 
	private int indice_fondos=0;
	private boolean dosearch=false;
	private String query="";
	/**
	 * Page size and paging step. After two taps on adelante, indice_fondos is 200 and the request
	 * starts at row 200.
	 */
	private static final int numitems=100;
	private AdView adView;
	private LinearLayout logoibex;
	private ProgressBar progressBar;
	private ImageView seleccion;
	private EditText etQuery;
	private ImageView actualizar;
	private Button mc;
	private LinearLayout llCustomSearch;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, otherwise the request throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.etfs_activity);

        
        llCustomSearch= (LinearLayout)findViewById(R.id.custom_search);
        
        etQuery= (EditText)findViewById(R.id.edit_query);
        
        etQuery.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) 
                {
                  // Perform action on key press
                  search(null);
                  // Returning true consumes Enter, so the EditText does not also act on it.
                  return true;
                }
                return false;
            }
        });

        
        list= (ListView)findViewById(R.id.list);
		list.setClickable(true);

		if (Prefs.SHOW_ADS){
		    // Create an ad.

		    adView = new AdView(this);
		    adView.setAdUnitId(Prefs.SMART_BANNER_ID);
		    adView.setAdSize(AdSize.SMART_BANNER);
		    

			// Add the AdView to the view hierarchy. The view will have no size
		    // until the ad is loaded.
		    LinearLayout layout= (LinearLayout)this.findViewById(R.id.mainLayout);
		    layout.addView(adView);
	
		    // Create an ad request. Check logcat output for the hashed device ID to
		    // get test ads on a physical device.
		    AdRequest adRequest = new AdRequest.Builder().build();
	
		    // Start loading the ad in the background.
		    adView.loadAd(adRequest);
	    }
		
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fondos, menu);
	    
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {

	    case R.id.action_search:
			// The search menu item only shows or hides the search bar. Nothing is loaded until a
			// search is submitted.
			if (llCustomSearch.getVisibility()==View.GONE){
				llCustomSearch.setVisibility(View.VISIBLE);
			}else{
				llCustomSearch.setVisibility(View.GONE);
			}
			return true;
	    case R.id.ant: //Atras	    
			// Paging hides the search bar before loading the next page.
			llCustomSearch.setVisibility(View.GONE);
	    	atras(null);
			return true;
	    case R.id.sig: //Adelante	    	
			llCustomSearch.setVisibility(View.GONE);
	    	adelante(null);
			return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	

    @Override
  public void onResume() {
    super.onResume();

    networkConnection();

  }

	void networkConnection() {
    // Turned on before the thread starts and turned off in handleMessage once results are posted.
    setProgressBarIndeterminateVisibility(true);

    final Thread t = new Thread(this);
    t.start();
  }

  public void adelante(View v){
	  // No upper limit is checked here. The offset is passed as is to obtenerETFs.
	  indice_fondos+=numitems;
	  networkConnection();

  }
 
  public void atras(View v){

	  // indice_fondos only moves in steps of numitems from 0, so this guard keeps it from going
	  // negative.
	  if (indice_fondos!=0){
		  indice_fondos-=numitems;
		  networkConnection();
	  }
  }

  public void search(View v){

	  // dosearch is one-shot. run() resets it, so the next resume or page change lists by offset
	  // again.
	  dosearch=true;
	  // The text is passed unchanged, including when it is empty.
	  query=etQuery.getText().toString();
	  networkConnection();
  }

  String respuesta;
  ListView list;
  
  
  @Override
  public void run() {
	  
	/*CONSULTAR VALOR REMOTO Y MANTENER LISTA DE LOS RELACIONADOS*/  
	
	ListadoValoresIbex adaptador;


	adaptador = new ListadoValoresIbex(getApplicationContext());

	if(dosearch){
		dosearch=false;
		// A search leaves indice_fondos untouched, so paging afterwards resumes from the previous
		// offset.
		listaValores = adaptador.buscarETFs(query);
	}else{
		listaValores = adaptador.obtenerETFs(indice_fondos, numitems);
	}



	handler.sendEmptyMessage(0);

  }	
    

  //	Establish a handler for interaction with main thread 
  private Handler handler = new Handler() {
	  @Override
	  public void handleMessage(Message msg) {

		  // Runs on the main thread, after run() has replaced listaValores.
		  setProgressBarIndeterminateVisibility(false);

			  ValoresAdapter adapter = new ValoresAdapter(ETFsActivity.this,listaValores);

		      list.setAdapter(adapter);

		  
	  }


  };
  
  
@Override
public void onDestroy() {
    super.onDestroy();
}  
}
