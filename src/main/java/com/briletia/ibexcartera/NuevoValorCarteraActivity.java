/*
 * Adds a holding for one symbol to the Cartera table in the selected portfolio's database. It
 * stores the typed purchase price, share count and "mc" flag. After the insert, mc equal to 1
 * returns to GestionCartera with the symbol, name and spinner position. Any other value opens
 * FichaValor for the symbol with "valor_espana" set to false.
 */
package com.briletia.ibexcartera;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NuevoValorCarteraActivity extends AppCompatActivity {

	private Button nuevo;
	private String simbolo,valor;
	/**
	 * Defaults to 1 both here and as the getInt fallback, so GestionCartera is the destination
	 * unless the caller passes another value.
	 */
	private int mc=1;
	private EditText pcfield,titfield;
	private TextView valorfield;
	private String preciocompra,titulos;
	int seleccion=-1,seleccion2=-1;
	/**
	 * Despite the name, this holds the spinner position handed back to GestionCartera as
	 * "posicioninicial".
	 */
	int posicionenspinnerdividendos=-1;

	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevovalorcartera);
        
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null){		
			mc=extras.getInt("mc",1);
			simbolo = extras.getString("simbolonuevo");
			valor = extras.getString("valornuevo");
			posicionenspinnerdividendos=extras.getInt("posicion");
			Log.d("posicionpasada",""+posicionenspinnerdividendos);
		}

	    
		valorfield=(TextView) findViewById(R.id.tv_nuevovalorcartera);
		valorfield.setText(valor);
		pcfield=(EditText) findViewById(R.id.preciocompra);
		titfield=(EditText) findViewById(R.id.titulos);
		
		nuevo=(Button)findViewById(R.id.btn_nuevovalorcartera);		
		nuevo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					guardaValor();
					Intent i;
					// Chooses the destination screen from the mc flag, as described in the
					// overview.
					if(mc==1){
						i=new Intent(NuevoValorCarteraActivity.this,GestionCartera.class);
						i.putExtra("simbolo", simbolo);
						i.putExtra("valor", valor);
						i.putExtra("posicioninicial",posicionenspinnerdividendos);
					}else {
						i=new Intent(NuevoValorCarteraActivity.this,FichaValor.class);
						i.putExtra("simbolo",simbolo);
						i.putExtra("valor_espana",false);
					}
					
					startActivity(i);
				}	

			
		});
		
		
	}
	
	void guardaValor(){
		
		ValoresDBAdapter dbAdapter = new ValoresDBAdapter(NuevoValorCarteraActivity.this, Prefs.getCarteraSeleccionadaFichero(NuevoValorCarteraActivity.this),null);
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		if (db != null) {	
			preciocompra=pcfield.getText().toString();
			titulos=titfield.getText().toString();
			// This concatenated string is only logged; the actual insert below uses bound
			// arguments instead.
			Log.d("sql","INSERT INTO Cartera (simbolo, nombre,preciocompra,titulos) VALUES ('"
					+ simbolo+ "', '" + valor + "', '" + preciocompra +"', '"+ titulos+"')");
			// Values are stored as typed, and mc as its string form, in the database file of the
			// portfolio currently selected in Prefs.
			db.execSQL("INSERT INTO Cartera (simbolo, nombre,preciocompra,titulos,mc) VALUES (?, ?, ?, ?, ?)",
					new Object[] { simbolo, valor, preciocompra, titulos, String.valueOf(mc) });
			db.close();
			}	
	}
}
