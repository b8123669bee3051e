/*
 * Asks for a name and stores it as a new portfolio through Prefs.setCartera. It then marks the
 * portfolio at Prefs.getPunteroCarteras as selected and opens ValoresCarteraActivity for it. The
 * pointer is read after saving, so it reflects whatever state setCartera left.
 */
package com.briletia.ibexcartera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class NuevaCartera extends AppCompatActivity {

	private EditText et;
	private Button boton;
	
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevacartera);
        
        et=(EditText) findViewById(R.id.nombre); 
		
		boton=(Button)findViewById(R.id.btn_nuevacartera);
		 boton.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	nuevaCartera();
			        Intent i= new Intent(NuevaCartera.this,ValoresCarteraActivity.class);
					int puntero=Prefs.getPunteroCarteras(NuevaCartera.this);
					Prefs.setCarteraSeleccionada(NuevaCartera.this,puntero);
					i.putExtra("cartera",puntero);
			        startActivity(i);
			    }
		 });	 
	}
	
	
	
	
	public void nuevaCartera() {
    	// Saves the text as typed; an empty name is not rejected here.
    	Prefs.setCartera(this,et.getText().toString());
		
	}
}
