/*
 * Screen that, each time it resumes, loads a list of Valor entries on a background thread through
 * ListadoValoresIbex and shows them through PrimasAdapter. The worker thread stores the result in
 * listaValores and signals the handler, which runs on the main thread and sets a new adapter,
 * since views can only be touched there. A banner ad is added at creation when Prefs.SHOW_ADS is
 * on, and tapping the logo area opens IBEXActivity and closes this screen.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class PrimasRiesgoActivity extends Activity implements Runnable{

    String respuesta;
    List<Valor> listaValores = new ArrayList<Valor>();
    ListView list;
    
    private ImageView actualizar; 
    private ImageButton seleccion;
    private LinearLayout logoibex;
    private Button mc;
    
    private int numcampos = 6;
    
    private String simbolo = "";
    private String valor = "";
    
    private AdView adView;
    
    //Handler para realizar peticiones en background.
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            if(listaValores != null && listaValores.size() > 0){
                //Usar un ListAdapter para poder refrescar la lista.
                PrimasAdapter adapter = new PrimasAdapter(PrimasRiesgoActivity.this, listaValores);
                list.setAdapter(adapter);
                
            }
            
        }
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
                       
        setContentView(R.layout.primasriesgo);
               
        list = (ListView) findViewById(R.id.list);
        

        logoibex = (LinearLayout) findViewById(R.id.logoibex);
        logoibex.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(PrimasRiesgoActivity.this, IBEXActivity.class);
                startActivity(i);
                // finish() takes this screen off the back stack, so pressing Back in IBEXActivity
                // does not return here.
                finish();
            }
            
        });
        
        if (Prefs.SHOW_ADS){
	       	// The banner is built in code and appended to mainLayout; with ads off, adView stays
	       	// null.
	       	adView = new AdView(this);
	    	adView.setAdUnitId(Prefs.SMART_BANNER_ID);
	    	adView.setAdSize(AdSize.SMART_BANNER);
	    	LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
	    	layout.addView(adView);
	    	
	    	AdRequest adRequest;
	        adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
        }
        
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // Runs on every resume, so each return to the screen starts a new fetch thread.
        networkConnection();
    }
    
    void networkConnection(){

        Thread t = new Thread(this);
        t.start();
    }
    
    @Override
    public void run(){
        ListadoValoresIbex listado = new ListadoValoresIbex(getApplicationContext());
        // The field is replaced on the worker thread before the handler reads it on the main
        // thread.
        listaValores = listado.obtenerPrimasRiesgo();

        //Desde un Hilo no puedo actualizar directamente la vista. Lo tengo que hacer con un Handler.
        handler.sendEmptyMessage(0);
            
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    
}
