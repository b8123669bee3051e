/*
 * Creates a price alert for one stock symbol passed in by the launching screen. onResume starts a
 * background thread that looks up the symbol's current quote through ListadoValoresIbex. That
 * thread then signals a main-thread Handler, which shows the quote. A spinner chooses between a
 * price condition and a percentage condition and toggles the matching input. Two checkboxes set
 * the email and notification flags. On save, the alert is stored through Prefs.setAlerta and an
 * "ibex.alert" broadcast carries the check frequency. GestionAlertas is then opened with the
 * symbol and spinner position.
 */
package com.briletia.ibexcartera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NuevaAlerta extends AppCompatActivity implements Runnable {

	private Button nuevo;
	private String simbolo, valor;
	private TextView valorfield;
	private TextView cotizacionActualTV;
	private String emailTo;
	private CheckBox chkEmail,chkNotification;
	private LinearLayout precioRefLayout;
	private EditText precioRef, porcentajeRef;
	/**
	 * Spinner position from 0 to 3: positions 0 and 1 use the reference price, and positions 2 and
	 * 3 use the percentage.
	 */
	public int seleccioncondicion;
	private LinearLayout porcentajeRefLayout;
	private boolean email=false,notificacion=true;
	private Spinner spinner;
	/**
	 * frecuencia is sent in the broadcast and is not changed anywhere in this class, so it is
	 * always 15.
	 */
	private int posicionenspinneralertas,frecuencia=15;
	private EditText frecuenciaET;
	/**
	 * Written by the background thread in run and read by the handler on the main thread.
	 */
	private Valor valorObject;
	private AlertService s;

	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevaalerta);
        
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null){		
			simbolo = extras.getString("simbolonuevo");
			valor = extras.getString("valornuevo");
			// getInt returns 0 when "posicion" is absent, so GestionAlertas then receives 0 as its
			// initial position.
			posicionenspinneralertas = extras.getInt("posicion");
        }

		 
	    
		valorfield=(TextView) findViewById(R.id.tv_nuevaalerta);
		valorfield.setText(valor);
		precioRef=(EditText)findViewById(R.id.precioref);
		porcentajeRef=(EditText)findViewById(R.id.porcentajeref);
		precioRefLayout=(LinearLayout)findViewById(R.id.precioreferencialayout);
		cotizacionActualTV=(TextView) findViewById(R.id.cotizacionactual);
		porcentajeRefLayout=(LinearLayout)findViewById(R.id.porcentajereferencialayout);
		spinner=(Spinner) findViewById(R.id.condition);
		
		ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(this, R.array.condiciones_alertas, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		chkNotification=(CheckBox)findViewById(R.id.notification);
		chkNotification.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()) {
					notificacion=true;
				}
				else {
					notificacion=false;
				}
			}
		});

		chkEmail=(CheckBox)findViewById(R.id.emailCheckBox);
		chkEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()) {
					email=true;
					// The address prompt appears only when the stored address is empty or lacks an
					// '@'. The input is prefilled with the current value, Ok saves the typed text
					// through Prefs.setEmailTo, and Cancel leaves the stored value unchanged.
					if(Prefs.getEmailTo(NuevaAlerta.this).compareTo("")==0 || Prefs.getEmailTo(NuevaAlerta.this).indexOf("@")== -1){
						AlertDialog.Builder alert = new AlertDialog.Builder(NuevaAlerta.this);
						alert.setTitle("Email");
						final EditText input = new EditText(NuevaAlerta.this);
						input.setText(Prefs.getEmailTo(NuevaAlerta.this));
						alert.setView(input);
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								emailTo = input.getText().toString();
								Prefs.setEmailTo(NuevaAlerta.this,emailTo);}});
						alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}});
						alert.show();
					}
				}
				else {
					email=false;
				}
			}
		});
		

		
		nuevo=(Button)findViewById(R.id.btn_nuevaalerta);
		nuevo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// If both reference fields are empty, guardarAlerta returns false and the click
				// does nothing: no broadcast and no navigation.
				if(guardarAlerta()){
					startService();
					Intent i=new Intent(NuevaAlerta.this,GestionAlertas.class);
					i.putExtra("simbolo", simbolo);
					i.putExtra("valor", valor);
					i.putExtra("posicioninicial", posicionenspinneralertas);
					startActivity(i);
				}
				}	
		});
		
		
	}
	
	@Override
    public void onResume(){
		super.onResume();
		networkConnection();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it. Since it is built
	 * during activity construction on the main thread, handleMessage may safely touch views.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// Relies on run having assigned valorObject before sending the message; the message
	    	// content itself is ignored.
	    	cotizacionActualTV.setText(valorObject.getCotizacion() + Prefs.SIMBOLO_MONEDA + " " + valorObject.hora);
	    }
	};


	
	/**
	 * A new thread is started on every resume, so returning to the screen refreshes the quote.
	 */
	void networkConnection(){

		Thread thread = new Thread(this);
		thread.start();
	}
	
	public void run() {
		
		 ListadoValoresIbex lista=new ListadoValoresIbex(getApplicationContext());
		 valorObject=new Valor("","");
		 valorObject=lista.obtenerValor(simbolo);
	        
	        // Posts the result to the main thread, because the TextView must not be updated from
	        // this worker thread.
	        handler.sendEmptyMessage(0);
	}
	
	
	
	/**
	 * Switching condition shows one input and clears the other. This keeps the hidden field empty,
	 * so guardarAlerta sees text only in the field that matches the condition.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		
		public void onItemSelected(AdapterView<?> parent,View view,int pos,long id){
			seleccioncondicion=pos;
			switch (pos) {
			case 0: 
				precioRefLayout.setVisibility(View.VISIBLE);
				porcentajeRefLayout.setVisibility(View.GONE);
				porcentajeRef.setText("");
				break;
			case 1:
				precioRefLayout.setVisibility(View.VISIBLE);
				porcentajeRefLayout.setVisibility(View.GONE);
				porcentajeRef.setText("");				
				break;
			case 2:
				porcentajeRefLayout.setVisibility(View.VISIBLE);
				precioRefLayout.setVisibility(View.GONE);
				precioRef.setText("");				
				break;
			case 3:
				porcentajeRefLayout.setVisibility(View.VISIBLE);
				precioRefLayout.setVisibility(View.GONE);
				precioRef.setText("");				
				break;
			} 
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
    /**
     * Despite its name, this starts no service directly. It sends a broadcast with action
     * "ibex.alert", which a receiver registered for that action must handle.
     */
    public void startService() {
    	Log.d("IBEX","programacion servicio");
		
		Intent intentService = new Intent();

		intentService.putExtra("frecuencia", frecuencia);
        intentService.setAction("ibex.alert");
        sendBroadcast(intentService);  	
}
    
    /**
     * Returns false only when both fields are empty, and otherwise stores the alert. Only the
     * field for the chosen condition is saved; the other is passed as "". For example, condition 2
     * with "5" typed stores Prefs.setAlerta(this, simbolo, 2, "", "5", email, notificacion). Text
     * is saved as typed, without numeric checks.
     */
    public boolean guardarAlerta(){
		boolean result=true;
		if(precioRef.getText().length()>0 || porcentajeRef.getText().length()>0){
			switch (seleccioncondicion) {
			case 0: 
			case 1:
				Prefs.setAlerta(this,simbolo,seleccioncondicion,precioRef.getText().toString(),"",email,notificacion);
				break;
			
			case 2:
			case 3:
				Prefs.setAlerta(this,simbolo,seleccioncondicion,"",porcentajeRef.getText().toString(),email,notificacion);
				break;
			
			} 
		}
		
		
		else result=false;
		return result;
		
	}

    
}
