/*
 * Records a dividend for one symbol in the database file of the currently selected portfolio, then
 * opens GestionDividendos. onCreate reads the symbol, name, "mc" flag and spinner position from
 * the intent. The save button inserts the typed dividend and share count, then forwards the
 * symbol, name, "mc" and position to the management screen.
 */
package com.briletia.ibexcartera;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NuevoDividendoActivity extends AppCompatActivity {

	private Button nuevo;
	String simbolo,valor;
	/**
	 * Stays 0 if the intent has no extras at all, but becomes 1 when extras exist without an "mc"
	 * key.
	 */
	int mc=0;
	private EditText pcfield,titfield;
	private TextView valorfield;
	private String dividendo,titulos;
	int seleccion=-1,seleccion2=-1;
	int posicionenspinnerdividendos=-1;

	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevodividendo);
        
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null){		
			simbolo = extras.getString("simbolonuevo");
			valor = extras.getString("valornuevo");
			mc=extras.getInt("mc",1);
			posicionenspinnerdividendos=extras.getInt("posicion");
		}

	    
		valorfield=(TextView) findViewById(R.id.tv_nuevodividendo);
		valorfield.setText(valor);
		pcfield=(EditText) findViewById(R.id.dividendo);
		titfield=(EditText) findViewById(R.id.titulos);
		
		nuevo=(Button)findViewById(R.id.btn_nuevodividendo);		
		nuevo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// Navigation happens even if the database could not be opened and no row was
					// inserted.
					guardaDividendo();
					Intent i=new Intent(NuevoDividendoActivity.this,GestionDividendos.class);
					i.putExtra("simbolo", simbolo);
					i.putExtra("valor", valor);
					i.putExtra("mc", mc);
					i.putExtra("posicioninicial",posicionenspinnerdividendos);
					startActivity(i);
				}	

			
		});
		
		
	}
	
	void guardaDividendo(){
		// The database file name comes from the selected portfolio, so each portfolio keeps its
		// own Dividendos table.
		ValoresDBAdapter dbAdapter = new ValoresDBAdapter(NuevoDividendoActivity.this, Prefs.getCarteraSeleccionadaFichero(NuevoDividendoActivity.this),null);
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		if (db != null) {	
			dividendo=pcfield.getText().toString();
			titulos=titfield.getText().toString();
			// Bound arguments keep quotes in the typed text from breaking the statement. The
			// dividend and share count are stored as entered, and mc is stored as its string form.
			db.execSQL("INSERT INTO Dividendos (simbolo, nombre,dividendo,titulos,mc) VALUES (?, ?, ?, ?, ?)",
					new Object[] { simbolo, valor, dividendo, titulos, String.valueOf(mc) });
			db.close();

			}	
	}
}
