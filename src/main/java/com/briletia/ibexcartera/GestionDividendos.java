/*
 * Records dividends for the selected portfolio. The screen lists the dividends stored in that
 * portfolio's database and offers a spinner of holdings from which a new dividend can be started
 * through NuevoDividendoActivity. onResume rebuilds both lists. rellenaList2 fills the spinner
 * from ListadoValoresIbex.leerCarteraAgrupada, drops entries whose mc is 0 and uses the symbol as
 * the label when the name is empty. The spinner position is kept in seleccion3 and indexes
 * listaValores when the button is pressed, so that list and the spinner adapter must stay the same
 * filtered list.
 */
package com.briletia.ibexcartera;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GestionDividendos extends AppCompatActivity {
    private LinearLayout logoibex;
    private ListView lista;
    private Spinner spinner, spinner2;
    private Button volver, nuevo, nuevodividendo, borrar;
    String[] valores, simbolos;
    private String simbolonuevo;
    int seleccion = -1;
    int seleccion2 = -1;
    int seleccion3 = -1;
    private String valornuevo;
    int seleccioninicialnuevo = -1;
    List<Dividendo> listaDividendos;
    /**
     * The filtered list behind the dividend spinner; seleccion3 is an index into it, not into the
     * unfiltered result.
     */
    private List<Valor> listaValores;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gestiondividendos);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            simbolonuevo = bundle.getString("simbolonuevo");
            valornuevo = bundle.getString("valornuevo");
            // Here the initial position is applied to the dividend spinner, and it is applied
            // again every time that spinner is rebuilt.
            seleccioninicialnuevo = bundle.getInt("posicioninicial");
        }
        lista = (ListView) findViewById(R.id.listborrardividendos);

        spinner2 = (Spinner) findViewById(R.id.spinnerdividendo);
        spinner2.setOnItemSelectedListener(new MyOnItemSelectedListener2());

        nuevodividendo = (Button) findViewById(R.id.nuevodividendo);
        nuevodividendo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // seleccion3 is -1 until the spinner reports a position, so the button does
                // nothing before that.
                if (seleccion3 != -1) {
                    Intent i = new Intent(GestionDividendos.this, NuevoDividendoActivity.class);
                    // The symbol, name, mc and index are all read from the same list entry, so the
                    // extras describe one holding.
                    i.putExtra("simbolonuevo", listaValores.get(seleccion3).getSimbolo());
                    i.putExtra("valornuevo", listaValores.get(seleccion3).getNombre());
                    i.putExtra("mc", listaValores.get(seleccion3).mc);
                    i.putExtra("posicion", seleccion3);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are rebuilt on every resume, so a dividend added in NuevoDividendoActivity
        // appears when the user returns.
        rellenaList();
        rellenaList2();
    }

    void rellenaList2() {
        ListadoValoresIbex listado = new ListadoValoresIbex(getApplicationContext());
        listaValores = listado.leerCarteraAgrupada();

        // Removing through the iterator avoids a ConcurrentModificationException. Entries with mc
        // 0 are removed before the adapter is built, so spinner positions match the remaining
        // entries.
        for (Iterator<?> iterator = listaValores.iterator(); iterator.hasNext(); ) {
            if (((Valor) iterator.next()).mc == 0) {
                iterator.remove();
            }
        }
        for (int i = 0; i < listaValores.size(); i++) {
            Valor v = listaValores.get(i);
            // An entry with an empty name shows its symbol instead; for example, nombre "" with
            // simbolo "ABC" is shown as "ABC".
            if (v.getNombre().equals("")) {
                listaValores.get(i).nombre = v.simbolo;
            }
        }
        SpinDividendoAdapter adapter = new SpinDividendoAdapter(this, listaValores,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter);
        // This runs after every rebuild, so the spinner goes back to the passed position on each
        // resume.
        if (seleccioninicialnuevo != -1) {
            spinner2.setSelection(seleccioninicialnuevo);
        }
    }

    void rellenaList() {
        listaDividendos = leerDividendos();
        BorrarDividendosAdapter adapter = new BorrarDividendosAdapter(this, listaDividendos);
        lista.setAdapter(adapter);
    }

    /**
     * Reads the Dividendos table of the selected portfolio's database in name order, keeping the
     * rowid as the id of each Dividendo; an empty table gives an empty list.
     */
    List<Dividendo> leerDividendos() {
        List<Dividendo> listaValoresCartera = new ArrayList<Dividendo>();
        ValoresDBAdapter dbValores = new ValoresDBAdapter(this, Prefs.getCarteraSeleccionadaFichero(this), null);
        SQLiteDatabase db = dbValores.getReadableDatabase();

        if (db != null) {
            Cursor c = db.rawQuery(" SELECT " + "simbolo,nombre,dividendo,titulos,rowid FROM Dividendos " +
                            "ORDER by NOMBRE"
                    , null);

            // nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                String simbolo, nombre;
                Double dividendo;
                Integer titulos;
                int id;
                do {
                    simbolo = c.getString(0);
                    nombre = c.getString(1);
                    dividendo = c.getDouble(2);
                    titulos = c.getInt(3);
                    id = c.getInt(4);
                    // Dividendo takes the name before the symbol, the reverse of the column order.
                    listaValoresCartera.add(new Dividendo(nombre, simbolo, dividendo,
                            titulos, id));
                } while (c.moveToNext());
            }
            // The cursor and database are closed once all rows are copied into the list.
            c.close();
            db.close();
        }
        return listaValoresCartera;
    }


    public class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("listener", "MyOnItemClickListener");
            // Stores the tapped row position.
            seleccion2 = position;
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }

    public class MyOnItemSelectedListener2 implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The only writer of seleccion3, which the new-dividend button reads.
            seleccion3 = pos;
            Log.d("selected", "" + seleccion3);
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }
}
