/*
 * Lets the user pick a stock from a spinner and add it to the Seguidos table of the database file
 * that Prefs names for the selected portfolio, then shows the followed stocks in a list. The
 * spinner reports its position into seleccion, which indexes two parallel resource arrays: valores
 * for names and simbolos for symbols. Both arrays must list the same stocks in the same order.
 * Pressing the add button runs guardaValor and then rellenaList, which rereads the table and
 * replaces the list adapter. Each database method opens its own helper and closes the database
 * before returning.
 */
package com.briletia.ibexcartera;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class GestionValoresSeguidos extends AppCompatActivity {
	private LinearLayout logoibex;
	private Button nuevo,borrar,volver;
	private Spinner spinner;
	private ListView lista;
	List<Valor>listaSeguidos;
	String simbolos[];
	String valores[];
	/**
	 * -1 means the spinner has not reported a selection yet; the add button does nothing until it
	 * has.
	 */
	int seleccion = -1;
	/**
	 * Index set by MyOnItemClickListener and read by borrarValor; it stays -1 until an item is
	 * clicked.
	 */
	int seleccion2 = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestionseguimiento);

		spinner = (Spinner)findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( this,  R.array.valores_array, android.R.layout.simple_spinner_item); 
		valores = getResources().getStringArray(R.array.valores_array);
		simbolos = getResources().getStringArray(R.array.simbolos_array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinner.setAdapter(adapter); 
		spinner.setOnItemSelectedListener( new MyOnItemSelectedListener()); 
				
		nuevo = (Button)findViewById(R.id.nuevo);
	    nuevo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if (seleccion != -1 ) {
					Log.d("anadir ",simbolos[seleccion]+" "+valores[seleccion]);
					guardaValor();
					rellenaList();
										
				}
			}
		});
	  
	    
	    lista = (ListView)findViewById(R.id.listborrar);
		// Filling the list at start shows the stocks already followed before any addition.
		rellenaList();
		    
	}
	
	/**
	 * A new adapter is built on each call, so the list mirrors the table's current rows after
	 * every insert.
	 */
	void rellenaList () {
		listaSeguidos = leerValoresSeguidos();
		BorrarSeguidosAdapter adapter;
		adapter=new BorrarSeguidosAdapter(this, listaSeguidos);
		lista.setAdapter(adapter); 
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			seleccion = pos;
			Log.d("selected",""+pos);
		}
	
	    public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	    }
	}

	public class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView parent, View v, int pos, long id) {
			Log.d("listener","MyOnItemClickListener");
			seleccion2 = pos;
			return;
		}
		public void onNothingSelected(AdapterView parent) {
		      // Do nothing.
		}
	}
	
	void guardaValor () {
		
		SQLiteDatabase db;
		ValoresDBAdapter sdb = new ValoresDBAdapter(this, Prefs.getCarteraSeleccionadaFichero(this),null);
		db = sdb.getWritableDatabase();
		
		if (db != null) {
			// Querying first keeps one row per symbol: the insert runs, and the "OK" toast shows,
			// only when the symbol is absent.
			Cursor result= db.rawQuery(" SELECT simbolo FROM Seguidos WHERE simbolo=? ", new String[] { simbolos[seleccion]  });
			if (!result.moveToFirst())
			{
			    // row not found
				db.execSQL("INSERT INTO Seguidos (simbolo, nombre) VALUES (?, ?)", new Object[] { simbolos[seleccion], valores[seleccion] });
				Toast.makeText(GestionValoresSeguidos.this, "OK", Toast.LENGTH_SHORT).show();
			}
			result.close();
			db.close();
		}
	}
	
	void borrarValor () {
		
		SQLiteDatabase db;
		ValoresDBAdapter sdb = new ValoresDBAdapter(this, Prefs.getCarteraSeleccionadaFichero(this),null);
		db = sdb.getWritableDatabase();
		
		if (db != null) {
			db.execSQL(" DELETE FROM Seguidos WHERE simbolo=? ", new String[] { simbolos[seleccion2]  });
			db.close();
		}
	}
	
	/**
	 * Returns the rows as Valor(nombre, simbolo), sorted by name; an empty table or a null
	 * database gives an empty list.
	 */
	List<Valor> leerValoresSeguidos () {
		String simbolo;
		String nombre ;
		List<Valor> lista = new ArrayList<Valor>();
		
		SQLiteDatabase db;
		ValoresDBAdapter sdb = new ValoresDBAdapter(this, Prefs.getCarteraSeleccionadaFichero(this),null);
		db = sdb.getReadableDatabase();
		
		if (db != null) {
			// SQLite column names are case-insensitive, so NOMBRE sorts by the nombre column.
			Cursor result= db.rawQuery(" SELECT simbolo,nombre FROM Seguidos ORDER by NOMBRE", null);
			if (result.moveToFirst()) {
				do { 
		   			simbolo=(result.getString(0));
		   			nombre=(result.getString(1));
		   			lista.add(new Valor(nombre,simbolo));
				} while (result.moveToNext());
			}
			result.close();
			db.close();
		}
		return(lista);
	}

}
