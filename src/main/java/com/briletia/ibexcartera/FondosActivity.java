/*
 * Activity listing investment funds a page of numitems at a time, or the results of a text search,
 * fetched on a background thread. onResume, adelante, atras and search set the paging or search
 * state and call networkConnection. run() reads that state, fetches into listaValores and posts to
 * handler, which wraps the list in a new ValoresAdapter on the UI thread. Search results are
 * one-shot: run() clears dosearch, so the next resume shows the page at indice_fondos again.
 */
package com.briletia.ibexcartera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

public class FondosActivity extends AppCompatActivity  implements Runnable{

	ListView list;
	List<Valor> listaValores = new ArrayList<Valor>();
	/**
	 * Page size requested from obtenerFondos, and the step of adelante and atras.
	 */
	private static final int numitems = 100;
	private AdView adView;
	private int numcampos = 6; 
	private LinearLayout logoibex;
	private Button btnMercado;
	private ProgressBar progressBar;
	private ImageView actualizar;
	private ImageView seleccion;
	String respuesta;
	/**
	 * Offset of the first fund on the current page, moved in steps of numitems. atras never takes
	 * it below zero.
	 */
	private int indice_fondos = 0;

	private LinearLayout llCustomSearch;
	private EditText etQuery;
	private boolean dosearch = false;
	private String query = "";

	@Override
	public void onResume() {
		super.onResume();

		networkConnection();
		
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.fondos_activity);

		llCustomSearch = (LinearLayout) findViewById(R.id.custom_search);
		etQuery = (EditText) findViewById(R.id.edit_query);

		// Enter or D-pad centre on key-down starts the search and consumes the event. Other keys
		// fall through to the EditText.
		etQuery.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&&
						(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					search(null);
					return true;
				}
				return false;
			}
		});

		list = (ListView) findViewById(R.id.list);
		list.setClickable(true);

		//BANNER ADMOB---------------------------------------------------------------------------------
		if (Prefs.SHOW_ADS) {
			// Create an ad.
			adView = new AdView(this);
			adView.setAdUnitId(Prefs.SMART_BANNER_ID);
			adView.setAdSize(AdSize.SMART_BANNER);

			// Add the AdView to the view hierarchy. The view will have no size
			// until the ad is loaded.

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
        inflater.inflate(R.menu.menu_fondos, menu);
        
        return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                // The search action toggles the search bar.
                if (llCustomSearch.getVisibility()==View.GONE)
                    llCustomSearch.setVisibility(View.VISIBLE);
                else llCustomSearch.setVisibility(View.GONE);
                return true;
            case R.id.ant:
                // Paging hides the search bar and shows the paged list, not search results.
                llCustomSearch.setVisibility(View.GONE);
                atras(null);
                return true;
            case R.id.sig:
                llCustomSearch.setVisibility(View.GONE);
                adelante(null);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


	/**
	 * Has no upper bound: offsets go 0, 100, 200 and so on, whatever the server holds.
	 */
	public void adelante(View view) {
		indice_fondos += numitems;
		networkConnection();
	}
	
	public void atras(View view) {
		// At the first page this does nothing and no fetch is started.
		if (indice_fondos==0) return;
		indice_fondos-=numitems;
		networkConnection();
	}

	public void search(View view) {
		// The flag is consumed by the next run(), and only that run searches.
		dosearch = true;
		query = etQuery.getText().toString();
		networkConnection();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setProgressBarIndeterminateVisibility(false);
			// A fresh adapter is built over whatever list run() last stored.
			ValoresAdapter va = new ValoresAdapter(FondosActivity.this  ,
					listaValores);
			list.setAdapter(va);

		}
	};
	
	@Override
    public void onDestroy() {
           super.onDestroy();
    }


	void networkConnection() {
		setProgressBarIndeterminateVisibility(true);
		new Thread(this).start();
	}

	// Runs take turns, so the page or search asked for last is the one shown last.
	@Override
	public synchronized void run() {

		ListadoValoresIbex listadoValoresIbex = new ListadoValoresIbex(getApplicationContext());
		// Clearing the flag here makes later resumes and paging go back to obtenerFondos.
		if (dosearch) {
			dosearch = false;
			// The fetched list replaces the field; the list on screen is not touched here.
			listaValores = listadoValoresIbex.buscarFondos(query);
		}
		else  listaValores = listadoValoresIbex.obtenerFondos(indice_fondos,
				FondosActivity.numitems);

		handler.sendEmptyMessage(0);
	}
}
