/*
 * Lists the stored alerts and routes the user to edit them. onCreate inflates the layout and, when
 * Prefs.SHOW_ADS is set, appends a smart banner ad to mainLayout. onResume rebuilds the list from
 * every Prefs slot each time the screen returns to the foreground, so changes made in EditarAlerta
 * or GestionAlertas appear without extra wiring. Tapping a row opens EditarAlerta for that slot,
 * and the edit menu action opens GestionAlertas.
 */
package com.briletia.ibexcartera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AlertasActivity extends AppCompatActivity {
    private ListView lista;

    private Button btnEditar;
    private LinearLayout logoibex;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertas);
        lista = (ListView) findViewById(R.id.list);

        // The banner is created in code and added to mainLayout, so the layout itself holds no ad
        // view when ads are off.
        if (Prefs.SHOW_ADS) {
            // Crear la vista
            adView = new AdView(this);
            adView.setAdUnitId(Prefs.SMART_BANNER_ID);
            adView.setAdSize(AdSize.SMART_BANNER);

            // Añadir la vista a la actividad
            LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
            layout.addView(adView);

            // Pedir un bloque publicitario
            AdRequest request = new AdRequest.Builder()
                    .build();
            adView.loadAd(request);
        }

    }

    @Override
    public void onResume(){
        super.onResume();

        // The list is rebuilt from scratch on every resume instead of being kept between visits.
        final List<Alerta> listaAlertas = new ArrayList<Alerta>();
        String simbolo,precioreferencia,porcentajereferencia;
        int condicion;
        boolean email,notificacion,activa;
        for (int i=0;i<Prefs.MAX_ALERTAS;i++) {
            simbolo=Prefs.getAlertaSimbolo(this, i);
            condicion=Prefs.getAlertaCondicion(this, i);
            precioreferencia=Prefs.getAlertaPrecioReferencia(this, i);
            porcentajereferencia=Prefs.getAlertaPorcentajeReferencia(this, i);
            email = Prefs.getAlertaEmail(this, i);
            notificacion = Prefs.getAlertaNotificacion(this, i);
            activa=Prefs.getAlertaActiva(this, i);


            // Slots whose symbol is empty are treated as unused and left out of the list.
            if (simbolo!="") {
                Log.d("ALERTASACTIVITY","i "+i);
                // The slot index is stored as id because list positions shift when slots are
                // skipped. With slots 0 and 2 in use, positions 0 and 1 map to ids 0 and 2.
                listaAlertas.add(new Alerta(simbolo,condicion,precioreferencia,porcentajereferencia,email,notificacion,activa,i));
            }
        }
        final AlertasAdapter arrayAdapter = new AlertasAdapter(this, listaAlertas);

        lista.setAdapter(arrayAdapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapter, final View v, int position, long arg3) {
                Intent i = new Intent(AlertasActivity.this, EditarAlerta.class);

                i.putExtra("simbolo",listaAlertas.get(position).simbolo);
                // The slot id is passed, not the list position, so EditarAlerta works on the right
                // Prefs slot.
                i.putExtra("idalerta",listaAlertas.get(position).id);
                Log.d("EDITAR ALERTA","simbolo:"+listaAlertas.get(position).simbolo+" idalerta:"+listaAlertas.get(position).id);
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_alertas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The edit action opens GestionAlertas. The refreshed list shows on return because
            // onResume reloads it.
            case R.id.action_edit:
                startActivity(new Intent(this, GestionAlertas.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


}
