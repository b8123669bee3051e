/*
 * Holds one quote as display strings: price, change, percent, time, volume and ranges. It is built
 * either from given values or from a JSON object with short keys, in which case the sign is moved
 * out of the change and percent text into signo. The ...D getters turn the comma-decimal text into
 * doubles, and compareTo uses the percent and sign to put rising quotes ahead of falling ones.
 */
package com.briletia.ibexcartera;

import android.util.Log;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Mercado implements Comparable{
	String simbolo="";
	String idEleco="";
	String simboloEco="";
	String nombre="";
	String cotizacion="";
	String cambio="";
	String porcentaje="";
	String hora="";
	String rangodiario="";
	String rangoanual="";
	String volumen="";
	Double preciocompra=0.0;
	String maximoDiario="";
	String minimoDiario="";
	String signo = "";
	String moneda = "";
	/**
	 * Default zero. Only read back through getTitulos here.
	 */
	int titulos=0;
	/**
	 * -1 until set elsewhere. Only read back through getRowid here.
	 */
	int rowid=-1;
	/**
	 * Default feed name for every constructor except the one that takes a feed.
	 */
	String feed = "elecon";

	public Mercado(){}

	public Mercado(String nombre, String simbolo){

		this.simbolo=simbolo;
		this.nombre=nombre;
		this.cotizacion="";
		this.cambio="";
		this.porcentaje="";
		this.hora="";

	}

	public Mercado(String nombre, String simbolo, String moneda, String feed) {
		this.simbolo = simbolo;
		this.nombre = nombre;
		this.moneda = moneda;
		this.feed = feed;
	}



	public Mercado(String nombre, String simbolo, String cotizacion, String cambio, String porcentaje, String hora){

		this.simbolo=simbolo;
		this.nombre=nombre;
		this.cotizacion=cotizacion;
		this.cambio=cambio;
		this.porcentaje=porcentaje;
		this.hora=hora;
		
	}

	public Mercado(String nombre, String simbolo, String cotizacion, String cambio, String porcentaje, String hora, String volumen){

		this.simbolo=simbolo;
		this.nombre=nombre;
		this.cotizacion=cotizacion;
		this.cambio=cambio;
		this.porcentaje=porcentaje;
		this.hora=hora;
		this.volumen=volumen;
	}
		
	public Mercado(String nombre, String simbolo, String cotizacion, String cambio, String porcentaje, String hora, String rangodiario, String rangoanual){

		this.simbolo=simbolo;
		this.nombre=nombre;
		this.cotizacion=cotizacion;
		this.cambio=cambio;
		this.porcentaje=porcentaje;
		this.hora=hora;
		this.rangodiario=rangodiario;
		this.rangoanual=rangoanual;
	}

	/**
	 * Reads fields from fixed keys. A missing key throws a JSONException, which is caught here, so
	 * the fields after it keep their empty defaults.
	 */
	public Mercado(JSONObject valor) {
		try {
			this.idEleco=valor.getString("id");
		this.nombre=valor.getString("n");
		this.simboloEco=valor.getString("np");
		// The JSON symbol is first mapped through Tickers to another symbol.
		this.simbolo=Tickers.getSimboloYahoo(this.simboloEco);
		// Sin simbolo en tickers se usa el propio.
		if(this.simbolo.equals("")){
			this.simbolo=this.simboloEco;
		}
		Log.d("simbolo",simbolo);


		this.cotizacion=valor.getString("p");
		this.cambio=valor.getString("vn");
		this.porcentaje=valor.getString("v");
		this.volumen=valor.getString("vl");
		this.hora=valor.getString("h");

		// Si la hora trae segundos, se quitan.
		Pattern pattern = Pattern.compile("([01]?[0-9]|2[0-4]):[0-5][0-9]:[0-5][0-9]");
		Matcher matcher = pattern.matcher(this.hora);
		if(matcher.matches()){
			// Dropping the last three characters removes ":ss", so "17:35:20" becomes "17:35". A
			// value without seconds fails the match and is kept.
			this.hora=this.hora.substring(0, this.hora.length()-3);

		}
		this.maximoDiario=valor.getString("m");
		this.minimoDiario=valor.getString("mn");


		this.porcentaje=this.porcentaje.replace("%","");
		
		// With no "c" key, the sign is taken from the change text. For example, "+0,12" and
		// "+1,05" give signo "+", "0,12" and "1,05". The key is also written into the caller's
		// JSON object.
		if(valor.isNull("c")){
		    if(cambio.indexOf('+')>-1)
		    {
				valor.put("c", "Fpositivo");
		    	signo="+";
		    	cambio=cambio.replace("+", "");
		    	porcentaje=porcentaje.replace("+", "");
		    }
		    if(cambio.indexOf('-')>-1)
		    {
				valor.put("c", "Fnegativo");
		    	signo="-";
		    	cambio=cambio.replace("-", "");
		    	porcentaje=porcentaje.replace("-", "");
		    }
			
		}else{
		if(valor.getString("c").compareTo("Fpositivo")==0) signo = "+";
		if(valor.getString("c").compareTo("Fnegativo")==0) signo = "-";
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * signo decides when set. Otherwise only a "-" in the change text makes this false, so an
	 * empty or unsigned change counts as positive.
	 */
	boolean esPositivo(){

		if(!signo.equals("")){
			return (signo.compareTo("+") == 0);
		}

		if(cambio.indexOf("-")!=-1) return(false);
		
		int index = cambio.indexOf("+");
		if (index==-1) return(true);
		else return(true);
	}
	/**
	 * Mirrors esPositivo: signo decides when set, otherwise the result is true only if the change
	 * text contains "-".
	 */
	boolean esNegativo(){

		if(!signo.equals("")){
			return (signo.compareTo("-") == 0);
		}

		if(cambio.indexOf("-")!=-1) return(true);
		
		int index = cambio.indexOf("+");
		if (index==-1) return(false);
		else return(false);
	}
	public String getNombre(){
		return nombre;
	}
	
	public String getSimbolo(){
		return simbolo;
	}
	
	public String getCotizacion() {
		return cotizacion;
	}
	
	/**
	 * The comma-to-dot form is written back into cotizacion, so getCotizacion returns "12.34"
	 * after a call on "12,34". Text with both separators, such as "1.234,5", throws
	 * NumberFormatException.
	 */
	public Double getCotizacionD() {
		if(!cotizacion.equals("")){
			// Convierte la coma decimal en punto.
			cotizacion=cotizacion.replace(",", ".");
			return(Double.parseDouble(cotizacion));
		}
		else
			return(0.0);
	}
	public String getCambio() {
		return cambio;
	}
	
	public Double getCambioD() {
		if(!cambio.equals("")){
			cambio=cambio.replace(",", ".");
			// signo is prepended because the JSON constructor strips it. For example, "-" and
			// "0,12" give -0.12.
			return(Double.parseDouble(signo+cambio));
		}
		else
			return(0.0);
	}
	public String getPorcentaje() {
		porcentaje=porcentaje.replace("%","");

		return porcentaje;
	}
	
	/**
	 * Dots are removed as thousands marks before the comma becomes the decimal point: "1,05%"
	 * gives 1.05, while "1.05" gives 105.
	 */
	public Double getPorcentajeD() {
		if(!porcentaje.equals("")){
			String valor = porcentaje.replace("%","");
			valor = valor.replace(".","");
			valor = valor.replace(",", ".");
			return(Double.parseDouble(valor));
		}
		else
			return(0.0);
	}
	
	public String getHora() {
		return hora;
	}
	public String getRangodiario() {
		// Built from the JSON max and min fields, not from rangodiario.
		return maximoDiario+" - "+minimoDiario;
	}
	public String getRangoanual() {
		return rangoanual;
	}
	public String getVolumen() {
		return volumen;
	}
	/**
	 * Only whole numbers without a dot are regrouped in the device locale, for example "1234567"
	 * becomes "1.234.567" in Spanish. A non-digit value such as "1,2" makes Long.valueOf throw.
	 */
	public String getVolumenConPuntos() {

			String ret=volumen;
			if(volumen.length()>0
					&& volumen.indexOf(".")==-1
					) {
				Long value=Long.valueOf(volumen);
				ret = NumberFormat.getInstance(Locale.getDefault()).format(value).toString();
	
			}
			return(ret);
	}
	public Double getPreciocompra() {
		return preciocompra;
	}
	boolean isCotizacionNull() {

		return this.cotizacion.equals("") ? true:false;
	}
	
	public int getTitulos() {
		return titulos;
	}
	public int getRowid() {
		return rowid;
	}
	
	
	/**
	 * Rising quotes come first, ordered by higher percent. Falling quotes follow, ordered by lower
	 * getPorcentajeD, which for sign-stripped JSON quotes puts the smallest loss first. Equal
	 * percents and mixed cases not listed return 0.
	 */
	@Override
	public int compareTo(Object another) {
		int ret;
		Mercado v2=(Mercado) another;
		if(this.getPorcentajeD()<v2.getPorcentajeD() && this.esPositivo() && v2.esPositivo() )
			ret=1;
		else if(this.getPorcentajeD()>v2.getPorcentajeD() && this.esPositivo() && v2.esPositivo())
			ret=-1;
		else if(this.getPorcentajeD()<v2.getPorcentajeD() && this.esNegativo() && v2.esNegativo() )
			ret=-1;
		else if(this.getPorcentajeD()>v2.getPorcentajeD() && this.esNegativo() && v2.esNegativo() )
			ret=1;
		else if(this.esPositivo() && v2.esNegativo())
			ret=-1;
		else if(this.esNegativo() && v2.esPositivo())
			ret=1;
		else
			ret=0;
		return ret;
	}


}
