/*
 * Shows the alerts screen: the email address that alerts are sent to, a spinner for picking a
 * stock to build a new alert for, and the list of alerts already stored. onCreate can preselect
 * the spinner from intent extras. It also saves the email field through Prefs on every edit and
 * makes the button open NuevaAlerta for the chosen stock. The spinner listener is the only writer
 * of seleccion, which the button reads. onResume rebuilds the alert list from the Prefs slots, so
 * an alert added in NuevaAlerta shows up on return.
 */
package com.briletia.ibexcartera;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class GestionAlertas extends AppCompatActivity {
    private LinearLayout logoibex;
    private EditText emailET;
    private ListView lista;
    private Button btnVolver;
    /**
     * Display names from valores_array, in the same order as the spinner adapter, so a spinner
     * position indexes this array directly.
     */
    private String[] valores;
    /**
     * Symbols parallel to valores; both resource arrays must keep the same order and length, or
     * the button sends a symbol that does not match the name.
     */
    private String[] simbolos;
    private String simbolonuevo;
    private Button nuevo;
    private Spinner spinner;
    private String valornuevo;
    public int seleccion2;

    /**
     * Stays -1 when no extras arrive. If extras exist without "posicioninicial", Bundle.getInt
     * returns 0 and the first spinner item gets selected.
     */
    private int seleccioninicialnuevo = -1;
    /**
     * Spinner position of the chosen stock; -1 means nothing has been selected, and the add button
     * then does nothing.
     */
    public int seleccion = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gestionalertas);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            simbolonuevo = bundle.getString("simbolonuevo");
            valornuevo = bundle.getString("valornuevo");
            seleccioninicialnuevo = bundle.getInt("posicioninicial");
            Log.d("seleccioninicialnuevo", seleccioninicialnuevo + "");
        }
        lista = (ListView) findViewById(R.id.listborraralertas);
        emailET = (EditText) findViewById(R.id.emailto);
        // The stored address is filled in before the watcher is attached, so this setText does not
        // trigger a save.
        emailET.setText(Prefs.getEmailTo(this));
        emailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Writes the whole current text on every change, so there is no separate save
                // step; clearing the field stores an empty string.
                Prefs.setEmailTo(GestionAlertas.this, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        spinner = (Spinner) findViewById(R.id.spinneralarma);
        // The adapter and valores come from the same resource, which keeps spinner positions and
        // array indexes aligned.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.valores_array, android.R.layout.simple_spinner_item);
        valores = getResources().getStringArray(R.array.valores_array);
        simbolos = getResources().getStringArray(R.array.simbolos_array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

        if (seleccioninicialnuevo != -1) {
            // Requires the adapter to be set first; the selection listener then copies the
            // position into seleccion.
            spinner.setSelection(seleccioninicialnuevo);
        }
        nuevo = (Button) findViewById(R.id.nuevaalarma);
        nuevo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (seleccion != -1) {
                    Log.d("a\ufffdadir ", simbolos[seleccion] + " " + valores[seleccion]);
                    Intent i = new Intent(GestionAlertas.this, NuevaAlerta.class);
                    // Sends the symbol, the name and the spinner index taken from the same
                    // position, so the three extras describe one stock.
                    i.putExtra("simbolonuevo", simbolos[seleccion]);
                    i.putExtra("valornuevo", valores[seleccion]);
                    i.putExtra("posicion", seleccion);
                    startActivity(i);
                }
            }
        });




    }

    public class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Log.d("listener", "MyOnItemClickListener");
            // Remembers the tapped row position.
            seleccion2 = position;


        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }


    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The only place seleccion is written, so the add button acts on whatever the spinner
            // last reported.
            seleccion = pos;
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        rellenaList();

    }


    /**
     * Scans slots 0 to MAX_ALERTAS-1 and treats a slot with an empty symbol as free. Each Alerta
     * keeps its slot index i, so the adapter can refer back to the real slot; for example, if
     * slots 0 and 2 are filled, the list has two rows carrying indexes 0 and 2.
     */
    void rellenaList() {

        List<Alerta> lista_alertas_provisional = new ArrayList<Alerta>();
        for (int i = 0; i < Prefs.MAX_ALERTAS; i++) {
            String simbolo = Prefs.getAlertaSimbolo(this, i);
            int condicion = Prefs.getAlertaCondicion(this, i);
            String preciomanual = Prefs.getAlertaPrecioReferencia(this, i);
            String porcentajemanual = Prefs.getAlertaPorcentajeReferencia(this, i);
            boolean email = Prefs.getAlertaEmail(this, i);
            boolean notificacion = Prefs.getAlertaNotificacion(this, i);
            boolean activa = Prefs.getAlertaActiva(this, i);
            if (!"".equals(simbolo))
                lista_alertas_provisional.add(new Alerta(simbolo, condicion, preciomanual, porcentajemanual, email, notificacion, activa, i));
        }

        // A fresh adapter replaces the previous one on each resume, so the rows always reflect the
        // current Prefs contents.
        BorrarAlertasAdapter adapter = new BorrarAlertasAdapter(this, lista_alertas_provisional);
        lista.setAdapter(adapter);
    }

}
