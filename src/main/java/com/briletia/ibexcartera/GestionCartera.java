/*
 * Manages the selected portfolio, which is backed by its own SQLite database file named through
 * Prefs. The screen renames the portfolio and adds a stock chosen from a spinner through
 * NuevoValorCarteraActivity. It also opens ListaInternacional from a globe image, lists the stored
 * holdings and deletes the portfolio. onResume reloads the holdings from the database, and onPause
 * writes the edited name back unless deletion has been confirmed. The remove menu entry is only
 * shown, and deletion is only allowed, when the Prefs pointer equals the selected portfolio index.
 * Deleting removes the database file and the portfolio's keys, then moves to
 * ValoresCarteraActivity.
 */
package com.briletia.ibexcartera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class GestionCartera extends AppCompatActivity {
    private LinearLayout logoibex;
    private ImageView nuevoValorExtranjero;
    private ListView lista;
    private Spinner spinner, spinner2;
    private Button volver, nuevo, nuevodividendo, borrar;
    /**
     * Parallel name and symbol arrays from resources, indexed by the spinner position held in
     * seleccion.
     */
    String[] valores, simbolos;
    private String simbolonuevo;
    /**
     * Spinner position of the stock to add; -1 until the spinner reports a selection, and the add
     * button ignores clicks while it is -1.
     */
    int seleccion = -1;
    int seleccion2 = -1;
    int seleccion3 = -1;
    private String valornuevo;
    int seleccioninicialnuevo = -1;
    /**
     * Holdings read on the last resume, in name order; it is replaced each time rellenaList runs.
     */
    List<Valor> listaCartera;
    private EditText etNombreCartera;
    /**
     * Set to true once deletion is confirmed, so that onPause, which runs when the next activity
     * starts, does not save a name for the deleted portfolio.
     */
    private boolean borrarCartera = false;
    private android.view.Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gestioncartera);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            simbolonuevo = bundle.getString("simbolonuevo");
            valornuevo = bundle.getString("valornuevo");
            seleccioninicialnuevo = bundle.getInt("posicioninicial");
            Log.d("seleccioninicialnuevo", seleccioninicialnuevo + "");
        }

        etNombreCartera = (EditText) findViewById(R.id.etNombreCartera);
        // Shows the current name, which onPause stores back after any edit.
        etNombreCartera.setText(Prefs.getCarteraSeleccionadaNombre(this));

        spinner = (Spinner) findViewById(R.id.spinnercartera);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.valores_array, android.R.layout.simple_spinner_item);
        valores = getResources().getStringArray(R.array.valores_array);
        simbolos = getResources().getStringArray(R.array.simbolos_array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());


        if (seleccioninicialnuevo != -1) {
            // Applies an initial position passed by the caller; the listener then updates
            // seleccion from it.
            spinner.setSelection(seleccioninicialnuevo);
        }
        nuevoValorExtranjero = findViewById(R.id.world);
        nuevoValorExtranjero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of foreign stocks, which does not depend on the spinner
                // selection.
                Intent i = new Intent(GestionCartera.this, ListaInternacional.class);
                startActivity(i);
            }
        });

        nuevo = (Button) findViewById(R.id.nuevocartera);
        nuevo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is launched until the spinner has reported a position.
                if (seleccion != -1) {
                    Log.d("a\ufffdadir ", simbolos[seleccion] + " " + valores[seleccion]);
                    Intent i = new Intent(GestionCartera.this, NuevoValorCarteraActivity.class);
                    i.putExtra("simbolonuevo", simbolos[seleccion]);
                    i.putExtra("valornuevo", valores[seleccion]);
                    i.putExtra("posicion", seleccion);
                    startActivity(i);
                }
            }
        });
        // Looked up at the end of onCreate; onResume runs after onCreate, so rellenaList always
        // finds it set.
        lista = (ListView) findViewById(R.id.listborrarcartera);
    }

    public class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("listener", "MyOnItemClickListener");
            seleccion2 = position;
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }


    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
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

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever the screen leaves the foreground, including when it opens the add screens,
        // so the name is saved and the toast is shown each time.
        if (!borrarCartera) {
            Prefs.getCarteraSeleccionada(this);
            Prefs.editCarteraSeleccionada(this, etNombreCartera.getText().toString());
            Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        this.menu = menu; // Variable global
        getMenuInflater().inflate(R.menu.menu_gestioncartera, menu);
        if (menu != null) {
            // The remove entry is made visible only when the pointer equals the selected index and
            // that index is above 0. For example, pointer 3 and selection 3 show it, while pointer
            // 3 and selection 2, or selection 0, do not.
            if (Prefs.getPunteroCarteras(this) == Prefs.getCarteraSeleccionada(this) && Prefs.getCarteraSeleccionada(this) > 0)
                menu.findItem(R.id.action_remove).setVisible(true);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_remove) {
            // Checks the same equality again before asking, so a tap on the entry cannot delete a
            // portfolio other than the selected one.
            if (Prefs.getPunteroCarteras(this) == Prefs.getCarteraSeleccionada(this)) {
                confirmarBorradoCartera();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmarBorradoCartera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remove) + " " + Prefs.getCarteraSeleccionadaNombre(this));
        // Cancelable is false, so only the yes or no buttons close the dialog.
        builder.setMessage(getString(R.string.pregunta_borrar_cartera)).setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is set before borrarCartera starts the next activity, so it is
                        // already true when onPause fires.
                        borrarCartera = true;
                        borrarCartera();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Takes the index from the pointer; because the menu path only calls this when the pointer
     * equals the selection, the deleted portfolio is the one being edited. The database file goes
     * first, then the Prefs keys, then the screen moves to the portfolio list.
     */
    private void borrarCartera() {
        int num = Prefs.getPunteroCarteras(this);
        this.deleteDatabase(Prefs.getCarteraFichero(this, num));
        Prefs.borrarKeysCartera(this, num);
        Intent i = new Intent(this, ValoresCarteraActivity.class);
        startActivity(i);
    }


    void rellenaList() {
        // Caches the rows in listaCartera so the same list backs the adapter.
        listaCartera = leerValoresCartera();
        BorrarCarteraAdapter adapter = new BorrarCarteraAdapter(this, listaCartera);
        lista.setAdapter(adapter);
    }

    List<Valor> leerValoresCartera() {
        List<Valor> listaValoresCartera = new ArrayList<Valor>();
        // Opens the database file of the selected portfolio; each portfolio has its own file.
        ValoresDBAdapter dbValores = new ValoresDBAdapter(this, Prefs.getCarteraSeleccionadaFichero(this), null);
        SQLiteDatabase db = dbValores.getReadableDatabase();
        if (db != null) {

            // Reads the rowid along with the data so that every Valor carries the row's identity
            // for later edits or deletes; the rows are sorted by name.
            Cursor c = db.rawQuery(" SELECT " + "simbolo,nombre,preciocompra,titulos,rowid FROM Cartera " +
                            "ORDER by NOMBRE"
                    , null);

            // nos aseguramos de que existe al menos un registro
            if (c.moveToFirst()) {
                String simbolo, nombre;
                Double nominal;
                Integer titulos;
                int id;
                do {
                    simbolo = c.getString(0);
                    nombre = c.getString(1);
                    nominal = c.getDouble(2);
                    titulos = c.getInt(3);
                    id = c.getInt(4);
                    // Valor takes the name before the symbol, which is the reverse of the column
                    // order, and preciocompra goes into the nominal argument.
                    listaValoresCartera.add(new Valor(nombre, simbolo, nominal, titulos, id));
                } while (c.moveToNext());
            }
            // Closes the cursor and the database after copying every row out; an empty table
            // yields an empty list.
            c.close();
            db.close();
        }

        return listaValoresCartera;
    }
}
