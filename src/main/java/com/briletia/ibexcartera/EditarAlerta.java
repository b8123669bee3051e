/*
 * Edits one stored price alert. The activity reads a symbol and alert id from its intent, fills
 * the form from the alert settings Prefs keeps under that id, and writes them back through
 * Prefs.editAlerta when the save button is pressed. The condition spinner decides which reference
 * field is shown and sets seleccioncondicion, which the save step reads. Each onResume starts a
 * background thread that fetches the current quote for the symbol and posts to a handler, which
 * writes price, currency symbol and time on the main thread. A successful save broadcasts
 * "ibex.alert" and opens AlertasActivity.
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

public class EditarAlerta extends AppCompatActivity implements Runnable {
	
	private TextView valorfield;
	private String simbolo;
	private Button nuevo;
	private TextView cotizacionActualTV;
	private boolean email=false;
	private boolean notificacion=true;
	private String emailTo;
	private CheckBox chkNotification;
	private CheckBox chkEmail;
	
	/**
	 * Key of the alert in Prefs. It stays 0 when the intent carries no extras, and getInt also
	 * yields 0 when the idalerta extra is missing.
	 */
	private int id=0;
	
	
	private AlertService s;
	private String valor;
	private EditText frecuenciaET;
	private int frecuencia=15;
	private int posicionenspinneralertas;

	private EditText precioRef;
	private EditText porcentajeRef;
	/**
	 * Spinner position of the chosen condition, set only by MyOnItemSelectedListener.
	 * guardarAlerta uses it to decide whether the price text or the percentage text is saved.
	 */
	public int seleccioncondicion;
	private LinearLayout precioRefLayout;
	private LinearLayout porcentajeRefLayout;
	private Spinner spinner;

	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editaralerta);
		
		Bundle extras = getIntent().getExtras(); 

    	if(extras !=null){

    		simbolo = extras.getString("simbolo");
        	id = extras.getInt("idalerta");
        	Log.d ("EDITAR ALERTA REC intent", "id:" + id);
    	} 
		
    	valorfield=(TextView)findViewById(R.id.tv_nuevaalerta);
    	valorfield.setText(simbolo); 
    	
    	precioRef=(EditText)findViewById(R.id.precioref);
    	porcentajeRef=(EditText)findViewById(R.id.porcentajeref);
    	
    	precioRefLayout=(LinearLayout)findViewById(R.id.precioreferencialayout);
    	cotizacionActualTV=(TextView)findViewById(R.id.cotizacionactual);

    	porcentajeRefLayout=(LinearLayout)findViewById(R.id.porcentajereferencialayout);
    	
    	spinner = (Spinner) findViewById(R.id.condition);
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
    	        R.array.condiciones_alertas, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinner.setAdapter(adapter);
    	spinner.setOnItemSelectedListener(
        		
            	new MyOnItemSelectedListener());
        
        chkNotification=(CheckBox)findViewById(R.id.notification);

        
         chkNotification.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
              // Perform action on clicks, depending on whether it's now checked
              if (((CheckBox) v).isChecked()){
                  notificacion=true;
              }else{
            	  notificacion=false;
              }
           }
         });   
        
        
        chkEmail=(CheckBox)findViewById(R.id.emailCheckBox);
        
        chkEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Perform action on clicks, depending on whether it's now checked
                if (((CheckBox) v).isChecked()){
                    email=true;
                    // The address dialog opens only when the stored address is empty or has no @
                    // sign. For example, "nombre" prompts, while any value containing @ does not.
                    if ((Prefs.getEmailTo(EditarAlerta.this).compareTo("")==0)||(Prefs.getEmailTo(EditarAlerta.this).indexOf("@")==-1)){
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditarAlerta.this);

                        builder.setTitle("Email");

                        // Set up the input
                        final EditText input = new EditText(EditarAlerta.this);
                  	    input.setText(Prefs.getEmailTo(EditarAlerta.this));
                        
                        
                        
                        builder.setView(input);

                        // Set up the buttons
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
                        	@Override   
                        	public void onClick(DialogInterface dialog, int which) {
                        		
                        		// OK stores the typed text as the shared address for later alerts.
                        		// Cancel closes the dialog without storing anything, and the
                        		// checkbox stays checked.
                        		emailTo = input.getText().toString();
                       	  		Prefs.setEmailTo(EditarAlerta.this, emailTo);
                               
                               }
                           }); 
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override 
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.show();
                    }
                    
              }else{
              	email=false;
              }
          }
        }); 
        
        
        Log.d ("EDITAR ALERTA REC DATOS", "idalerta:" + id);
        
        int condicion=Prefs.getAlertaCondicion(this, id);
        spinner.setSelection(condicion);
    	
        // Conditions 0 and 1 compare against a fixed price, and 2 and 3 against a percentage, so
        // only the matching saved reference is loaded into its field.
        if (condicion== 0 || condicion == 1){
        	
        	String precioRefValor = Prefs.getAlertaPrecioReferencia(this, id);
        	precioRef.setText(precioRefValor);
        
        }else { //PORCENTAJE
        	String porcentajeRefValor = Prefs.getAlertaPorcentajeReferencia(this, id);
        	porcentajeRef.setText(porcentajeRefValor);
        
        }
        
        chkNotification.setChecked(Prefs.getAlertaNotificacion(this, id));
        chkEmail.setChecked(Prefs.getAlertaEmail(this, id));
        // setChecked does not fire the click listeners, so sync the flags with the loaded state
        notificacion = chkNotification.isChecked();
        email = chkEmail.isChecked();

		
        nuevo=(Button) findViewById(R.id.btn_nuevaalerta);
        nuevo.setOnClickListener(new View.OnClickListener() {
		   @Override
		    public void onClick(View v) {
			   // The broadcast and the move to the alert list happen only when guardarAlerta
			   // accepted the input. With both fields empty the screen stays as it is.
			   if(guardarAlerta())		   {
			   		sendBroadcast(new Intent("ibex.alert"));
		   		Intent intent = new Intent(EditarAlerta.this, AlertasActivity.class);	
		   		EditarAlerta.this.startActivity(intent);
			   }
		   }
		  });
    }


	@Override
  public void onResume() {
    super.onResume();

    networkConnection();

  }

	/**
	 * Each call starts a new thread with this activity as its Runnable, so every resume fetches
	 * the quote again.
	 */
	void networkConnection() {
    final Thread t = new Thread(this);
    t.start();
  }

   
  
  private Valor valorObject;

  
  @Override
  public void run() {
	  
	/*CONSULTAR VALOR REMOTO*/  
	
	ListadoValoresIbex adaptador = new ListadoValoresIbex(getApplicationContext());
	valorObject = new Valor("","");

	// The blank Valor is replaced by whatever obtenerValor returns for the symbol. The handler
	// reads this field after the message arrives.
	valorObject = adaptador.obtenerValor(simbolo);

	handler.sendEmptyMessage(0);

  }	
    

  //	Establish a handler for interaction with main thread 
  private Handler handler = new Handler() {
	  @Override
	  public void handleMessage(Message msg) {
		  
		  // The handler was created on the main thread while the activity was built, so its
		  // messages run there and may touch views, which run() on the worker thread may not.
		  cotizacionActualTV.setText(valorObject.getCotizacion()+Prefs.SIMBOLO_MONEDA+" "+
		  valorObject.hora);
		 
	  }


  };
  

	  
	  public boolean guardarAlerta(){

	      boolean operacion = true;


	      // Saving needs at least one reference. Since the condition listener empties the field it
	      // hides, normally only the visible field holds text.
	      if (precioRef.getText().length()<=0 && porcentajeRef.getText().length()<=0){
	          
	          operacion = false;

	      }else{
	    	  
	    	  
	          // Price conditions store the price text and an empty percentage, and percentage
	          // conditions the reverse. For example, condition 2 with 5 typed stores "" and "5"
	          // along with the current email and notification flags.
	          switch (seleccioncondicion){
	             case 0: //NOTIFICAR al superar precio
	            	 Prefs.editAlerta(this,id,simbolo,seleccioncondicion,precioRef.getText().toString(),"",email,notificacion);
	            	 break;
	              case 1://NOTIFICAR al bajar precio;
	            	  Prefs.editAlerta(this,id,simbolo,seleccioncondicion,precioRef.getText().toString(),"",email,notificacion);
	            	  break;
	              case 2: //NOTIFICAR si sube un % de la cotizacion actual
	            	  Prefs.editAlerta(this,id,simbolo,seleccioncondicion,"",porcentajeRef.getText().toString(),email,notificacion);
	            	 break;
	              case 3: //NOTIFICAR si baja un % de la cotizacion
	            	  Prefs.editAlerta(this,id,simbolo,seleccioncondicion,"",porcentajeRef.getText().toString(),email,notificacion);
	            	 break;
	          }
	          
	      }


	      return operacion;

	  }	 
	  
	  
	  /**
	   * Keeps the form in step with the chosen condition: it shows the field that condition needs,
	   * hides the other and clears it, so a stale value from a previous choice is not saved.
	   */
	  public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		  @Override
		  public void onItemSelected(AdapterView<?> parent,
		          View view, int pos, long id) {
			  seleccioncondicion=pos;
			  switch (pos){
				  case 0: //NOTIFICAR al superar precio
					  precioRefLayout.setVisibility(View.VISIBLE);
					  porcentajeRefLayout.setVisibility(View.GONE);
					  porcentajeRef.setText("");
					  
					  break;
				  case 1://NOTIFICAR al bajar precio;
					  precioRefLayout.setVisibility(View.VISIBLE);
					  porcentajeRefLayout.setVisibility(View.GONE);
					  porcentajeRef.setText("");
					  break;
				  case 2: //NOTIFICAR si sube un % de la cotizacion actual
					  porcentajeRefLayout.setVisibility(View.VISIBLE);
					  precioRefLayout.setVisibility(View.GONE);
					  precioRef.setText("");
					  
					  break;
				  case 3: //NOTIFICAR si baja un % de la cotizacion
					  porcentajeRefLayout.setVisibility(View.VISIBLE);
					  precioRefLayout.setVisibility(View.GONE);
					  precioRef.setText("");
					  
					  break;
			  }
		  }

		    @Override
		    public void onNothingSelected(AdapterView parent) {
		      // Do nothing.
		    }
		}
	  
}
