/*
 * Shows Euribor rates: a daily history, today's value, a monthly history, the running average for
 * the current month and one monthly entry as the previous month. Each onResume starts a worker
 * thread that runs run(), which fetches two string arrays through ListadoValoresIbex into the
 * euribor and euriborMensual fields and then sends an empty message. The handler then parses both
 * arrays and fills the five text views. Tapping the logo opens IBEXActivity and finishes this one,
 * and a banner ad is added only when Prefs.SHOW_ADS is set.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EuriborActivity extends Activity implements Runnable{
	 private TextView tvEuriborDiarioHist;
	 private TextView tvEuriborHoy;
	 private TextView tvEuriborMensual;
	 private TextView tvMesPasado;
	 private TextView tvMediaProvisional;
	@SuppressWarnings("deprecation")
	private Button mc;
	@SuppressWarnings("deprecation")
	private ImageButton seleccion;

	 @SuppressWarnings("deprecation")
     	private ImageView actualizar;
     	private LinearLayout logoibex;
		private AdView adView;

		List<Valor> euriborValor = new ArrayList<Valor>();
		private int numcampos = 6;
		private String simbolo = "";
		private String valor = "";

		/**
		 * Written by the worker thread in run() and read afterwards by the handler; the handler
		 * splits each array at the first cell equal to "12m".
		 */
		private String euribor[];
		private String euriborMensual[];

		/**
		 * Built with no Looper, so it binds to the thread that constructs the activity and runs on
		 * the UI thread; msg.what is ignored.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				
				// A failed or empty download gives [""], with no data cells; only a toast is shown
				// then.
				if(euribor==null||euriborMensual ==null||euribor.length<2||euriborMensual.length<2){
					Toast.makeText(EuriborActivity.this, "ERROR", Toast.LENGTH_SHORT).show();				
				}else{
					if(euribor.length>0&& euriborMensual.length >0){
						Calendar calendario = Calendar.getInstance();
						// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, the range that
						// nombreMes and the month comparison below expect.
						int mes = calendario.get(Calendar.MONTH)+1;
						String mesName = nombreMes(mes);
						//Valores
						String fechaMes= "";
						 List<String> fechaDiaria = new ArrayList<>();
						 List<String> valorDiario= new ArrayList<>();
						boolean difNumRegistros=true;

						// Cells before the first "12m" go to fechaDiaria, and that cell and all
						// later ones go to valorDiario, so valorDiario always starts with "12m"
						// when it is not empty.
						for(int i=0; i<euribor.length;i++){
							euribor[i] = euribor[i].replace("\r", "");
							euribor[i] = euribor[i].replace("\n", "");
							if(euribor[i].equals("12m")){
								difNumRegistros=false;
							}
							if(difNumRegistros){
								//Inserta en la primera lista todos los valores antes del cambio
								fechaDiaria.add(euribor[i]);
							}else{
								//En la segunda lista inserta todos los datos menos los valores antes del cambio
								valorDiario.add(euribor[i]);
							}
						}

						double suma=0.0;
						Double media=0.0;
						int contador=0;
						String textoDiarioHis = "Euribor Diario\n";

						// Date i is paired with value i, and the loop stops above 0, so the "12m"
						// marker and the first date-side cell are never shown; the date list needs
						// at least as many cells as the value list.
						for(int i=fechaDiaria.size()-1;i>0;i--){
							textoDiarioHis+="\n"+fechaDiaria.get(i).substring(0, 5)+"  "+valorDiario.get(i)+"%\n";;
							Log.d("i",i+"");
							// For a date cell such as "05/03/...", characters 3 to 4 give "03",
							// which parses to 3; only values from the current month count towards
							// the average, so media stays 0.0 when no dates match.
							if(Integer.valueOf(fechaDiaria.get(i).substring(3, 5).replace("/",""))==mes){
								contador++;
								suma+=Double.valueOf(valorDiario.get(i));								
								media=suma/contador;
							}
						}
						
						 // Rounds to three decimals; for example, 3.601, 3.602 and 3.604 average
						 // 3.6023…, which is shown as 3.602.
						 BigDecimal bd = new BigDecimal(media);
						 bd = bd.setScale(3, RoundingMode.HALF_DOWN);
						 media=bd.doubleValue();
						
						tvEuriborDiarioHist.setText(textoDiarioHis);
						// Uses the highest index as today's entry and shows only the first two
						// characters of its date as the day.
						tvEuriborHoy.setText(fechaDiaria.get(valorDiario.size()-1) .substring(0, 2)+" "+mesName+" : "+valorDiario.get(valorDiario.size()-1)+"%"); 


						List<String> fechaMensual = new ArrayList<>();
						List<String> valorMensual= new ArrayList<>();
						
						 difNumRegistros=true;
						
						
						for(int i=0; i<euriborMensual.length;i++){
							euriborMensual[i] = euriborMensual[i].replace("\r", "");
							euriborMensual[i] = euriborMensual[i].replace("\n", "");
							
							if(euriborMensual[i].equals("12m")){
								difNumRegistros=false;
							}
							if(difNumRegistros){
								//Inserta en la primera lista todos los valores antes del cambio
								fechaMensual.add(euriborMensual[i]);
							}else{
								//En la segunda lista inserta todos los datos menos los valores antes del cambio
								valorMensual.add(euriborMensual[i]);
							}
						}
						String textoMensualHis = "Euribor Mensual\n";
						//Obtenemos el primer euribor mensual
						for(int i=fechaMensual.size()-1;i>=0;i--){
							if(!fechaMensual.get(i).equals("12m")&&!valorMensual.get(i).equals("12m")){
								textoMensualHis+="\n"+traducirMes(fechaMensual.get(i), " 20")+"  "+valorMensual.get(i)+"%\n";;
								fechaMes= traducirMes(fechaMensual.get(i), " 20")+":  "+valorMensual.get(i)+"%";
								

							}
						}

						tvEuriborMensual	.	setText(textoMensualHis);
						tvMediaProvisional.setText(mesName+": "+media+"%");
						tvMesPasado.setText(fechaMes);
				
					
					}
				}
			}
		};

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.euribor);

			tvEuriborDiarioHist = (TextView) findViewById(R.id.euribor);
			tvEuriborHoy = (TextView) findViewById(R.id.euriborHoy);
			tvEuriborMensual = (TextView) findViewById(R.id.euriborMensual);
			tvMesPasado= (TextView) findViewById(R.id.euriborMesPasado);
			tvMediaProvisional = (TextView) findViewById(R.id.euriborProvisional);
			logoibex = (LinearLayout) findViewById(R.id.logoibex);
			// finish() removes this screen, so Back does not return to it from IBEXActivity.
			logoibex.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EuriborActivity.this, IBEXActivity.class);;
					startActivity(intent);
					finish();
				}
			});


	        if (Prefs.SHOW_ADS) {
	            adView = new AdView(this);
	            adView.setAdUnitId(Prefs.SMART_BANNER_ID);
	            adView.setAdSize(AdSize.SMART_BANNER);
	            ((LinearLayout) findViewById(R.id.mainLayout)).addView(adView);

	            AdRequest adRequest = new AdRequest.Builder()
	                .build();

	            adView.loadAd(adRequest);
	        }

		}

		@Override
		public void onResume() {
			super.onResume();
			// Each resume starts a fresh thread and download, so the views refresh every time the
			// screen comes back.
			networkConnection();
		}

		void networkConnection() {
			Thread thread = new Thread(this);
			thread.start();
		}

		/**
		 * Both fetches run in order on the worker thread before the message is sent, so the
		 * handler sees both arrays set.
		 */
		public void run() {
			ListadoValoresIbex ibex = new ListadoValoresIbex(getApplicationContext());
			euribor = ibex.obtenerEuribor();
			euriborMensual=ibex.obtenerEuriborMensual();
			handler.sendEmptyMessage(0);

		}

       
        /**
         * Uppercases m, then replaces any three-letter English month abbreviation with the Spanish
         * name followed by m1; for example, with m1 " 20", "jan" becomes "Enero 20".
         */
        private String traducirMes(String m,String m1){
        	m = m.toUpperCase();
        	m=m.replaceAll("(?i)Jan", "Enero"+m1);
        	m=m.replaceAll("(?i)Feb", "Febrero"+m1);
        	m=m.replaceAll("(?i)Mar", "Marzo"+m1);
        	m=m.replaceAll("(?i)Apr", "Abril"+m1);
        	m=m.replaceAll("(?i)May", "Mayo"+m1);
        	m=m.replaceAll("(?i)Jun", "Junio"+m1);
        	m=m.replaceAll("(?i)Jul", "Julio"+m1);
        	m=m.replaceAll("(?i)Aug", "Agosto"+m1);
        	m=m.replaceAll("(?i)Sep", "Septiembre"+m1);
        	m=m.replaceAll("(?i)Oct", "Octubre"+m1);
        	m=m.replaceAll("(?i)Nov", "Noviembre"+m1);
        	m=m.replaceAll("(?i)Dec", "Diciembre"+m1);
			return m;   	
        	
        }

       

        @Override
            public void onDestroy() {
            	super.onDestroy();
               
            }
        
        /**
         * Maps 1 to 12 to Spanish month names; any other number gives an empty string.
         */
        private String nombreMes(int numMes){
        	String mes="";
        	switch (numMes) {
			case 1:
				mes="Enero";
				break;
			case 2:
				mes="Febrero";
				break;
			case 3:
				mes="Marzo";
				break;
			case 4:
				mes="Abril";
				break;
			case 5:
				mes="Mayo";
				break;
			case 6:
				mes="Junio";
				break;
			case 7:
				mes="Julio";
				break;
			case 8:
				mes="Agosto";
				break;
			case 9:
				mes="Septiembre";
				break;
			case 10:
				mes="Octubre";
				break;
			case 11:
				mes="Noviembre";
				break;
			case 12:
				mes="Diciembre";
				break;			

			default:
				break;
			}
        	
        	
        	
        	
        	return mes;
        	}
        

       

		


	}
