/*
 * Downloads quote data over HTTP when constructed and keeps it as one comma-separated string,
 * returned by get(). It first asks the CSV quote endpoint for the symbol with the requested field
 * filter. If that answer contains "N/A" or is at most two characters long, it falls back to
 * scraping an HTML page chosen by the symbol: the index quote, the index component table or a
 * comma-separated list of symbols. The scrapers walk the page with indexOf and substring between
 * fixed text markers, so they depend on the exact page markup. All fetching goes through
 * DownloadURL, which returns an empty string on any connection or read error. The constructor
 * blocks until these downloads finish.
 */
package com.briletia.ibexcartera;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Cotizaciones {

	/**
	 * Holds the last downloaded text; written once by Download() during construction.
	 */
	String csv = "";
	private String simbolo = "";
	private String filtro = "";
	
	Cotizaciones(String simbolo, String filtro) {
		this.simbolo = simbolo;
		this.filtro = filtro;
    	Log.d("Cotizaciones", "constructor");
    	Download();
	}
	
	public String get () {
		return csv;
	}
	
	private void Download() {
		String result;
		result = this.DownloadYahoo();
		// A failed download returns "", so length <= 2 also catches network errors; e.g. "" or a
		// line containing "N/A" triggers the fallback. A symbol matching none of the three checks
		// keeps the CSV answer unchanged.
		if ((result.indexOf("N/A")!=-1)||(result.length()<=2)) {
			if (simbolo.compareTo("%5EIBEX")==0)
				result = this.DownloadIBEXIndex();
			if  (simbolo.compareTo("@%5EIBEX")==0)
				result = this.DownloadIBEXComponents();
			if (simbolo.indexOf(",")!=-1)
				result = this.DownloadValores();
		}
		csv =result;
	}
	
	private String DownloadYahoo() {
		// filtro is passed straight through as the f= parameter, selecting which fields the CSV
		// returns.
		return DownloadURL("http://download.finance.yahoo.com/d/quotes.csv?s=" + simbolo + "&f=" + filtro + "&e=.csv");
	}
	
	private String DownloadValores() {
		String html = DownloadURL("http://finance.yahoo.com/q?s=" + simbolo);
		
		int ini =0,totall = 0;
		String salida = "";
		do
		{  totall++;
		   String simbolovalor;
		   String nombrevalor;
		   String valor;
		   String porcentaje;
		   String diferencia;
		   String volume;

		   // Each stock row begins at this marker; adding 24, the marker's length, moves the
		   // search past it.
		   ini = html.indexOf("col-symbol txt cell-raw:", ini);
		   if (ini!=-1) {
			   ini += 24;
		   //-- Simbolo ------------------------------
			   String buscarsimboloini="<a href=\"/q?s=";
			   ini = html.indexOf(buscarsimboloini,ini);
			   ini = ini + buscarsimboloini.length();
			   String buscarsimbolofin="\">";
			   int finsimbolo = html.indexOf(buscarsimbolofin,ini);
			   simbolovalor = html.substring(ini,finsimbolo);
			   
			   //-- Nombre ------------------------------
			   String buscarnombreini="yfs_t53_";
			   // The + 8 skips the eight-character marker before searching for the tag end that
			   // precedes the name.
			   ini = html.indexOf(buscarnombreini,finsimbolo) + 8;
			   buscarnombreini="\">";
			   ini = html.indexOf(buscarnombreini,ini) + buscarnombreini.length();
			   String buscarnombrefin=" EST</span>";
			   int finnombre = html.indexOf(buscarnombrefin,ini);
			   nombrevalor = html.substring(ini,finnombre);
		   //-- Valor ------------------------------
			   String buscarvalorini="yfs_l84_";
			   ini = html.indexOf(buscarvalorini,finnombre) + 8;
	           buscarvalorini="\">";
			   ini = html.indexOf(buscarvalorini,ini) + buscarvalorini.length();
			   String buscarvalorfin="</span>";
			   int finvalor = html.indexOf(buscarvalorfin,ini);
			   valor = html.substring(ini,finvalor);
		   //-- Diferencia ------------------------------
			   String buscardiferenciaini="yfs_c63";
			   ini = html.indexOf(buscardiferenciaini,finvalor) + 8;
			   buscarvalorini="\">";
			   ini = html.indexOf(buscarvalorini,ini) + buscarvalorini.length();
			   String buscardiferenciafin="</span>";
			   int findiferencia = html.indexOf(buscardiferenciafin,ini);
			   diferencia = html.substring(ini,findiferencia);
		   //-- Porcentaje ------------------------------
			   String buscarporcentajeini="yfs_pp0_";
			   ini = html.indexOf(buscarporcentajeini,findiferencia) + 8;
			   buscarvalorini="\">";
			   ini = html.indexOf(buscarvalorini,ini) + buscarvalorini.length();
			   String buscarporcentajefin="</span>";
			   int finporcentaje = html.indexOf(buscarporcentajefin,ini);
			   porcentaje = html.substring(ini,finporcentaje);
		   //-- Volumen ------------------------------
			   String buscarvolumeini="yfs_v53_";
			   ini = html.indexOf(buscarvolumeini,finporcentaje) + 8;
			   buscarvalorini="\">";
			   ini = html.indexOf(buscarvalorini,ini) + buscarvalorini.length();
			   String buscarvolumefin="</span>";
			   int finvolume = html.indexOf(buscarvolumefin,ini);
			   // Thousands separators are removed so the volume cannot split into extra CSV
			   // fields.
			   volume = html.substring(ini,finvolume).replace(",","");
			   // The next search starts after this row; the loop ends once no further row marker
			   // is found and ini becomes -1.
			   ini = finvolume;
			   
			   // Rows are joined with commas into one flat list, seven fields per stock: symbol
			   // twice, value, percentage, difference, volume, name. Example: two rows give
			   // "A,A,1.0,+1%,0.01,100,NameA,B,B,2.0,-1%,-0.02,200,NameB".
			   if (totall > 1) 
				   salida = salida + ","; 

			   salida = salida + simbolovalor + "," + simbolovalor + "," + valor + "," + porcentaje + "," + diferencia + "," + volume + "," + nombrevalor;
		   }
		} while(ini!=-1);
		return salida;
	}
	
	/**
	 * Returns "value,percentage,difference,time,0" for the index, or "" when the value marker is
	 * absent.
	 */
	private String DownloadIBEXIndex() {
		String buscarini,buscarfin;
		int ini;
		
		String html;
    	Log.d("DownloadIBEXIndex", "DownloadIBEXIndex");
        html = DownloadURL("http://finance.yahoo.com/q?s=" + simbolo);
        buscarini="yfs_l10_^ibex\">";
        ini= html.indexOf(buscarini);
        if (ini!=-1) {
        	// If this down-arrow markup appears anywhere on the page, both the difference and the
        	// percentage get a leading "-".
        	String buscarbandera="<span class=\"down_r time_rtq_content\"><span id=\"yfs_c10_^ibex\">";
	        //volor actual
        	ini = ini+buscarini.length();
	        buscarfin= "</span>";
	        int totall= html.indexOf(buscarfin,ini);
	        // Commas are stripped from the value, e.g. "10,234.50" becomes "10234.50", so it stays
	        // a single field.
	        String actualstr = html.substring(ini,totall).replace(",","");
	        //difencia
	        ini= html.indexOf("<span id=\"yfs_c10_^ibex\">", totall)+25;
	        ini = html.indexOf(">",ini)+1;
	        buscarfin= "</span>";
	        totall= html.indexOf(buscarfin,ini);
	        String diferenciastr = html.substring(ini,totall).trim();
	    	if (html.indexOf(buscarbandera)!=-1) // bandera de bajada encontrada
	    		diferenciastr="-"+diferenciastr;
	        //perentaje
	        buscarini="yfs_p20_^ibex\">(";
	        buscarfin= ")</span>";
	        ini = html.indexOf(buscarini,ini)+buscarini.length();
	        totall= html.indexOf(buscarfin,ini);
	        String porcentajestr = html.substring(ini,totall);
	    	if (html.indexOf(buscarbandera)!=-1) // bandera de bajada encontrada
	    		porcentajestr="-"+porcentajestr;
	        //hora
	        ini = html.indexOf("<span id=\"yfs_t10_^ibex\"><span id=\"yfs_t10_^ibex\">", ini)+50;
	        buscarfin= "</span>";
	        totall= html.indexOf(buscarfin,ini);
	        // " EST" is dropped and the text lowercased, e.g. "4:35PM EST" becomes "4:35pm".
	        String horastr = html.substring(ini,totall).replaceFirst(" EST", "").toLowerCase();
	        actualstr = actualstr+","+porcentajestr+","+diferenciastr+","+horastr+","+0;
	        Log.d("salida",actualstr); 
	        return actualstr;
        }else {
        	Log.d("salida","");
        	return "";
        }
	}

	private String DownloadIBEXComponents() {
    	Log.d("DownloadIBEXComponents", "DownloadIBEXComponents");
		String html = DownloadURL("http://finance.yahoo.com/q/cp?s=%5EIBEX+Components");
		
		int ini=0,totall = 0, fin;
		String buscarini;
		String buscarfin;
		String salida = "";
		// Reads at most 50 component rows; it stops earlier when the row marker is no longer
		// found.
		while ((ini!=-1)&&(totall<50))
		{  totall++;
		   String simbolovalor;
		   String nombrevalor;
		   String volume;
		   String diferencia;
		   String porcentaje;
		   String valor;
		   String hora;

		   // Simbolo
		   buscarini="yfnc_tabledata1\"><b><a href=\"/q?s=";
           ini = html.indexOf(buscarini, ini);
           if (ini!=-1) {
           ini += buscarini.length();
           buscarini="\">";
           ini = html.indexOf(buscarini,ini) + buscarini.length();
           buscarfin= "</a>";
           fin= html.indexOf(buscarfin,ini);
           simbolovalor = html.substring(ini,fin);
           
           //nombre
		   ini = html.indexOf("yfnc_tabledata1\">",fin)+17;
           buscarfin= "</td>";
           fin= html.indexOf(buscarfin,ini);
           // Commas inside the name become spaces so they do not add fields.
           nombrevalor = html.substring(ini,fin).replace(",", " ");
           
           //volor actual
           ini = html.indexOf("<b>",fin)+3;
           buscarfin= "</b>";
           fin= html.indexOf(buscarfin,ini);
           valor = html.substring(ini,fin);
           
           //hora
           ini = html.indexOf("<small>",fin) + 7;
           buscarfin= "</small>";
           int finhora= html.indexOf(buscarfin,ini);
           hora = html.substring(ini,finhora).replace(" EST","").toLowerCase();

           //signo del cambio
           String buscardifini="alt=";
           String buscardiffin="\">";
           ini = html.indexOf(buscardifini, finhora)+buscardifini.length();
           fin= html.indexOf(buscardiffin,ini);
           boolean isDecrement = false;
           boolean isIncrement = false; 
           if ((ini != -1)&&(fin != -1)) {
	           String aux = html.substring(ini,fin);
	           isDecrement = aux.indexOf("Down") != -1 ? true: false;
	           isIncrement = aux.indexOf("Up") != -1 ? true: false;
           }
           
           //Cambio:   
           buscardifini="<b style=\"";
           ini = html.indexOf(buscardifini,finhora)+buscardifini.length();
           if (ini==-1)
        	   Log.d("ERROR","ERROR en cotizacion");
           buscardifini="\">";
           ini = html.indexOf(buscardifini,ini)+buscardifini.length();
           buscardiffin="</b>";
           fin= html.indexOf(buscardiffin,ini);
           diferencia = html.substring(ini,fin);
           
           //porcentaje
           buscardifini="(";
           ini = html.indexOf(buscardifini, fin)+buscardifini.length();
           buscardiffin= ")";
           fin= html.indexOf(buscardiffin,ini);
           porcentaje = html.substring(ini,fin);
           if (isDecrement) {
        	   porcentaje = "-"+porcentaje;
           } else
        	   if (isIncrement)
        		   porcentaje = "+"+porcentaje;
           
           //volume
           buscarfin= "</td>";
           buscarini="\">";
           int inivolume = html.indexOf(buscarini, fin)+buscarini.length();
           ini= html.indexOf(buscarfin,inivolume);
           volume = html.substring(inivolume,ini).replace(",", "");
           
           // A separator is added only once salida holds a row, so the output never starts with a
           // comma.
           if (salida.compareTo("")!=0) 
				   salida = salida + ","; 
		   // Field order here differs from DownloadValores: symbol, name, value, percentage,
		   // difference, volume, time.
		   salida = salida + simbolovalor + "," + nombrevalor + "," + valor + "," + porcentaje + "," + diferencia + "," + volume + "," + hora;
           }
		}
		return salida;
	} 	
	
	/**
	 * Reads the response in 2000-character chunks until read() returns -1, decoding with the
	 * platform default charset. Returning "" on failure is what Download's length check relies on.
	 */
	private String DownloadURL(final String url){
	    try {
	        InputStream i = OpenHttpConnection(url);
	        InputStreamReader isr = new InputStreamReader(i);
	        char[] readBuffer = new char[2000];
	        int nrCaracteresLeidos=0;
	        // Cargamos los datos que necesitamos
	        String HTML="";
	        do {
	        	nrCaracteresLeidos =isr.read(readBuffer);
	        	if (nrCaracteresLeidos>0) {
	        		HTML += String.copyValueOf(readBuffer, 0, nrCaracteresLeidos);
	        		readBuffer = new char[2000];
	        	}
	        }while (nrCaracteresLeidos>0);
	        i.close();
	        return HTML;
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return "";        
	}
	
	private InputStream OpenHttpConnection(final String urlString) throws IOException {
	    try {
	        HttpGet httpget = new HttpGet(urlString);

	        BasicHttpParams httpParameters = new BasicHttpParams();
	        // Connection setup is limited to 3000 ms and each socket read to 5000 ms.
	        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
	        HttpConnectionParams.setSoTimeout(httpParameters, 5000);

	        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
	        return httpclient.execute(httpget).getEntity().getContent();
	    } catch (Exception e) {
	        throw new IOException("Errorconnecting");
	    }
	}
}
