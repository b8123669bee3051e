/*
 * Edits the purchase price and share count of one portfolio row. The intent supplies the row id
 * and current values, which prefill two text fields. The save button writes both back with an
 * UPDATE on the Cartera table of the selected portfolio's database, then opens GestionCartera.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EditarValorCarteraActivity extends Activity {
    
	
	private TextView valorfield;
	String simbolo; 
	String valor;
    private Button nuevo;
    private EditText pcfield;
    private EditText titfield;
    private String preciocompra;
    private String titulos;
    /**
     * rowidparam picks the row to update. It is 0 when the intent has no rowid extra.
     */
    private int rowidparam,titulosparam;
    private double precioparam;
    private String valorparam;
    
    
	int seleccion=-1;
	int seleccion2=-1;
	int posicionenspinnerdividendos=-1;
   
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editarvalorcartera);

		Bundle extras = getIntent().getExtras(); 

    	if(extras !=null){

    		simbolo = extras.getString("simbolo");
        	valor = extras.getString("valor");
        	titulosparam = extras.getInt("titulos");
        	precioparam = extras.getDouble("precio");
        	valorparam = extras.getString("valor");
        	rowidparam = extras.getInt("rowid");
    	} 
    	
        valorfield=(TextView)findViewById(R.id.tv_nuevovalorcartera);
        valorfield.setText(valor); 

        
        
        pcfield=(EditText)findViewById(R.id.preciocompra);
        // Appending to an empty string turns the double into text, e.g. 12.5 shows as "12.5" and a
        // missing extra as "0.0".
        pcfield.setText(precioparam+""); 
        
        titfield=(EditText)findViewById(R.id.titulos);
        titfield.setText(titulosparam+""); 

        
       	nuevo=(Button) findViewById(R.id.btn_nuevovalorcartera);
        nuevo.setOnClickListener(new View.OnClickListener() {
		   @Override
		    public void onClick(View v) {
			   editarCompra();
			   
			   // GestionCartera opens after editarCompra returns, whether or not the database
			   // could be opened.
			   Intent intent = new Intent(EditarValorCarteraActivity.this, GestionCartera.class);	
		   	   EditarValorCarteraActivity.this.startActivity(intent);
		   	   
		   }
		  });
       
    }


	void editarCompra(){
		
		
        ValoresDBAdapter adapter = new ValoresDBAdapter(this,Prefs.getCarteraSeleccionadaFichero(this),null);
        
        SQLiteDatabase db = adapter.getWritableDatabase();
        
        if( db != null ){
    	  
        	preciocompra = pcfield.getText().toString();
        	titulos = titfield.getText().toString();
    	  
           	// Both texts are passed as bound arguments rather than built into the SQL string, and
           	// only the row whose rowid matches is changed.
           	db.execSQL("UPDATE Cartera set preciocompra=?,titulos=? WHERE rowid=?",
           			new Object[]{preciocompra, titulos, rowidparam});
           	
        	db.close();
      	 	
        }
        
	}
}
