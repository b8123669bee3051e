/*
 * Stores app settings, ad pacing counters, portfolio slots, price alerts and forum state as
 * key-value pairs in one private SharedPreferences file, which getPrefs opens on every call. Every
 * setter commits at once and synchronously, and every getter supplies its own default when the key
 * is absent. Portfolios and alerts are kept as numbered slots: each field key is a base string
 * plus the slot index. A stored pointer tracks the highest portfolio slot in use, and another
 * tracks the alert slot to write next. showAds combines the stored screen counters with
 * per-session counts held in GlobalVariablesApplication to decide whether an interstitial is due.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Prefs {

	public static final String URL_EMERGENCIAS = "http://android.cotizaciones.example/quotes/emergencias.txt";
	
	public static final String URL_CONFIGADS = "http://android.cotizaciones.example/quotes/configads/configadsibexcartera4.txt";
	
	/**
	 * Slot caps used by setCartera and setAlerta; they are mutable statics, so changing them at
	 * runtime changes where the pointers wrap.
	 */
	public static int MAX_CARTERAS = 20;
    public static int MAX_ALERTAS = 10;
    
    /**
     * Global switch read by showAds and by PrimasRiesgoActivity before it builds a banner; when
     * false, showAds returns false but still counts the screen.
     */
    public static boolean SHOW_ADS = true;
	
	private static final String CARTERASELECCIONADA = "carteraseleccionada";
	private static final String GLOBAL = "GLOBAL";
	private static final String HASELECCIONADOGLOBAL = "HASELECCIONADOGLOBAL";
	
	private static String COUNTER_CHAR = "counter";
	
	private static String PANTALLAS_DE_PRUEBA = "pantallasdeprueba";
	private static String CONTADOR_PANTALLAS = "contadorpantallas";
	private static String INTERSTITIAL_AL_INICIO = "interstitialalinicio";
	private static String PANTALLAS_INTERSTICIAL = "pantallasinstersticial";
	private static String MAX_INTERSTICIALES = "maxintersticiales";
	public static String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Unit id that PrimasRiesgoActivity assigns to its banner AdView.
	 */
	public static String SMART_BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
	
	public static String ADNETWORK = "0";
	
	private static final String FORUM_REGISTERED = "forumregistered";
	private static final String FORUM_ALIAS = "forumalias";
	private static final String FORUM_LASTMESSAGE = "forumlastmessage";
	private static final String FORUM_LASTMESSAGETIME = "forumlastmessagetime";
	private static final String FORUM_LASTMESSAGEREADED_IN_TOPICID = "forumlastmessagereadedintopic";
	
	public static String userCurrency = "EUR";
	public static String SIMBOLO_MONEDA = "\u20ac";
	
	public static int DESFASE_HORARIO;
	
	/**
	 * Key bases for portfolio slots: PUNTEROCARTERAS stores the highest slot index in use, and
	 * CARTERANOMBRE and CARTERAFICHERO get the slot index appended, e.g. "carteranombre3".
	 */
	private static String PUNTEROCARTERAS = "punterocarteras";
	private static String CARTERANOMBRE = "carteranombre";
	private static String CARTERAFICHERO = "carterafichero";
	
	/**
	 * Key bases for alert slots: PUNTERO holds the slot setAlerta writes next, and the others get
	 * the slot index appended, e.g. "simbolo4".
	 */
	private static String PUNTERO = "puntero";
	private static String SIMBOLO = "simbolo";
	private static String CONDICION = "condicion";
	private static String PRECIOREFERENCIA = "precioreferencia";
	private static String PORCENTAJEREFERENCIA = "porcentajereferencia";
	private static String EMAIL = "email";
	private static String NOTIFICACION = "notificacion";
	private static String ACTIVA = "activa";
	private static String EMAILTO = "emailTO";
	
	/**
	 * Only ever stores true; nothing in this class clears the flag.
	 */
	static public void setHaSeleccionadoGlobal (Context context) {
    	getPrefs(context).edit().putBoolean(HASELECCIONADOGLOBAL, true).commit();
    }
    
    static public boolean getHaSeleccionadoGlobal (Context context) {
    	return getPrefs(context).getBoolean(HASELECCIONADOGLOBAL, false);
    }
    
    static public void setGlobal (Context context, boolean valor) {
    	getPrefs(context).edit().putBoolean(GLOBAL, valor).commit();
    }
    
    static public boolean getGlobal (Context context) {
    	return getPrefs(context).getBoolean(GLOBAL, false);
    }
    
    static public void setPantallasDePrueba(Context context, int pantallas){ 
    	getPrefs(context).edit().putInt(PANTALLAS_DE_PRUEBA, pantallas).commit();
    }
    
    static public int getPantallasDePrueba(Context context){
    	return getPrefs(context).getInt(PANTALLAS_DE_PRUEBA, 100);
    }
    
    /**
     * Counts screens since installation but stops once the count reaches getPantallasDePrueba, so
     * it saturates at the trial length; with the default of 100, stored values run 1 to 100 and
     * later calls leave 100 in place.
     */
    static public void incContadorPantallasDesdeInstalacion(Context context){
        int contador = getPrefs(context).getInt(CONTADOR_PANTALLAS, 0) + 1;
        Log.d("contadorpantallas", "incremento " + contador);
        if(contador <= getPantallasDePrueba(context)){
        	getPrefs(context).edit().putInt(CONTADOR_PANTALLAS, contador).commit();
        }
    }

    static public int getContadorPantallasDesdeInstalacion(Context context){
        return getPrefs(context).getInt(CONTADOR_PANTALLAS, 0);
    }
    
    static public void setIntersticialAlInicio(Context context, int valor){
        getPrefs(context).edit().putInt(INTERSTITIAL_AL_INICIO, valor).commit();
    }

    static public int getIntersticialAlInicio(Context context){
        return getPrefs(context).getInt(INTERSTITIAL_AL_INICIO, 0);
    }
    
    static public void setMaxIntersticial(Context context, int maximo){
        getPrefs(context).edit().putInt(MAX_INTERSTICIALES, maximo).commit();
    }

    static public int getMaxIntersticial(Context context){
        return getPrefs(context).getInt(MAX_INTERSTICIALES, 5);
    }
    
    static public void setPantallasIntersticial(Context context, int pantallas){
       getPrefs(context).edit().putInt(PANTALLAS_INTERSTICIAL, pantallas).commit();
    }

    public static int getPantallasIntersticial(Context context){
        return getPrefs(context).getInt(PANTALLAS_INTERSTICIAL, 0);
    }
    
    /**
     * Decides whether an interstitial is due on this screen and, when it returns true, records one
     * more interstitial as shown in the session counters.
     */
    static public boolean showAds(Context context){
    	
    	// Mostraremos un intersticial cada:
    	// - el que se indique en "getPantallasIntersticial"
    	// - despues/menos de pantallas de prueba
    	// - maximos intersticiales
    	
    	incContadorPantallasDesdeInstalacion(context);
    	Log.d("Contadorpantallas", "" + getContadorPantallasDesdeInstalacion(context));
    	Log.d("Contadorpantallas", "pantallas de prueab " + getPantallasDePrueba(context));
    	// No ads during the trial: the install counter must reach getPantallasDePrueba first. With
    	// the default of 100, the first 99 calls return false here and the 100th passes this
    	// check.
    	if (getPrefs(context).getInt(CONTADOR_PANTALLAS, 0) < getPantallasDePrueba(context)){
    		return false;
    	}
    	
    	// The session screen count lives in the Application object, so it starts again with each
    	// process, and the cast requires the app's Application to be a GlobalVariablesApplication.
    	// It is raised before the SHOW_ADS and frequency checks, so screens are counted even when
    	// no ad can follow.
    	int pantallas = ((GlobalVariablesApplication) context.getApplicationContext()).getPantallas()+1;
    	((GlobalVariablesApplication) context.getApplicationContext()).setPantallas(pantallas);
    	
    	if(!Prefs.SHOW_ADS){
            return false;
        }
    	
        // Unset reads as 1 here, while getPantallasIntersticial defaults to 0; a stored 0 turns
        // interstitials off and keeps the modulo below from dividing by zero.
        int pantallasInstersiticial = getPrefs(context).getInt(PANTALLAS_INTERSTICIAL, 1);
        if(pantallasInstersiticial == 0){
            return false;
        }
        
        pantallas = ((GlobalVariablesApplication) context.getApplicationContext()).getPantallas();
        int interstitial_mostrados = ((GlobalVariablesApplication) context.getApplicationContext()).getInterstitials();
        int max = getMaxIntersticial(context);
        
        Log.d("Interstitials", "pantallas: " + pantallas + ", interstitials mostrados: " + interstitial_mostrados + " max: " + max + " pantallas / interstitial: " + pantallasInstersiticial);
        
        // Session cap: once the number of interstitials shown reaches getMaxIntersticial (default
        // 5), none are offered.
        if(interstitial_mostrados >= max){
        	return false;
        }
        
   	 	// The offset from getIntersticialAlInicio picks which screen in each cycle gets the ad:
   	 	// with 3 screens per interstitial and offset 0 it fires on session screens 3, 6 and 9, and
   	 	// with offset 1 on screens 1, 4 and 7. An offset equal to or above the cycle length never
   	 	// matches.
   	 	if(pantallas % pantallasInstersiticial == getIntersticialAlInicio(context)){
   	 		//Actualizamos intersticiales mostrados
   	 		int mostrados = interstitial_mostrados + 1;
   	 		((GlobalVariablesApplication) context.getApplicationContext()).setInterstitials(mostrados);
   	 		return true;
   	 	}else{
   	 		return false;
    	}
    }
    
    /**
     * Builds file names from indexes instead of reading stored CARTERAFICHERO keys: slot 0 is
     * "Valores" and slot i is "Valores"+i, for i up to the pointer inclusive, so a pointer of 2
     * gives Valores, Valores1 and Valores2.
     */
    static public List<String> getAllCarterasFicheros(Context context){
    	List<String> ficheros = new ArrayList<String>();
        int carteras = getPrefs(context).getInt(PUNTEROCARTERAS, 0);
        for(int i = 0; i <= carteras; i++){
        	String base = "Valores";
        	
        	if(i != 0){
        		base += String.valueOf(i);
        	}
        	
        	ficheros.add(base);
        }
        return ficheros;
    }
    
    /**
     * Renames whichever slot is currently selected; its file key is left unchanged.
     */
    static public void editCarteraSeleccionada(Context context, String nombreCartera){
        int puntero = getPrefs(context).getInt(CARTERASELECCIONADA, 0);
        getPrefs(context).edit().putString(CARTERANOMBRE+puntero, nombreCartera).commit();
    }
    
    static public String getCarteraSeleccionadaNombre(Context context){
        int puntero = getPrefs(context).getInt(CARTERASELECCIONADA, 0);
        // An unnamed selected slot reads as "Valores" plus its index, e.g. "Valores0", which
        // differs from the "Principal" default of getCarteraNombre.
        return getPrefs(context).getString(CARTERANOMBRE+puntero, "Valores"+puntero);
    }
    
    static public void setCarteraSeleccionada(Context context, int valor){ 
    	getPrefs(context).edit().putInt(CARTERASELECCIONADA, valor).commit();
    }
    
    static public int getCarteraSeleccionada(Context context){ 	
    	return getPrefs(context).getInt(CARTERASELECCIONADA, 0);
    }
    
    static public String getCarteraSeleccionadaFichero(Context context){
        int puntero = getPrefs(context).getInt(CARTERASELECCIONADA, 0);
        return getPrefs(context).getString(CARTERAFICHERO+puntero, "Valores");
    }
    
    /**
     * Adds a portfolio in the slot after the current pointer and moves the pointer to it; on the
     * first add, slot 0 also gets file "Valores" and name "Principal" if it has no name yet.
     */
    static public void setCartera(Context context, String nombre){
    	
        int puntero = getPrefs(context).getInt(PUNTEROCARTERAS, 0) + 1;
        
        String nombreCarteraPrincipal = getPrefs(context).getString(CARTERANOMBRE+"0", "");
        if(nombreCarteraPrincipal.equals("")){
        	getPrefs(context).edit().putString(CARTERAFICHERO+"0", "Valores").commit();
            getPrefs(context).edit().putString(CARTERANOMBRE+"0", "Principal").commit();
        }
        
        // New slot n gets file name "Valores"+n, the same name getAllCarterasFicheros derives for
        // index n.
        getPrefs(context).edit().putString(CARTERAFICHERO+puntero, "Valores"+puntero).commit(); //El fichero
        getPrefs(context).edit().putString(CARTERANOMBRE+puntero, nombre).commit();
        
        // When the new slot index equals MAX_CARTERAS (20), the stored pointer becomes 0 instead
        // of 20, so the listing methods then see only slot 0 while the written keys stay in the
        // file.
        if(puntero == MAX_CARTERAS){
            puntero = 0;
        }
        
        getPrefs(context).edit().putInt(PUNTEROCARTERAS, puntero).commit();
    }
    
    static public int getPunteroCarteras(Context context){
    	return getPrefs(context).getInt(PUNTEROCARTERAS, 0);
    }
    
    static public String getCarteraFichero(Context context, int numero){
        return getPrefs(context).getString(CARTERAFICHERO+numero, "Valores");
    }
    
    static public String getCarteraNombre(Context context, int numero){
        return getPrefs(context).getString(CARTERANOMBRE+numero, "Principal");
    }
    
    /**
     * Returns one display name per slot from 0 to the pointer inclusive; a slot with no name key
     * reads as "Cartera"+i, except slot 0, which reads as "Principal".
     */
    static public List<String> getAllCarteras(Context context){
    	List<String> carteras = new ArrayList<String>();
        int punteroCarteras = getPrefs(context).getInt(PUNTEROCARTERAS, 0);
        for(int i = 0; i <= punteroCarteras; i++){
        	
        	String nombre = "";
        	
        	if (i == 0){
        		String nombrecartera = getPrefs(context).getString(CARTERANOMBRE+i, "");
        		if(nombrecartera.equals("")){
        			nombre = getPrefs(context).getString(CARTERANOMBRE+i, "Principal");
        		}else{
        			nombre = getPrefs(context).getString(CARTERANOMBRE+i, "Cartera"+i);
        		}
        		
        	}else{
        		nombre = getPrefs(context).getString(CARTERANOMBRE+i, "Cartera"+i);
        	}
        	carteras.add(nombre);
        }
    	return carteras;
    }
    
    static public void editCartera(Context context, String nombre, int pos){
        getPrefs(context).edit().putString(CARTERANOMBRE+pos, nombre).commit();
    }
    
    /**
     * Removes the name and file keys of one slot and lowers the pointer by one, never below 0;
     * keys of higher slots are not renumbered. The selection always goes back to slot 0
     * afterwards.
     */
    static public void borrarKeysCartera(Context context, int cual){
        getPrefs(context).edit().remove(CARTERANOMBRE+cual).commit();
        getPrefs(context).edit().remove(CARTERAFICHERO+cual).commit();
        int puntero = getPunteroCarteras(context);
        if(puntero > 0){
            puntero--;
            getPrefs(context).edit().putInt(PUNTEROCARTERAS, puntero).commit();
        }
        
        //Seleccionar la cartera principal
        setCarteraSeleccionada(context, 0);
    }
    
    //Metodos de alertas
    static public void setAlerta(Context context, String simbolo, int condicion, String precioreferencia, String porcentajereferencia, boolean email, boolean notificacion){
        
        // Alerts use a ring of MAX_ALERTAS (10) slots: the stored pointer is the slot to write
        // now, and each new alert overwrites whatever that slot held.
        int puntero = getPrefs(context).getInt(PUNTERO, 0);

        getPrefs(context).edit().putString(SIMBOLO+puntero, simbolo).commit();
        getPrefs(context).edit().putInt(CONDICION+puntero, condicion).commit();
        getPrefs(context).edit().putString(PRECIOREFERENCIA+puntero, precioreferencia).commit();
        getPrefs(context).edit().putString(PORCENTAJEREFERENCIA+puntero, porcentajereferencia).commit();
        getPrefs(context).edit().putBoolean(EMAIL+puntero, email).commit();
        getPrefs(context).edit().putBoolean(NOTIFICACION+puntero, notificacion).commit();
        getPrefs(context).edit().putBoolean(ACTIVA+puntero, true).commit();
        
        puntero++;
        // After slot 9 is written the pointer wraps to 0, so the eleventh alert replaces the
        // first.
        if(puntero == MAX_ALERTAS){
            puntero = 0;
        }
        
        getPrefs(context).edit().putInt(PUNTERO, puntero).commit();
        
    }
    
    static public void setEmailTo(Context context, String email){
    	getPrefs(context).edit().putString(EMAILTO, email).commit();
    }
    
    static public String getEmailTo(Context context){
    	return getPrefs(context).getString(EMAILTO, "");
    }
    
    static public String getAlertaSimbolo(Context context, int i){
    	return getPrefs(context).getString(SIMBOLO+i, "");
    }
    
    static public int getAlertaCondicion(Context context, int i){
    	return getPrefs(context).getInt(CONDICION+i, 0);
    }
    
    static public String getAlertaPrecioReferencia(Context context, int i){
    	return getPrefs(context).getString(PRECIOREFERENCIA+i, "");
    }
    
    static public String getAlertaPorcentajeReferencia(Context context, int i){
    	return getPrefs(context).getString(PORCENTAJEREFERENCIA+i, "");
    }
    
    static public boolean getAlertaEmail(Context context, int i){
    	return getPrefs(context).getBoolean(EMAIL+i, false);
    }
    
    static public boolean getAlertaNotificacion(Context context, int i){
    	return getPrefs(context).getBoolean(NOTIFICACION+i, false);
    }
    
    static public boolean getAlertaActiva(Context context, int i){
    	return getPrefs(context).getBoolean(ACTIVA+i, false);
    }
    
    /**
     * Clears only the active flag and keeps the alert's data, whereas dropAlerta blanks only the
     * symbol and leaves the flag as it was.
     */
    static public void cancelAlerta(Context context, int i){
    	getPrefs(context).edit().putBoolean(ACTIVA+i, false).commit();
    }
    
    /**
     * A blank symbol reads the same as an unused slot through getAlertaSimbolo, whose default is
     * also the empty string.
     */
    static public void dropAlerta(Context context, int i){
    	getPrefs(context).edit().putString(SIMBOLO+i, "").commit();
    }
    
    /**
     * Overwrites the given slot in place and reactivates it; the write pointer used by setAlerta
     * does not move.
     */
    static public void editAlerta(Context context, int pos, String simbolo, int condicion, String precioreferencia, String porcentajereferencia, boolean email, boolean notificacion){
        getPrefs(context).edit().putString(SIMBOLO+pos, simbolo).commit();
        getPrefs(context).edit().putInt(CONDICION+pos, condicion).commit();
        getPrefs(context).edit().putString(PRECIOREFERENCIA+pos, precioreferencia).commit();
        getPrefs(context).edit().putString(PORCENTAJEREFERENCIA+pos, porcentajereferencia).commit();
        getPrefs(context).edit().putBoolean(EMAIL+pos, email).commit();
        getPrefs(context).edit().putBoolean(NOTIFICACION+pos, notificacion).commit();
        getPrefs(context).edit().putBoolean(ACTIVA+pos, true).commit();
    }
	
	/**
	 * The file name "counter" is also used as a key by getCounter.
	 */
	private static SharedPreferences getPrefs(Context context) {
        // Every accessor in this class reads and writes this one file, so all the keys above share
        // one namespace.
        return context.getSharedPreferences(COUNTER_CHAR, Context.MODE_PRIVATE);
	}

	static public Integer getCounter(Context context) {
		return getPrefs(context).getInt(COUNTER_CHAR, 0);
	}

	static public void setCounter(Context context, Integer valor) { 
    	getPrefs(context).edit().putInt(COUNTER_CHAR, valor).commit();
    }
	
	static public void incCounter(Context context) {
		// Starts from 0 when unset, so the first call stores 1.
		int contador = getPrefs(context).getInt(COUNTER_CHAR, 0);
		contador++;
		getPrefs(context).edit().putInt(COUNTER_CHAR, contador).commit();
		Log.d("contador", "" + contador);
	}
	
	//Forum
	static public boolean isForumRegistered (Context c){
	    return getPrefs(c).getBoolean(FORUM_REGISTERED, false);
	}
	
	static public void setForumRegistered (Context c){
	    getPrefs(c).edit().putBoolean(FORUM_REGISTERED, true).commit();
	}
	
	static public void setAliasForum(Context c, String alias){
	    getPrefs(c).edit().putString(FORUM_ALIAS, alias).commit();
	}
	
	static public String getAliasForum(Context c){
	    return getPrefs(c).getString(FORUM_ALIAS, "");
	}
	
	static public void setForumLastmessage(Context c, String lastmessage){
	    getPrefs(c).edit().putString(FORUM_LASTMESSAGE, lastmessage).commit();
	}
	
	static public String getForumLastmessage(Context c){
	   return getPrefs(c).getString(FORUM_LASTMESSAGE, "");
	}
	
	static public void setForumLastmessagetime(Context c, int time){
	    getPrefs(c).edit().putInt(FORUM_LASTMESSAGETIME, time).commit();
	}
	
	static public int getForumLastmessagetime(Context c){
	   // Returns -1 until a time has been stored.
	   return getPrefs(c).getInt(FORUM_LASTMESSAGETIME, -1);
	}
	
	static public void setForumLastmessagereadedInTopicid(Context c, String lastmessageid, String topicid){
	    // The topic id is appended to the base key, so each topic keeps its own last-read message
	    // id.
	    getPrefs(c).edit().putString(FORUM_LASTMESSAGEREADED_IN_TOPICID+topicid, lastmessageid).commit();
	}
	
	static public String getForumLastmessagereadedInTopicid(Context c, String topicid){
	   return getPrefs(c).getString(FORUM_LASTMESSAGEREADED_IN_TOPICID+topicid, "");
	}
	
}
