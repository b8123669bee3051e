/*
 * Shows a stock chart image fetched from a chart web service and lets the user change the period,
 * chart type, log scale and indicators. Each control updates a field (periodo, tipo, escala or an
 * indicator flag), rebuilds image_URL from the symbol plus those fields, and calls
 * networkConnection. That starts a background thread running run, which downloads and decodes the
 * image into bm and posts a message. The handler, created on the UI thread with the activity, then
 * puts bm into the view. bm and image_URL are shared between the UI thread and these loader
 * threads.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Grafico extends Activity implements AdapterView.OnItemSelectedListener, Runnable {
	private TouchImageView bmImage;
	private Bitmap bm;
	String simbolo;
	private BitmapFactory.Options bmOptions;
	private Button b1d,b5d,b1m,b1a,b2a,b5a,bma;
	/**
	 * Value of the l query parameter: "on" for a logarithmic scale, "off" otherwise; set by
	 * onToggleClicked.
	 */
	private String escala="off";
	private boolean vm,w14,mfi,roc,rsi,sstoch,fstoch,splits,volume,psar,macd,bollinger;
	/**
	 * Overlay part of the URL, "&p=..." or empty, appended after the fixed parameters and before
	 * a_parameter.
	 */
	String p_parameter = "";
	private String periodo = "1d";
	private String tipo = "l";
	boolean sma = false;
	boolean ema = false;
	/**
	 * Indicator part of the URL, "&a=..." or empty.
	 */
	private String a_parameter = "";
	
	String image_URL;
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread, the
	 * one allowed to touch views. When the download failed, bm is null and the previous image
	 * stays.
	 */
	private Handler handler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) {
		    if (bm != null)  bmImage.setImageBitmap(bm);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grafico);
		Intent startingIntent = getIntent();
		simbolo = startingIntent.getStringExtra("simbolo");
		// Without a "url" extra the default URL uses period 1d, line type and log parameter "on".
		// The "periodo" extra is read after this, so it only takes effect when a control later
		// rebuilds the URL.
		if (startingIntent.getStringExtra("url") == null) {
			image_URL = "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l=on&z=l&lang=es-ES";
		} else {
			image_URL = startingIntent.getStringExtra("url");	
		}
		if (startingIntent.getStringExtra("periodo") == null) {
			periodo = "1d";
		} else {
			periodo = startingIntent.getStringExtra("periodo");	
		}
		bmImage = (TouchImageView) findViewById(R.id.grafico);
		bmOptions = new BitmapFactory.Options();
		// A sample size of 1 decodes the image at full resolution.
		bmOptions.inSampleSize = 1;
		
		Log.d("url_image",image_URL);
		
		Spinner spinner = (Spinner) findViewById(R.id.tipo);
		spinner.setOnItemSelectedListener(this);
		ArrayAdapter adapter = ArrayAdapter.createFromResource(
		        this, R.array.tipos_grafico, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// Each period button stores its period code and rebuilds the URL keeping the current type,
		// scale, overlays and indicators, then refetches.
		b1d = (Button) findViewById(R.id.b1d);
		b1d.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	periodo="1d";
	        	image_URL= "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l="+escala+"&z=l&lang=es-ES"+p_parameter+a_parameter;
	        	networkConnection();
	        }
	    });
		b5d = (Button) findViewById(R.id.b5d);
		b5d.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	periodo="5d";
	        	image_URL= "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l="+escala+"&z=l&lang=es-ES"+p_parameter+a_parameter;
	        	networkConnection();
	        }
	    });
		b1m = (Button) findViewById(R.id.b1m);
		b1m.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	periodo="1m";
	        	image_URL= "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l="+escala+"&z=l&lang=es-ES"+p_parameter+a_parameter;
	        	networkConnection();
	        }
	    });
		b1a = (Button) findViewById(R.id.b1a);
		b1a.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	periodo="1y";
	        	image_URL= "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l="+escala+"&z=l&lang=es-ES"+p_parameter+a_parameter;
	        	networkConnection();
	        }
	    });
		b2a = (Button) findViewById(R.id.b2a);
		b2a.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	periodo="2y";
	        	image_URL= "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l="+escala+"&z=l&lang=es-ES"+p_parameter+a_parameter;
	        	networkConnection();
	        }
	    });
		b5a = (Button) findViewById(R.id.b5a);
		b5a.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	periodo="5y";
	        	image_URL= "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l="+escala+"&z=l&lang=es-ES"+p_parameter+a_parameter;
	        	networkConnection();
	        }
	    });
		bma = (Button) findViewById(R.id.bma);
		bma.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	periodo="my";
	        	image_URL= "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l="+escala+"&z=l&lang=es-ES"+p_parameter+a_parameter;
	        	networkConnection();
	        }
	    });
		
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		networkConnection();
	}
	/**
	 * Each call starts a new thread that loads whatever image_URL holds when that thread's run
	 * reads it.
	 */
	void networkConnection () {
		Thread thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Runs on the worker thread so the blocking download stays off the UI thread; the empty
	 * message then hands bm to handler.
	 */
	public void run() {
	    bm = LoadImage(image_URL, bmOptions);
	    handler.sendEmptyMessage(0);
	}
	
	/**
	 * Rebuilds the URL from scratch on each indicator checkbox click. It clears both parameter
	 * strings, resets the base URL and updates the flag of the clicked box. It then rebuilds
	 * p_parameter from the overlay flags and a_parameter from the indicator flags, always in the
	 * same fixed order. An unknown view id changes no flag but still refetches.
	 */
	public void onCheckboxClicked(View view) {
	    // Is the view now checked?
	    boolean checked = ((CheckBox) view).isChecked();
	    
	    a_parameter = "";
	    p_parameter = "";
	    
	    image_URL= "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l="+escala+"&z=l&lang=es-ES";
	    
	    // Check which checkbox was clicked
	    switch(view.getId()) {
	        case R.id.checkbox_sma:
	            if (checked)
	            	sma = true;
	            else
	                
	                sma = false;
	            break;
	        case R.id.checkbox_bollinger:
	            if (checked)
	                bollinger = true;
	            else
	            	bollinger = false;	
	            break;
	        case R.id.checkbox_ema:
	            if (checked)
	                ema = true;
	            else
	            	ema = false;	
	            break;
	        case R.id.checkbox_volume:
	            if (checked)
	                volume = true;
	            else
	            	volume = false;	
	            break;
	        case R.id.checkbox_splits:
	            if (checked)
	                splits = true;
	            else
	            	splits = false;	
	            break;
	        case R.id.checkbox_psar:
	            if (checked)
	                psar = true;
	            else
	            	psar = false;	
	            break;
	        case R.id.checkbox_macd:
	            if (checked)
	                macd = true;
	            else
	            	macd = false;	
	            break;
	        case R.id.checkbox_mfi:
	            if (checked)
	                mfi = true;
	            else
	            	mfi = false;	
	            break;
	        case R.id.checkbox_roc:
	            if (checked)
	                roc = true;
	            else
	            	roc = false;	
	            break;
	        case R.id.checkbox_rsi:
	            if (checked)
	                rsi = true;
	            else
	            	rsi = false;	
	            break;
	        case R.id.checkbox_sstoch:
	            if (checked)
	                sstoch = true;
	            else
	            	sstoch = false;
	            break;
	        case R.id.checkbox_fstoch:
	            if (checked)
	                fstoch = true;
	            else
	            	fstoch = false;
	            break;	
	        case R.id.checkbox_vm:
	            if (checked)
	                vm = true;
	            else
	            	vm = false;	
	            break;
	        case R.id.checkbox_w14:
	            if (checked)
	                w14 = true;
	            else
	            	w14 = false;	
	            break;        
	    }
	    // puesto and apuesto record whether "&p=" and "&a=" have been written, so the first item
	    // opens the parameter and later ones follow a comma. Example: sma, bollinger and volume
	    // checked give "&p=m50,b,v"; macd and rsi give "&a=m26-12-9,r14".
	    Boolean puesto = false;
	    Boolean apuesto = false;
	    // Both moving averages share one value, "m50,e50"; with only one, just its code is used;
	    // with neither, p_parameter stays empty.
	    if (sma && ema) {
	    	
	    	p_parameter = "&p=m50,e50";
	    	puesto = true;
	    }
	    else {
		    if (sma) {
	    	
		    	p_parameter = "&p=m50";
		    	puesto = true;
		    }  
		    
		    if (ema) {
		    	p_parameter = "&p=e50";
		    	puesto = true;
		    }  
		    if ((!sma)&& (!ema)) {
		    	p_parameter = "";
		    }  
	    }
	    if (bollinger) {
	    	if (!puesto)  {
	    		p_parameter = "&p=b";
	    		puesto = true;
	    	}
	    	else p_parameter += ",b";
	    }  
	    if (psar) {
	    	if (!puesto) {
	    		p_parameter = "&p=p";
	    		puesto = true;
	    	}
	    	else p_parameter += ",p";
	    	
	    }  
	    if (splits) {
	    	if (!puesto) {
	    		p_parameter = "&p=s";
	    		puesto = true;
	    	}
	    	else p_parameter += ",s";
	    }  
	    // Volume is the last overlay, so it needs no puesto update.
	    if (volume) {
	    	if (!puesto) p_parameter = "&p=v";
	    	else p_parameter += ",v";
	    }  
	    

	    // macd is the first indicator tested, so apuesto is always false here and macd always
	    // opens the "&a=" parameter.
	    if (macd) {
	    	if (!apuesto) {
	    		a_parameter = "&a=m26-12-9";
	    		apuesto = true;
	    	}
	    }  
	    
	    if (mfi) {
	    	if (!apuesto) {
	    		a_parameter = "&a=f14";
	    		apuesto = true;
	    	}
	    		
	    	else a_parameter += ",f14";
	    }  
	    if (roc) {
	    	if (!apuesto) {
	    		a_parameter = "&a=p12";
	    		apuesto = true;
	    	}
	    	else a_parameter += ",p12";
	    }  
	    if (rsi) {
	    	if (!apuesto) {
	    		a_parameter = "&a=r14";
	    		apuesto = true;
	    	}
	    		
	    	else a_parameter += ",r14";
	    	
	    }  
	    if (sstoch) {
	    	if (!apuesto) {
	    		a_parameter = "&a=ss";
	    		apuesto = true;
	    		
	    	}
	    	else a_parameter += ",ss";
	    }  
	    if (fstoch) {
	    	if (!apuesto) {
	    		a_parameter = "&a=fs";
	    		apuesto = true;
	    	}
	    	else a_parameter += ",fs";
	    }
	    if (vm) {
	    	if (!apuesto) {
	    		a_parameter = "&a=vm";
	    		apuesto = true;
	    	}
	    	else a_parameter += ",vm";
	    } 
	    if (w14) {
	    	if (!apuesto) {
	    		a_parameter = "&a=w14";
	    		apuesto = true;
	    	}
	    	else a_parameter += ",w14";
	    } 
		// Example: with sma and rsi checked, the base URL is followed by "&p=m50&a=r14".
		image_URL += p_parameter+a_parameter;
		Log.d("IMAGEURL",image_URL);
		networkConnection();
	}
	
	/**
	 * Switches the log-scale parameter, then rebuilds the URL keeping the period, type, overlays
	 * and indicators.
	 */
	public void onToggleClicked(View view) {
	    // Is the toggle on?
	    boolean on = ((ToggleButton) view).isChecked();
	    
	    if (on) {
	        // Enable LOG
	    	escala = "on";
	    } else {
	        // Disable LOG
	    	escala = "off";
	    }
		image_URL= "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l="+escala+"&z=l&lang=es-ES"+p_parameter+a_parameter;
		networkConnection();
	}
	
   /**
    * Maps spinner positions 0, 1 and 2 to chart type codes "l", "b" and "c"; any other position
    * keeps the current type.
    */
   public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	   String oldTipo = tipo;
	   Log.d("POS",""+pos);
	   switch (pos) {
	   	case 0:
	   		tipo = "l";
	   		break;
	   	case 1:
	   		tipo = "b";
	   		break;
	   	case 2:
	   		tipo = "c";
	   		break;
	   	}
	   // Refetches only when the type changed. The spinner's initial report of position 0 keeps
	   // "l", so it adds no download beside the one in onResume.
	   if (oldTipo.compareTo(tipo) != 0) {
		    image_URL= "https://chart.finance.yahoo.com/z?s="+simbolo+"&t="+periodo+"&q="+tipo+"&l="+escala+"&z=l&lang=es-ES"+p_parameter+a_parameter;
			networkConnection();
	   }
   }
   
   public void onNothingSelected(AdapterView<?> parent) {
     }
   
   /**
    * Returns null when the stream could not be opened or an IOException occurs; otherwise it
    * returns the decoded bitmap and closes the stream after decoding.
    */
   private Bitmap LoadImage(String URL, BitmapFactory.Options options)
   {       
       Bitmap bitmap = null;
       InputStream in = null;       
       try {
           in = OpenHttpConnection(URL);
           if (in != null) {
        	   bitmap = BitmapFactory.decodeStream(in, null, options);
        	   in.close();
        	   
           }
       }
           catch (IOException e1){}
       return bitmap;               
   }
   /**
    * Returns the response stream only for HTTP 200; any other code, or any exception inside the
    * try, yields null. The URL constructor and openConnection sit outside the try, so their
    * IOException, including MalformedURLException, reaches LoadImage's catch.
    */
   private InputStream OpenHttpConnection(String strURL) throws IOException{
       InputStream inputStream = null;
       URL url = new URL(strURL);
       URLConnection conn = url.openConnection();

       try{
           HttpURLConnection httpConn = (HttpURLConnection)conn;
           httpConn.setRequestMethod("GET");
           httpConn.connect();

           if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
               inputStream = httpConn.getInputStream();
           }
       }
       catch (Exception ex){};
       return inputStream;
   }

}
