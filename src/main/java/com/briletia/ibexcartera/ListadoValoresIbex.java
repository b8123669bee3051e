/*
 * Fetches market quotes, news, dividend calendars, fund and broker data over HTTP, and reads
 * portfolio, watchlist and dividend rows from the selected portfolio's SQLite file. It combines
 * both sources into Valor, Mercado, Dividendo and Noticia objects and into portfolio totals. Every
 * download this class makes itself goes through DownloadText, which returns an empty string
 * instead of throwing. The text is then parsed as JSON, comma-separated records,
 * semicolon-separated fields or RSS. Many fetch methods clear and refill the shared listaValores
 * and return that same list, and the list-based totals read whatever it holds at that moment, so
 * it must contain the intended holdings, with quotes and exchange rates, before those totals are
 * called.
 */
package com.briletia.ibexcartera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListadoValoresIbex {
	/**
	 * Scratch array holding the last comma-split response. Each text parser overwrites it, so it
	 * only means something inside the method that has just filled it.
	 */
	String[] resultados;
	/**
	 * Scratch copy of the last downloaded body, shared by the text parsers and overwritten on each
	 * call that uses it.
	 */
	String respuesta;
	int numcampos=6;
	String simbolosValores="";
	String urlYahoo1="http://download.finance.yahoo.com/d/quotes.csv?s=";
	String urlYahoo2="&f=n0s0l1p2c1v0t1&e=.csv";
	Context context;
	/**
	 * Shared result list. Several fetch methods clear it and return it by reference,
	 * obtenerListado appends to it, and the totals read it. With the first constructor it is the
	 * caller's own list, so those clears and adds change the caller's list too.
	 */
	List<Valor> listaValores;
	/**
	 * Reused by obtenerCotizacionMercadoYahoo and obtenerCotizacionesMercados, each of which
	 * clears it first; the list obtenerCotizacionesMercados returns is this same object.
	 */
	List<Mercado> listaMercados;
	final List<Dividendo> listaDividendos;
	/**
	 * Accumulates items from listaNoticiasValor. Nothing in this class clears it, so each call
	 * adds to what earlier calls stored.
	 */
	final List<Noticia> listaNoticias;
	/**
	 * Holds the last result of obtenerValorYahoo. When a response is not a single complete 8-field
	 * record, that method returns this field unchanged: either its previous result or this initial
	 * empty Valor.
	 */
	Valor valor = new Valor("","");
	
	/**
	 * Endpoints of the quote server. The JSON files are read by methods that strip known error
	 * texts before parsing; the others are read by the comma- or semicolon-separated parsers.
	 */
	private static final String url_json_cotizaciones_primas_riesgo = "http://quotes-feed.example/quotes/primas_riesgo.txt";
    private static final String url_json_cotizaciones_materias_primas = "http://quotes-feed.example/quotes/materias_primas.txt";
    private static final String url_indices_internacionales = "http://quotes-feed.example/quotes/cotizaciones_valores_inter/";
	
	
	final static String url_calendario_dividendos = "http://quotes-feed.example/quotes/proximos_dividendos.txt";
	String url_json_cotizacion_ibex = "http://quotes-feed.example/quotes/cotizacion_ibex.txt";
    String url_json_cotizaciones_ibex = "http://quotes-feed.example/quotes/cotizaciones_ibex.txt";
    String url_json_cotizaciones_mercadocontinuo = "http://quotes-feed.example/quotes/cotizaciones_mercadocontinuo.txt";
    String url_json_cotizaciones_valores = "http://quotes-feed.example/quotes/cotizaciones_valores/";
    
    
	final static String url_mercados_internacionales = "http://quotes-feed.example/quotes/mercados_internacionales.txt";
	final static String url_mercados_internacionales_elecon = "http://quotes-feed.example/quotes/mercados_internacionales_elecon.txt";
	
	ListadoValoresIbex(Context context, List<Valor> listaValores, String... parametros)
	{
		this.context = context;
		// Keeps the given list itself rather than a copy, so every clear or add on listaValores is
		// visible to the caller.
		this.listaValores = listaValores;
		this.listaMercados = new ArrayList<Mercado>();
		listaDividendos = new ArrayList<Dividendo>();
		listaNoticias = new ArrayList<Noticia>();
	}
	
	ListadoValoresIbex(Context context, String... parametros)
	{
		this.context = context;
		// Starts with empty lists of its own, so results stay private to this instance.
		listaValores = new ArrayList<Valor>();
		listaMercados = new ArrayList<Mercado>();
		listaDividendos = new ArrayList<Dividendo>();
		listaNoticias = new ArrayList<Noticia>();
	}
	
	/**
     * Obtener el valor del IBEX 35
     */
    Valor obtenerCotizacionIbex()
    {
    	String json = DownloadText(url_json_cotizacion_ibex);
    	// The feed can return these literal timeout messages in place of, or in front of, the
    	// JSON. Removing them lets a body that still holds JSON parse. Any other error text
    	// reaches the parser and ends in the JSONException branch.
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'connect() timed out!", "");
    	
    	// Returned as is when the body is empty or not a JSON array, so callers get an empty Valor
    	// rather than null.
    	Valor valorIbex = new Valor("","");
        JSONObject jsonObj;
		try {
			// The body is an array and only its first object is used; trim removes surrounding
			// whitespace before parsing.
			jsonObj = new JSONArray(json.trim()).getJSONObject(0);
			valorIbex = new Valor(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return valorIbex;
    }
    
    /**
     * Obtener las cotizaciones de los valores del IBEX 35
     */
    List<Valor> obtenerCotizacionesValoresIBEX()
    {
    	// Clearing first makes the returned list hold only this call's quotes. A JSONException
    	// part-way through keeps the objects already added, so a bad element truncates the list
    	// instead of emptying it.
    	listaValores.clear();
    	String json = DownloadText(url_json_cotizaciones_ibex);
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'connect() timed out!", "");
    	
		try {
			JSONArray arraycotizaciones = new JSONArray(json);
			for(int i=0;i<arraycotizaciones.length();i++)
	        {
				JSONObject valorJSON = arraycotizaciones.getJSONObject(i);
				Valor valorCotizacion = new Valor(valorJSON);
				listaValores.add(valorCotizacion);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listaValores;
    }
    
    public Mercado obtenerCotizacionMercadoYahoo(String simbolo)
    {
        // Downloads the whole international market list and returns the first record whose symbol
        // equals simbolo. It returns null when no record matches or the download fails.
        String url = url_mercados_internacionales;
        listaMercados.clear();
        
        String respuesta=DownloadText(url);
        //Quitamos comillas
        respuesta=respuesta.replace("\"", "");
        //Los saltos de linea separan registros igual que las comas
        respuesta=respuesta.replaceAll("[\\r][\\n]", ",");	
        resultados=respuesta.split(",");        
        // Records are 8 fields wide, and the test i+7 < length admits a record only when its last
        // field exists. Example: 17 fields give records at 0 and 8, and the tail starting at 16 is
        // skipped.
        for(int i=0;i+8-1<resultados.length;i+=8) //8 campos por registro
    	{
	        int index = i;

	        String ticker=resultados[index++];
	        String nombre=resultados[index++];
	        String cotizacion=resultados[index++];	         
	        String cambio=resultados[index++];
	        String porcentaje=resultados[index++];
	        String volumen=resultados[index++];
	        String hora=resultados[index++];
	        
	        //Separamos AM y PM para poder parsear la hora
	        hora=hora.replaceAll("am", " AM");
	        hora=hora.replaceAll("pm", " PM");
	        //Limpiamos caracteres de control
	        hora=hora.replaceAll("\\p{Cntrl}", "");
	        
	        SimpleDateFormat readFormat = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
		    Date date = null;
		    try 
		    {
		        // Parsing yields a time of day on the epoch date. When the global preference is
		        // off, Prefs.DESFASE_HORARIO hours are added and the result is formatted back;
		        // with an offset of 6, 4:05 PM becomes 10:05 PM. If parsing fails, the cleaned
		        // text is kept as the time.
		        date = readFormat.parse(hora);
		        Calendar c = Calendar.getInstance();
		        c.setTime(date);
		    	if(!Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO);
		        // Only the time of day is formatted back, so a shift past midnight wraps: 8:00 PM
		        // plus 6 hours gives 2:00 AM.
		        hora = readFormat.format(c.getTime());
		    } 
		    catch ( ParseException e )
		    {
		        e.printStackTrace();
		    }
	        
	        //Extraemos el caracter retorno de carro
	        hora=hora.replaceAll("[\\r\\n]","");	
	        
	        String currency=resultados[index++];
	        
	        Mercado mercado = new Mercado(ticker,nombre,cotizacion,cambio,porcentaje,hora);
	        // The feed tag separates these records from those built from the JSON market list,
	        // which get elecon.
	        mercado.feed="yahoo";
	        listaMercados.add(mercado);
    	}
        
        // Linear search; when symbols repeat, the first record wins.
        for(int i=0;i<listaMercados.size();i++)
		{
			Mercado m = listaMercados.get(i);
			if(m.getSimbolo().equals(simbolo))
			{
				return m;
			}
		}
        return null;
    }
    
    
    public List<Mercado> obtenerCotizacionesMercados()
    {
        listaMercados.clear();
        
        String respuesta=DownloadText(url_mercados_internacionales);
        //Quitamos comillas
        respuesta=respuesta.replace(",\"\"", ",\" \"");
        respuesta=respuesta.replace("\"", "");
        //Los saltos de linea separan registros igual que las comas
        respuesta=respuesta.replaceAll("[\\r][\\n]", ",");	
        resultados=respuesta.split(",");        
        // Only the first seven fields of each record are read, so the test i+6 < length accepts a
        // final record whose eighth field is missing, while the stride stays 8. Example: 15 fields
        // give records at 0 and 8.
        for(int i=0;i+8-2<resultados.length;i+=8) //8 campos por registro, el ultimo puede faltar
    	{
            int index = i;

            String ticker=resultados[index++];
            String nombre=resultados[index++];
            String cotizacion=resultados[index++];	         
            String cambio=resultados[index++];
            String porcentaje=resultados[index++];
            String volumen=resultados[index++];
            String hora=resultados[index++];
            
            //Separamos AM y PM para poder parsear la hora
            hora=hora.replaceAll("am", " AM");
            hora=hora.replaceAll("pm", " PM");
            //Limpiamos caracteres de control
            hora=hora.replaceAll("\\p{Cntrl}", "");
            
            SimpleDateFormat readFormat = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
		    Date date = null;
		    try 
		    {
		        date = readFormat.parse(hora);
		        Calendar c = Calendar.getInstance();
		        c.setTime(date);
		    	if(!Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO);
		        hora = readFormat.format(c.getTime());
		    } 
		    catch ( ParseException e )
		    {
		        e.printStackTrace();
		    }
            
            //Extraemos el caracter retorno de carro
            hora=hora.replaceAll("[\\r\\n]","");	

            Mercado valorIbex = new Mercado(ticker,nombre,cotizacion,cambio,porcentaje,hora);
            valorIbex.feed="yahoo";
            listaMercados.add(valorIbex);
    	}

        return listaMercados;
    }
    
    List<Mercado> obtenerCotizacionesMercadosElecon()
    {
    	// Builds into a fresh local list and leaves listaMercados untouched. Each object is tagged
    	// elecon, and a bad element stops the loop but keeps the objects added before it.
    	List<Mercado> listaMercados2 = new ArrayList<Mercado>();
    	String json = DownloadText(url_mercados_internacionales_elecon);
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'connect() timed out!", "");
    	
		try {
			JSONArray arraycotizaciones = new JSONArray(json);
			for(int i=0;i<arraycotizaciones.length();i++)
	        {
				JSONObject valorJSON = arraycotizaciones.getJSONObject(i);
				Mercado mercado= new Mercado(valorJSON);
				mercado.feed="elecon";
				listaMercados2.add(mercado);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listaMercados2;
    }
    
    public Mercado obtenerMercado(String simbolo,String nombrevalor)
    {
        Mercado mercado=null;
        // Fetches one symbol's text file from the international index directory, escaping spaces
        // as %20 so the URL stays valid. The result is null unless the response splits into
        // exactly 8 fields.
        String url = url_indices_internacionales+simbolo+".txt";
        url = url.replace(" ", "%20");
        Log.d("URL",url);
        respuesta=DownloadText(url);
        respuesta=respuesta.replace(",\"\"", ",\" \"");
        //Quitamos comillas
        respuesta=respuesta.replace("\"", "");
        //Los saltos de linea separan registros igual que las comas
        respuesta=respuesta.replaceAll("[\\r][\\n]", ",");	
        resultados=respuesta.split(",");
        
        // Exactly 8 fields means one complete record. A partial answer, an error page or an empty
        // body leaves mercado null.
        if(resultados.length==8)//Solo si nos devuelve la cotizacion completa
        {
        	int index =0;
        	
        	String ticker="";
            // Price, change and percentage are taken at fixed offsets from the start, before index
            // is advanced past the ticker.
            String cotizacion=resultados[index+2];
            String cambio=resultados[index+3];
            String porcentaje=resultados[index+4];
            
            ticker=resultados[index++];
            ticker=ticker.replaceAll("[\\r\\n]", "");//Limpiamos los saltos de linea
            
            String hora=resultados[index+6];
            if(!simbolo.contains("^DJI") || !simbolo.contains("^NDX") || !simbolo.contains("^GSPC") || !simbolo.contains("^IXIC"))
            {
	            //Separamos AM y PM para poder parsear la hora
		        hora=hora.replaceAll("am", " AM");
		        hora=hora.replaceAll("pm", " PM");
		        //Limpiamos caracteres de control
		        hora=hora.replaceAll("\\p{Cntrl}", "");
		        
		        SimpleDateFormat readFormat = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
			    Date date = null;
			    try 
			    {
			        date = readFormat.parse(hora);
			        Calendar c = Calendar.getInstance();
			        c.setTime(date);
			    	if(!Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO);
			        hora = readFormat.format(c.getTime());
			    } 
			    catch ( ParseException e )
				{
			        e.printStackTrace();
				}
            }
            
            hora=hora.replaceAll("[\\r\\n]", "");			            

            // This record is built with a volume of 0, and the requested symbol fills the name
            // slot of the Mercado.
            String volumen="0";
            String currency="0";
            
            mercado = new Mercado(ticker,simbolo,cotizacion,cambio,porcentaje,hora,volumen);
            mercado.feed="yahoo";
        }
        return mercado;
    }
    
    Mercado obtenerMercadoElecon(String simbolo)
    {
        Mercado mercado=new Mercado();
        
    	// The file name comes from Tickers.getSimboloEco. On a JSON error the default-constructed
    	// Mercado is returned, not null.
    	String json = DownloadText(url_json_cotizaciones_valores+Tickers.getSimboloEco(simbolo)+".txt");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'connect() timed out!", "");
		
        JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			mercado = new Mercado(jsonObj);
			mercado.feed="elecon";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        return mercado;
    }
    
    /**
     * Obtener cotizaciones del mercado continuo
     */
    List<Valor> obtenerCotizacionesValoresMercadoContinuo()
    {
    	listaValores.clear();
    	// Same flow as the IBEX list, but two further literal error messages are removed before
    	// parsing.
    	String json = DownloadText(url_json_cotizaciones_mercadocontinuo);
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'connect() timed out!'", "");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 1 out of 1 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'couldn't connect to host'", "");

		try {
			JSONArray arraycotizaciones = new JSONArray(json);
			for(int i=0;i<arraycotizaciones.length();i++)
	        {
				JSONObject valorJSON = arraycotizaciones.getJSONObject(i);
				Valor valorCotizacion = new Valor(valorJSON);
				listaValores.add(valorCotizacion);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listaValores;
    }
	
	/**
     * Obtener la cotizacion de un valor
     */
    Valor obtenerValor(String simbolo)
    {
    	Valor valor = new Valor();
    	try
    	{
    		String simbolo_eco = Tickers.getSimboloEco(simbolo);
    		// Falls back to the raw symbol when Tickers.getSimboloEco returns an empty string, so
    		// a symbol without a mapping still gets a request. A parse failure returns the default
    		// Valor.
    		if(simbolo_eco.equals(""))simbolo_eco = simbolo;
	    	String json = DownloadText(url_json_cotizaciones_valores+simbolo_eco+".txt");
	    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
	    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
	    	json = json.replace("Un error ha ocurrido : 'connect() timed out!", "");
	    	
	        JSONObject jsonObj;
			jsonObj = new JSONObject(json);
			valor = new Valor(jsonObj);
    	}
    	catch(JSONException e)
    	{
    		e.printStackTrace();
    	}
		
	    return valor;
    }
    
    /**
     * Obtener cotizaciones de un Listado de valores
     */
    List<Valor> obtenerListado(String simbolos)
    {
    	ArrayList<Valor> valorescartera = new ArrayList<Valor>();
	        JSONObject jsonObj;
	        // One file is fetched per comma-separated symbol, so the cost is one HTTP request
	        // each. split drops trailing empty entries, so A,B, makes two requests, while an empty
	        // string still yields one empty entry and one request.
	        String[] simbolosvalores = simbolos.split(",");
	        for(int i=0;i<simbolosvalores.length;i++)
	        {
	        // A JSONException skips only this symbol; the others are still read.
	        try
	        {
	        	String simbolo_eco = Tickers.getSimboloEco(simbolosvalores[i]);
		    	String json = DownloadText(url_json_cotizaciones_valores+simbolo_eco+".txt");
		    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
		    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
		    	json = json.replace("Un error ha ocurrido : 'connect() timed out!", "");
				jsonObj = new JSONObject(json);
				Valor valorjson = new Valor(jsonObj);
				
				// Keeps an object only when its simboloEco equals the requested code, which drops
				// error bodies and files that parsed but describe another security.
				if(valorjson.simboloEco.compareTo(simbolo_eco)==0)valorescartera.add(valorjson);
	        }
	        catch (JSONException e)
	        {
	        	e.printStackTrace();
	        }
	        }
		
    	// The results are also appended to the shared listaValores without clearing it, while the
    	// returned list holds only this call's results.
    	for(int i=0;i<valorescartera.size();i++)
    	{
    		this.listaValores.add(valorescartera.get(i));
    	}
    	
        return valorescartera;
    }
	
	/**
     * Obtener todas las noticias disponibles de una accion
     */
	List<Noticia> listaNoticiasValor(String simbolo) 
	{
		// Reads a Yahoo Finance RSS feed for the symbol using plain string searches instead of an
		// XML parser, adding one Noticia per complete item. If any title contains " RSS ", the
		// feed is treated as not Spanish and the second URL is read too. Items from both passes
		// end up in listaNoticias.
		simbolosValores=simbolo;
		String url1 = "http://feeds.finance.yahoo.com/rss/2.0/headline?s="+simbolo+"&region=ES&lang=es-ES";
		String url2 = "http://finance.yahoo.com/rss/headline?s="+simbolo+"&region=ES&lang=es-ES";
		
		respuesta=DownloadText(url1);
		
		int i = 0;
		
		boolean espanol = true;
		
		while(respuesta.indexOf("<item>", i)!=-1)
        {
			// Adding 6 skips the "<item>" tag. The loop stops at the first item without a closing
			// tag, because the text after it cannot hold a complete one.
			int posicion = respuesta.indexOf("<item>", i)+6;
			int posicion2 = respuesta.indexOf("</item>", posicion);
        	if(posicion2!=-1)
        	{
        		String trozoitem = respuesta.substring(posicion, posicion2);
        		
        		// The added constants are tag lengths: 7 for <title>, 6 for <link>, 13 for
        		// <description> and 9 for <pubDate>. Each search starts past the previous closing
        		// tag (8, 7 and 14 characters), so the fields are expected in the order title,
        		// link, description, pubDate.
        		int p1t = trozoitem.indexOf("<title>",0)+7;
        		int p2t = trozoitem.indexOf("</title>", p1t);
        		String titulo = "";
        		if(p1t!=-1 && p2t!=-1)
        		{
        			titulo= trozoitem.substring(p1t, p2t);
        			titulo = parseSpecialChars(titulo);
        		}
        		
        		int p1l = trozoitem.indexOf("<link>",p2t+8)+6;
        		int p2l = trozoitem.indexOf("</link>", p1l+1);
        		String link = "";
        		if(p1l!=-1 && p2l!=-1)
        		{
        			link= trozoitem.substring(p1l, p2l);
        			link = parseSpecialChars(link);
        		}
        		
        		int p1d = trozoitem.indexOf("<description>",p2l+7)+13;
        		int p2d = trozoitem.indexOf("</description>", p1d+1);
        		String descripcion = "";
        		if(p1d!=-1 && p2d!=-1)
        		{
        			descripcion= trozoitem.substring(p1d, p2d);
        			descripcion = parseSpecialChars(descripcion);
        		}
        		
        		int p1p = trozoitem.indexOf("<pubDate>",p2d+14)+9;
        		int p2p = trozoitem.indexOf("</pubDate>", p1p+1);
        		String pubDate = "";
        		if(p1p!=-1 && p2p!=-1)
        		{
        			pubDate= trozoitem.substring(p1p, p2p);
        		}  
        		
        		// A title containing " RSS " is not stored; it only switches on the second pass.
        		if(titulo.indexOf(" RSS ")==-1)
        		{
        			Noticia n = new Noticia(simbolo,titulo,link,descripcion,pubDate);
        			listaNoticias.add(n);
        		}
        		else
        		{
        			espanol=false;
        		}
        	}
        	else
        	{
        		//Item sin cerrar, no hay mas noticias completas
        		break;
        	}
    		  
        	// posicion2 points at the start of "</item>", so adding 7 resumes the search just past
        	// the closing tag.
        	i = posicion2+7;
        }
		
		if(espanol==false)
		{
			// The second pass repeats the same parsing on the other URL and logs each field. Here
			// a title with " RSS " is skipped without any further effect.
			respuesta=DownloadText(url2);
			
			i = 0;
			
			while(respuesta.indexOf("<item>", i)!=-1)
	        {
				int posicion = respuesta.indexOf("<item>", i)+6;
				int posicion2 = respuesta.indexOf("</item>", posicion);
	        	if(posicion2!=-1)
	        	{
	        		String trozoitem = respuesta.substring(posicion, posicion2);
	        		
	        		int p1t = trozoitem.indexOf("<title>",0)+7;
	        		int p2t = trozoitem.indexOf("</title>", p1t);
	        		String titulo = "";
	        		if(p1t!=-1 && p2t!=-1)
	        		{
	        			titulo= trozoitem.substring(p1t, p2t);
	        			titulo = parseSpecialChars(titulo);
	        		}
	        		
	        		int p1l = trozoitem.indexOf("<link>",p2t+8)+6;
	        		int p2l = trozoitem.indexOf("</link>", p1l+1);
	        		String link = "";
	        		if(p1l!=-1 && p2l!=-1)
	        		{
	        			link= trozoitem.substring(p1l, p2l);
	        			link = parseSpecialChars(link);
	        			Log.d("LINK",link);	
	        		}
	        		
	        		int p1d = trozoitem.indexOf("<description>",p2l+7)+13;
	        		int p2d = trozoitem.indexOf("</description>", p1d+1);
	        		String descripcion = "";
	        		if(p1d!=-1 && p2d!=-1)
	        		{
	        			descripcion= trozoitem.substring(p1d, p2d);
	        			descripcion = parseSpecialChars(descripcion);
	        			Log.d("DESCRIPTION", descripcion);	
	        		}
	        		
	        		int p1p = trozoitem.indexOf("<pubDate>",p2d+14)+9;
	        		int p2p = trozoitem.indexOf("</pubDate>", p1p+1);
	        		String pubDate = "";
	        		if(p1p!=-1 && p2p!=-1)
	        		{
	        			pubDate= trozoitem.substring(p1p, p2p);
	        			Log.d("PUBDATE", pubDate);	
	        		}  
	        		
	        		if(titulo.indexOf(" RSS ")==-1)
	        		{
	        			Noticia n = new Noticia(simbolo,titulo,link,descripcion,pubDate);
	        			listaNoticias.add(n);
	        		}
	        	}
	        	else
	        	{
	        		//Item sin cerrar, no hay mas noticias completas
	        		break;
	        	}
	        	i = posicion2+7;
	        }
		}
		
		
		return listaNoticias;
	}
	
	/**
	 * Parsea los caracteres especiales XML/HTML que aparecen en las noticias
	 */
	String parseSpecialChars(String text)
	{
		// Decodes only the five predefined XML entities. Numeric references and any other named
		// entity stay as they are.
		text = text.replace("&amp;","&");
		text = text.replace("&lt;","<");
		text = text.replace("&gt;",">");
		text = text.replace("&quot;","\"");
		text = text.replace("&apos;","'");
		return text;
	}
	
	
	/**
     * Leer el listado de las acciones y cantidades de la cartera
     */
	List<Valor> leerValoresCartera()
	{
		List<Valor> listacartera= new ArrayList<Valor>();
		// Opens the file of the currently selected portfolio on each call and closes it before
		// returning. When getReadableDatabase yields null, the list comes back empty.
		ValoresDBAdapter valores =  new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context),null);
		SQLiteDatabase db=valores.getReadableDatabase();
		
		if(db!= null)
		{
			// Actualizar los cambios de simbolo de los valores
            ContentValues values_ind_acciones = new ContentValues();
            
            // Before reading, rows still under a former symbol are rewritten to the current one,
            // so quotes, grouping and dividends use the new code.
            values_ind_acciones.put("simbolo", "ADV.MC");
            // Applied to Cartera, Seguidos and Dividendos, so holdings, followed values and
            // dividends stay joined on the same code. Each update matches no rows once applied, so
            // repeating it on every read changes nothing further.
            db.update("Cartera",values_ind_acciones,"simbolo ='UPL.MC'",null); 
            db.update("Seguidos",values_ind_acciones,"simbolo ='UPL.MC'",null);
            db.update("Dividendos",values_ind_acciones,"simbolo ='UPL.MC'",null);
            //
            ContentValues values_ind_acciones1 = new ContentValues();
            values_ind_acciones1.put("simbolo", "SCYR.MC");
            db.update("Cartera",values_ind_acciones1,"simbolo ='SYV.MC'",null); 
            db.update("Seguidos",values_ind_acciones1,"simbolo ='SYV.MC'",null);
            db.update("Dividendos",values_ind_acciones1,"simbolo ='SYV.MC'",null);
            //
            ContentValues values_ind_acciones2 = new ContentValues();
            values_ind_acciones2.put("simbolo", "A3M.MC");
            db.update("Cartera",values_ind_acciones2,"simbolo ='A3TV.MC'",null); 
            db.update("Seguidos",values_ind_acciones2,"simbolo ='A3TV.MC'",null);
            db.update("Dividendos",values_ind_acciones2,"simbolo ='A3TV.MC'",null);
            //
            ContentValues values_ind_acciones3 = new ContentValues();
            values_ind_acciones3.put("simbolo", "ABB.MC");
            db.update("Cartera",values_ind_acciones3,"simbolo ='ABTBF'",null); 
            db.update("Seguidos",values_ind_acciones3,"simbolo ='ABTBF'",null);
            db.update("Dividendos",values_ind_acciones3,"simbolo ='ABTBF'",null);
            //
            ContentValues values_ind_acciones4 = new ContentValues();
            values_ind_acciones4.put("simbolo", "AIR.MC");
            db.update("Cartera",values_ind_acciones4,"simbolo ='EAD.MC'",null); 
            db.update("Seguidos",values_ind_acciones4,"simbolo ='EAD.MC'",null);
            db.update("Dividendos",values_ind_acciones4,"simbolo ='EAD.MC'",null);
            //
            ContentValues values_ind_acciones5 = new ContentValues();
            values_ind_acciones5.put("simbolo", "NTGY.MC");
            db.update("Cartera",values_ind_acciones5,"simbolo ='GAS.MC'",null); 
            db.update("Seguidos",values_ind_acciones5,"simbolo ='GAS.MC'",null);
            db.update("Dividendos",values_ind_acciones5,"simbolo ='GAS.MC'",null);
            
    		// Rows come back ordered by name, one Valor per purchase. A symbol bought several
    		// times appears several times until agruparValores merges it.
    		Cursor cursor =  db.rawQuery(" SELECT simbolo,nombre,preciocompra,titulos,mc FROM Cartera ORDER by NOMBRE", null);
			if(cursor.moveToFirst())
			{
				do
				{
					String symbol = cursor.getString(0);
					String name = cursor.getString(1);
					Double buy = cursor.getDouble(2);
					Integer shares = cursor.getInt(3);
					// mc selects the quote source later: 1 for the per-symbol JSON files read by
					// obtenerListado, 0 for the comma-separated listing read by
					// obtenerListadoYahoo.
					int mc = cursor.getInt(4);
					Valor v = new Valor(name,symbol,buy,shares);
					v.mc=mc;
					listacartera.add(v);
				}while(cursor.moveToNext());
			}
		db.close();
		}
				
		return listacartera;
	}
	
	
	/**
     * Suma de las compras de un valor ordenados por nombre
     */
	double totalComprasValor(String simbolo)
	{
		ValoresDBAdapter valores =  new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context.getApplicationContext()),null);
		SQLiteDatabase db=valores.getReadableDatabase();
		double total=0;
		// Sums price times quantity over every purchase row of one symbol in SQL. An aggregate
		// without GROUP BY returns exactly one row, so moveToFirst succeeds even when the symbol
		// has no purchases.
		String sql = " SELECT sum(preciocompra*titulos) FROM Cartera WHERE simbolo=? ORDER by NOMBRE";
		if(db!= null)
		{
			Cursor cursor =  db.rawQuery(sql, new String[]{String.valueOf(simbolo)});		
			if(cursor.moveToFirst())
			{
				 total = cursor.getDouble(0);
			}
			db.close();
		}
		return total;
	}
	
	/**
     * Suma total de las compras de la DB solo valores mercado continuo
     */
	double totalComprasDB()
	{
		ValoresDBAdapter valores =  new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context.getApplicationContext()),null);
		SQLiteDatabase db=valores.getReadableDatabase();
		double total=0;
		if(db!= null)
		{
			// Only rows with mc='1' are summed, so holdings quoted from the comma-separated
			// listing do not count. This total is the denominator of totalRPD.
			Cursor cursor =  db.rawQuery(" SELECT sum(preciocompra*titulos) FROM Cartera where mc='1'", null);			
			if(cursor.moveToFirst())
			{
				 total = cursor.getDouble(0);
			}
			db.close();
		}
		return total;
	}
	
	/**
     * Suma de las compras de la lista de valores en la moneda del usuario
     */
	double totalCompras()
	{
		double total = 0;
		double tipocambio = 0;
		// Works on listaValores rather than the database, converting each purchase into the user's
		// currency with the rate stored on the Valor. Example: 10 shares bought at 5.125 with a
		// rate of 1 give 51.25. The sum is rounded half-up to 2 decimals.
		for(int i=0;i<listaValores.size();i++)
		{
			// Convertir a la moneda del usuario
			tipocambio = listaValores.get(i).getTipoCambioMonedaUsuario();
			total += listaValores.get(i).getTitulos()*tipocambio*listaValores.get(i).getPreciocompra();
		}
		return new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	
	/**
     * Suma de los dividendos por valor
     */
	double totalDividendosValor(String simbolo)
	{
		ValoresDBAdapter valores =  new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context.getApplicationContext()),null);
		SQLiteDatabase db=valores.getReadableDatabase();
		double total=0;
		// Sums dividend per share times quantity for one symbol in SQL, with the same single-row
		// aggregate behaviour as totalComprasValor.
		String sql = " SELECT sum(dividendo*titulos) FROM Dividendos WHERE simbolo=? ORDER by NOMBRE";
		if(db!= null)
		{
			Cursor cursor =  db.rawQuery(sql, new String[]{String.valueOf(simbolo)});	
			if(cursor.moveToFirst())
			{
				 total = cursor.getDouble(0);
			}
			db.close();
		}
		return total;
	}

	/**
     * Suma total de dividendos
     */
	double totalDividendos()
	{
		ValoresDBAdapter valores =  new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context.getApplicationContext()),null);
		SQLiteDatabase db=valores.getReadableDatabase();
		double total=0;
		if(db!= null)
		{
			// Portfolio-wide dividend sum over every row of the Dividendos table, mc included; it
			// is the numerator of totalRPD.
			Cursor cursor =  db.rawQuery(" SELECT sum(dividendo*titulos) FROM Dividendos", null);		
			if(cursor.moveToFirst())
			{
				 total = cursor.getDouble(0);
			}
			db.close();
		}
		return total;
	}
	
	
	double totalRentabilidad()
	{
		double total = 0;
		// Market value of listaValores in the user's currency minus totalCompras, rounded half-up
		// to cents. Example: 10 shares quoted at 6, bought at 5, with a rate of 1 give 60 - 50 =
		// 10.00.
		double compras = totalCompras();
		double mercado = 0;
		double tipocambio = 0;
		for(int i=0;i<listaValores.size();i++)
		{
			mercado = listaValores.get(i).getCotizacionD();
			tipocambio = listaValores.get(i).getTipoCambioMonedaUsuario();
			total += mercado * listaValores.get(i).getTitulos()*tipocambio;
		}
		
		return new BigDecimal(total-compras).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
     * Obtener rentabilidad por dividendos, puede usarse solo a nivel de cartera, no por valor
     */
	double totalRPD()
	{
		// Dividend yield as a percentage: all dividends over the purchase total of mc=1 holdings,
		// divided to 4 decimals, multiplied by 100, then rounded to 1 decimal. Example: 30 over
		// 1200 is 0.0250, giving 2.5.
		BigDecimal dividendos = new BigDecimal(totalDividendos());
		double comprasDB = totalComprasDB();
		BigDecimal compras = new BigDecimal(comprasDB);
		
		// Without a positive purchase total the method returns 0; dividing by a zero BigDecimal
		// would throw ArithmeticException.
		if(comprasDB>0)
		{
			BigDecimal rentabilidad = new BigDecimal(0);
			return rentabilidad.add(dividendos).divide(compras, 4, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		else
		{
			return 0;
		}
	}
	
	
	double totalRentabilidadP()
	{
		double total = 0;
		double compras = totalCompras();
		double mercado = 0;
		double tipocambio = 0;
		// Percentage return on cost, guarded against a zero cost like totalRPD. Example: market
		// value 60 and cost 50 give (60 - 50) / 50 = 0.2000, which times 100 is 20.0.
		if(compras>0)
		{
			for(int i=0;i<listaValores.size();i++)
			{
				mercado = listaValores.get(i).getCotizacionD();
				tipocambio = listaValores.get(i).getTipoCambioMonedaUsuario();
				total += mercado * listaValores.get(i).getTitulos()*tipocambio;
			}
			
			BigDecimal rentabilidad_porc = new BigDecimal(total-compras).divide(new BigDecimal(compras), 4, BigDecimal.ROUND_HALF_UP).setScale(4, BigDecimal.ROUND_HALF_UP);
			return rentabilidad_porc.multiply(new BigDecimal(100)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		else return 0;
	}
	
	double valorMercadoCartera()
	{
		double totalCartera = 0;
		double mercado = 0;
		int titulos = 0;
		double tipocambio = 0;
		// Sums price times quantity times rate over listaValores. Unlike the other totals, this
		// result is not rounded.
		for(int i=0;i<listaValores.size();i++)
		{
			mercado = listaValores.get(i).getCotizacionD();
			titulos = listaValores.get(i).getTitulos();
			tipocambio = listaValores.get(i).getTipoCambioMonedaUsuario();
			totalCartera +=  mercado * titulos*tipocambio;
		}
		return totalCartera;
	}
	
	double varTotalCartera()
	{
		double totalCartera = 0;
		double cambio = 0;
		double tipocambio = 0;
		// Sums each holding's change field times quantity, converted to the user's currency. The
		// BigDecimal exists only to log the exact value; the sum is not rounded.
		for(int i=0;i<listaValores.size();i++)
		{
			cambio = listaValores.get(i).getCambioD();
			tipocambio = listaValores.get(i).getTipoCambioMonedaUsuario();
			double actualizado = cambio * listaValores.get(i).getTitulos()*tipocambio;
			BigDecimal bd_actualizado = new BigDecimal(actualizado);
			totalCartera +=  bd_actualizado.doubleValue();
			Log.d("calc valor cartera"," "+bd_actualizado.toString());
		}

		return totalCartera;
	}
	
	/**
     * Leer las compras de un valor de la cartera en la DB
     */
	List<Valor> leerValorCartera(String simbolo)
	{
		List<Valor> listacartera= new ArrayList<Valor>();
		ValoresDBAdapter valores =  new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context.getApplicationContext()),null);
		SQLiteDatabase db=valores.getReadableDatabase();
		
		if(db!= null)
		{
			// Same row mapping as leerValoresCartera, limited to one symbol through a bound
			// parameter.
			Cursor cursor =  db.rawQuery(" SELECT simbolo,nombre,preciocompra,titulos,mc FROM Cartera Where simbolo=? ORDER by NOMBRE", new String[]{String.valueOf(simbolo)});
			if(cursor.moveToFirst())
			{
				do
				{
					String symbol = cursor.getString(0);
					String name = cursor.getString(1);
					Double buy = cursor.getDouble(2);
					Integer shares = cursor.getInt(3);
					int mc = cursor.getInt(4);
					Valor v = new Valor(name,symbol,buy,shares);
					v.mc=mc;
					listacartera.add(v);
				}while(cursor.moveToNext());
			}
		db.close();
		}		
		return listacartera;
	
	}
	
	List<Valor> leerCarteraAgrupada()
	{
		// Reads every purchase from the database and merges them per symbol. No quotes are
		// involved.
		return agruparValores(leerValoresCartera());
	}
	
	/**
	 * Agrupa por símbolo
	 */
	List<Valor> agruparValores(List<Valor> lista)
	{
		boolean encontrado;
		// Merges entries with the same symbol into the first one seen, giving it the summed
		// quantity and the quantity-weighted average purchase price rounded to 2 decimals.
		// Example: 10 at 5.00 then 30 at 7.00 give (50 + 210) / 40 = 6.50 for 40 shares.
		List<Valor> listaAux = new ArrayList<Valor>();
		for(int i=0;i<lista.size();i++)
		{
			encontrado=false;
			Valor valorI = lista.get(i);
			
			// listaAux never holds two entries with the same symbol, so at most one j matches. The
			// kept objects belong to the input list, so those elements are changed in place.
			for(int j=0;j<listaAux.size();j++)
			{
				Valor valorJ = listaAux.get(j);
				if(valorI.getSimbolo().equals(valorJ.getSimbolo()))
				{
					
					// If both quantities are 0, the division gives NaN and the BigDecimal
					// constructor throws NumberFormatException.
					BigDecimal bdA = new BigDecimal((valorI.getTitulos()*valorI.preciocompra+valorJ.getTitulos()*valorJ.preciocompra)/(valorI.getTitulos()+valorJ.getTitulos()));
					
					listaAux.get(j).preciocompra = bdA.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					listaAux.get(j).titulos = valorI.getTitulos() + valorJ.getTitulos();
					encontrado=true;
				}

			}
			if(encontrado==false)
			{
				listaAux.add(valorI);
			}
		}
		return listaAux;
	}
	
	List<Dividendo> agruparDividendos(List<Dividendo> lista)
	{
		boolean encontrado;
		// Same merge for dividend rows: the per-share dividend becomes the quantity-weighted
		// average and the quantities are added. Example: 100 at 0.20 and 100 at 0.30 give 0.25 for
		// 200 shares.
		List<Dividendo> listaAux = new ArrayList<Dividendo>();
		for(int i=0;i<lista.size();i++)
		{
			encontrado=false;
			Dividendo valorI = lista.get(i);
			
			for(int j=0;j<listaAux.size();j++)
			{
				Dividendo valorJ = listaAux.get(j);
				if(valorI.getSimbolo().equals(valorJ.getSimbolo()))
				{
					
					BigDecimal bdA = new BigDecimal((valorI.getTitulos()*valorI.dividendo+valorJ.getTitulos()*valorJ.dividendo)/(valorI.getTitulos()+valorJ.getTitulos()));
					
					listaAux.get(j).dividendo = bdA.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					listaAux.get(j).titulos = valorI.getTitulos() + valorJ.getTitulos();
					encontrado=true;
				}

			}
			if(encontrado==false)
			{
				listaAux.add(valorI);
			}
		}
		return listaAux;
	}
	
	List<Dividendo> leerDividendos()
	{
		List<Dividendo> listadividendos= new ArrayList<Dividendo>();
		ValoresDBAdapter valores =  new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context.getApplicationContext()),null);
		SQLiteDatabase db=valores.getReadableDatabase();
		
		if(db!= null)
		{
			// Cargamos los dividendos de la db
    		Cursor cursor =  db.rawQuery(" SELECT simbolo,nombre,dividendo,titulos,mc FROM Dividendos ORDER by NOMBRE", null);
			if(cursor.moveToFirst())
			{
				do
				{
					String symbol = cursor.getString(0);
					String name = cursor.getString(1);
					Double dividendo = cursor.getDouble(2);
					Integer shares = cursor.getInt(3);
					int mc = cursor.getInt(4);
					Dividendo v = new Dividendo(name,symbol,dividendo,shares);
					v.mc=mc;
					listadividendos.add(v);
				}while(cursor.moveToNext());
			}
		db.close();
		}
		return listadividendos;
	}
	
	List<Dividendo> leerDividendosAgrupados()
	{
		// Reads every dividend row and merges them per symbol with agruparDividendos.
		return agruparDividendos(leerDividendos());
	}
	
	/**
     * De un valor
     */
	List<Dividendo> leerDividendosValor(String simbolo)
	{
		List<Dividendo> listadividendos= new ArrayList<Dividendo>();
		ValoresDBAdapter valores =  new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context.getApplicationContext()),null);
		SQLiteDatabase db=valores.getReadableDatabase();
		
		if(db!= null)
		{
			// Cargamos los dividendos de la db
    		Cursor cursor =  db.rawQuery(" SELECT simbolo,nombre,dividendo,titulos,mc FROM Dividendos WHERE simbolo=? ORDER by NOMBRE", new String[]{String.valueOf(simbolo)});
			if(cursor.moveToFirst())
			{
				do
				{
					String symbol = cursor.getString(0);
					String name = cursor.getString(1);
					Double dividendo = cursor.getDouble(2);
					Integer shares = cursor.getInt(3);
					int mc = cursor.getInt(4);
					Dividendo v = new Dividendo(name,symbol,dividendo,shares);
					v.mc=mc;
					listadividendos.add(v);
				}while(cursor.moveToNext());
			}
		db.close();
		}
		return listadividendos;
	}
	
	
	List<Valor> obtenerCotizacionesCarteraAgrupada()
	{
		Log.d("tiempos","iniciando obtener cotizaciones cartera");
		// Fetches quotes for every holding, merges purchases per symbol, then sets each merged
		// holding's rate into the user's currency.
		List<Valor> cotizaciones = obtenerCotizacionesCartera();
		Log.d("tiempos","terminado obtener cotizaciones");
		Log.d("tiempos","iniciando agrupar valores");
		List<Valor> cotizaciones_agrupadas = agruparValores(cotizaciones);
		Log.d("tiempos","terminado agrupar valores");
		
		Log.d("tiempos","iniciando obtener cambios de moneda");

		//Obtener tipo de cambio para cada valor
        List<CurrencyConverter> conversores_aux = new ArrayList<CurrencyConverter>();
        // tc_calculados and conversores_aux are parallel lists: the pair key at index k belongs to
        // the converter at index k. A key is the holding's currency followed by
        // Prefs.userCurrency, e.g. USD and EUR give USDEUR, so each working pair is requested once
        // per call.
        List<String> tc_calculados = new ArrayList<String>();
    	for(int i=0; i<cotizaciones_agrupadas.size(); i++)
    	{
    		Valor v = cotizaciones_agrupadas.get(i);
    		
    		boolean encontrado_tc = false;
    		
    		for(int k=0; k<tc_calculados.size(); k++)
    		{
    			String par_conversor = tc_calculados.get(k);
    			// The inner loop does not stop on a match, but keys are only added when absent, so
    			// at most one applies.
    			if(par_conversor.equals(v.getCurrency()+Prefs.userCurrency))
    			{
    				cotizaciones_agrupadas.get(i).setTipoCambioMonedaUsuario(conversores_aux.get(k).quote.price);
    				encontrado_tc = true;
    			}
    		}
    		
    		if(encontrado_tc==false)
    		{
    			String par_conversor = v.getCurrency()+Prefs.userCurrency;

					Log.d("DEBUG","Conexion cambio moneda");
           	    	CurrencyConverter cc = new CurrencyConverter(v.getCurrency(),Prefs.userCurrency);
           	    	// A converter is cached only when its quote is not null. A failing pair is
           	    	// therefore requested again for every later holding in that currency, and
           	    	// those holdings get no rate from this call.
           	    	if(cc.quote!=null)
           	    	{
           	    		conversores_aux.add(cc);
        				tc_calculados.add(par_conversor);
        				cotizaciones_agrupadas.get(i).setTipoCambioMonedaUsuario(cc.quote.price);
           	    	}
        	    
    		}
    	}
    	Log.d("tiempos","terminado");
		
		return cotizaciones_agrupadas;
	}
	
	
	/**
     * Obtener cotizaciones de la cartera
     */
	List<Valor> obtenerCotizacionesCartera()
	{
		Log.d("obtenerCotizacionesCart","obtenerCotizacionesCartera");
		Valor valor;
		List<Valor> cotizaciones= new ArrayList<Valor>();
		List<Valor> listacartera= new ArrayList<Valor>();
		// Holdings come from the database one row per purchase; these same objects receive the
		// quote fields and are returned.
		listacartera = leerValoresCartera();

		String simbolos="";
		for(int i=0;i<listacartera.size();i++)
		{
			valor = new Valor("","");
			valor = listacartera.get(i);
			//Obtenemos cotizaciones de Elecon
			if(valor.mc==1)simbolos += valor.getSimbolo()+",";
		}

		Log.d("tiempos","iniciando obtener listado eleconomista");
		
		// obtenerListado makes one request per mc=1 symbol. When no holding has mc=1 it still
		// receives an empty string, which produces a single request.
		cotizaciones = obtenerListado(simbolos);
		
		Log.d("tiempos","terminado obtener listado eleconomista");
		

		simbolos="";
		for(int i=0;i<listacartera.size();i++)
		{
			valor = new Valor("","");
			valor = listacartera.get(i);
			//Obtenemos cotizaciones de Yahoo
			if(valor.mc==0)simbolos += valor.getSimbolo()+",";
		}
		
		Log.d("tiempos","iniciando obtener listado yahoo");
		
		List<Valor> cotizaciones_yahoo = new ArrayList<Valor>();
		// The comma-separated listing is requested only when at least one holding has mc=0. That
		// call clears listaValores and refills it with those quotes.
		if(!simbolos.equals(""))cotizaciones_yahoo = obtenerListadoYahoo(simbolos);
		
		Log.d("tiempos","terminado obtener listado yahoo");
		
		for(int i=0;i<listacartera.size();i++)
		{
			if(listacartera.get(i).mc==1)
			{
				//Añadimos su cotizacion
				for(int j=0;j<cotizaciones.size();j++)
				{
					String cot = cotizaciones.get(j).getSimbolo();
					if(listacartera.get(i).getSimbolo().compareTo(cot)==0)
					{
						// Fields are copied by symbol, stopping at the first match. The JSON
						// branch also copies the time; the listing branch copies the currency
						// instead, which the rate lookup in obtenerCotizacionesCarteraAgrupada
						// keys on.
						listacartera.get(i).cotizacion=cotizaciones.get(j).getCotizacion();
						listacartera.get(i).cambio=cotizaciones.get(j).getCambio();
						listacartera.get(i).porcentaje = cotizaciones.get(j).getPorcentaje();
						listacartera.get(i).signo = cotizaciones.get(j).signo;
						listacartera.get(i).mc = cotizaciones.get(j).mc;
						listacartera.get(i).hora = cotizaciones.get(j).hora;
						break;
					}
				}
			}
			if(listacartera.get(i).mc==0)
			{
				//Añadimos su cotizacion
				for(int j=0;j<cotizaciones_yahoo.size();j++)
				{
					String cot = cotizaciones_yahoo.get(j).getSimbolo();
					if(listacartera.get(i).getSimbolo().compareTo(cot)==0)
					{
						listacartera.get(i).cotizacion=cotizaciones_yahoo.get(j).getCotizacion();
						listacartera.get(i).cambio=cotizaciones_yahoo.get(j).getCambio();
						listacartera.get(i).porcentaje = cotizaciones_yahoo.get(j).getPorcentaje();
						listacartera.get(i).signo = cotizaciones_yahoo.get(j).signo;
						listacartera.get(i).mc = cotizaciones_yahoo.get(j).mc;
						listacartera.get(i).setCurrency(cotizaciones_yahoo.get(j).getCurrency());
						break;
					}
				}
			}
		}
		
		return listacartera;
	}
	
	/**
     * Obtener cotizacion y datos de un valor de la cartera
     */
	List<Valor> obtenerCotizacionValorCartera(String simbolo)
	{
		Valor valor;
		List<Valor> cotizaciones= new ArrayList<Valor>();
		List<Valor> listacartera= new ArrayList<Valor>();
		// Loads every purchase row for one symbol. The source is chosen by the mc of the last row,
		// and stays 1 when there are no rows.
		listacartera = leerValorCartera(simbolo);
		
		//Para saber si buscar en elecon o yahoo
		int mc = 1;
		
		String simbolos="";
		for(int i=0;i<listacartera.size();i++)
		{
			valor = new Valor("","");
			valor = listacartera.get(i);
			//Guardamos el mercado del valor
			mc = valor.mc;
			// Each purchase row adds its symbol once, so the symbol repeats in the list as many
			// times as it was bought.
			simbolos += valor.getSimbolo()+",";
		}
			
		cotizaciones= new ArrayList<Valor>();
		if(mc==1)
		{
			cotizaciones = obtenerListado(simbolos);
		}
		else
		{
			cotizaciones = obtenerListadoYahoo(simbolos);
		}
		
		List<Valor> valorescartera = new ArrayList<Valor>();
		Log.d("l2=",""+cotizaciones.size());
		Log.d("l=",""+listacartera.size());
		
		// Each purchase is paired with the quote at the same position. With obtenerListado, which
		// makes one request per entry, three purchases give up to three quotes. The loop stops at
		// the shorter list, so purchases without a quote are left out of the result.
		for(int i=0;(i<cotizaciones.size()) && (i<listacartera.size());i++)
		{
			Valor v = new Valor();
			v.preciocompra=listacartera.get(i).preciocompra;
			v.titulos=listacartera.get(i).titulos;
			
			v.simbolo=listacartera.get(i).simbolo;
			
			v.cotizacion=cotizaciones.get(i).cotizacion;
			v.signo=cotizaciones.get(i).signo;
			
			v.cambio=cotizaciones.get(i).getCambio();
			v.porcentaje=cotizaciones.get(i).getPorcentaje();
			
			v.mc=cotizaciones.get(i).mc;
			valorescartera.add(v);
		}
		
		// Only the local row list is cleared; the returned list holds new Valor objects built
		// above.
		listacartera.clear();
		return valorescartera;
	}
	 
	/**
     * Obtener cotizaciones de los valores seguidos (Watchlist)
     */
	List<Valor> obtenerCotizacionesSeguidos()
	{
		List<Valor> cotizaciones= new ArrayList<Valor>();
		List<Valor> listaseguidos= new ArrayList<Valor>();
		// Followed values come from the Seguidos table with their name and mc; quotes are then
		// fetched per source and copied onto them.
		listaseguidos = leerValoresSeguidos();

		String simbolos="";
		for(int i=0;i<listaseguidos.size();i++)
		{
			Valor valor = new Valor("","");
			valor = listaseguidos.get(i);
			//Obtenemos cotizaciones de Elecon para los valores con mc=1
			if(valor.mc==1)simbolos += valor.getSimbolo()+",";
		}		
		cotizaciones= new ArrayList<Valor>();
		cotizaciones = obtenerListado(simbolos);
		
		//Obtenemos cotizaciones de Yahoo
		simbolos="";
		for(int i=0;i<listaseguidos.size();i++)
		{
			Valor valor = new Valor("","");
			valor = listaseguidos.get(i);
			if(valor.mc!=1)simbolos += valor.getSimbolo()+",";
		}		
		// Unlike the portfolio path, the listing is requested even when every followed value has
		// mc=1, in which case it receives an empty string.
		List<Valor> cotizaciones_yahoo = obtenerListadoYahoo(simbolos);
		
		for(int i=0;i<listaseguidos.size();i++)
		{
			//Cargamos los de Eleconomista
			for(int j=0;j<cotizaciones.size();j++)
			{
				String cot = cotizaciones.get(j).getSimbolo();
				if(listaseguidos.get(i).getSimbolo().compareTo(cot)==0)
				{
					listaseguidos.get(i).cotizacion=cotizaciones.get(j).getCotizacion();
					listaseguidos.get(i).nombre=cotizaciones.get(j).getNombre();
					listaseguidos.get(i).hora=cotizaciones.get(j).getHora();
					listaseguidos.get(i).cambio=cotizaciones.get(j).getCambio();
					listaseguidos.get(i).porcentaje=cotizaciones.get(j).getPorcentaje();
					listaseguidos.get(i).signo=cotizaciones.get(j).signo;
					listaseguidos.get(i).mc=cotizaciones.get(j).mc;
				}
			}
			// Cargamos los de Yahoo
			for(int j=0;j<cotizaciones_yahoo.size();j++)
			{
				String cot = cotizaciones_yahoo.get(j).getSimbolo();
				if(listaseguidos.get(i).getSimbolo().compareTo(cot)==0)
				{
					listaseguidos.get(i).cotizacion=cotizaciones_yahoo.get(j).getCotizacion();
					listaseguidos.get(i).nombre=cotizaciones_yahoo.get(j).getNombre();
					listaseguidos.get(i).hora=cotizaciones_yahoo.get(j).getHora();
					listaseguidos.get(i).cambio=cotizaciones_yahoo.get(j).getCambio();
					listaseguidos.get(i).porcentaje=cotizaciones_yahoo.get(j).getPorcentaje();
					listaseguidos.get(i).signo=cotizaciones_yahoo.get(j).signo;
					listaseguidos.get(i).mc=cotizaciones_yahoo.get(j).mc;
				}
			}
		}
		
		return listaseguidos;
	}
	
	/**
     * Obtener listado de valores seguidos (watchlist)
     */
	List<Valor> leerValoresSeguidos()
	{
		List<Valor> listaseguidos= new ArrayList<Valor>();
		ValoresDBAdapter valores =  new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context.getApplicationContext()),null);
		SQLiteDatabase db=valores.getReadableDatabase();
		
		if(db!= null)
		{
			// Cargamos los valores seguidos de la DB
    		Cursor cursor =  db.rawQuery(" SELECT simbolo,nombre,mc FROM Seguidos ORDER by NOMBRE", null);
			if(cursor.moveToFirst())
			{
				do
				{
					String symbol = cursor.getString(0);
					String name = cursor.getString(1);
					Valor v = new Valor(name,symbol);
					v.mc = cursor.getInt(2);
					listaseguidos.add(v);
				}while(cursor.moveToNext());
			}
		db.close();
		}
		return listaseguidos;
	}	
	
	/**
     * Obtener el listado de los próximos dividendos
     */
    public List<DividendoProximo> obtenerCalendarioDividendos()
    {
    	List<DividendoProximo> calendario = new ArrayList<DividendoProximo>();    	
    	String respuesta = DownloadText(url_calendario_dividendos);
    	 // The body is a flat run of semicolon-separated fields, read in groups of four by
    	 // position modulo 4: symbol, a second field, state and payment date. Example:
    	 // a;b;c;d;e;f;g;h yields two entries. An entry is emitted only when its fourth field
    	 // arrives, so a trailing incomplete group, or an empty body, adds nothing.
    	 String[] linea = respuesta.split(";");  
    	 String simbolo = "";
    	 String fecha_pago = "";
    	 String estado = "";
    	 String ex_date = "";
    	 boolean ex_date_disponible=true;
    	 
		 for(int i=0;i<linea.length;i++)
		 {
			switch(i%4)
			{
				case(0):
				{
			 		simbolo = linea[i];
			 		// The stored symbol is converted with Tickers.getSimboloYahoo.
			 		simbolo = Tickers.getSimboloYahoo(simbolo);
					break;
				}
				case(1):
				{
					ValoresXML valoresxml = new ValoresXML(context);
					String nombre=valoresxml.getNombreXML(simbolo);
					ex_date = nombre;
					break;
				}
				case(2):
				{
					estado = linea[i];
					break;
				}
				case(3):
				{
					fecha_pago = linea[i];

					// A group whose state equals pendientes, ignoring case, adds no entry. It sets
					// ex_date_disponible to false, and the flag is passed unchanged to every entry
					// built after it in this call.
					if(estado.equalsIgnoreCase("pendientes"))
					{
						ex_date_disponible = false;
					}
					else
					{
						DividendoProximo dividendo = new DividendoProximo(simbolo,ex_date,fecha_pago,estado,ex_date_disponible);
						calendario.add(dividendo);
					}
				}
			}
	
		 }
		 return calendario;
    }
    
   public List<Valor> obtenerCotizacionesValoresIndice(String indice)
   {
	   // %5EIBEX, the URL-encoded form of ^IBEX, is served from the JSON IBEX list instead. For
	   // any other index, ^ is encoded as %5E in the file name.
	   if(indice.equals("%5EIBEX"))
	   {
		   return obtenerCotizacionesValoresIBEX();
	   }
	   
	   String url = "http://quotes-feed.example/quotes/cotizaciones_componentes/"+"@"+indice.replace("^", "%5E")+".txt";
       
	   Log.d("urlvaloresindice",url);
	   
       List<Valor> listaValores=new ArrayList<Valor>();
       respuesta=DownloadText(url);
       //Los saltos de linea separan registros igual que las comas
       respuesta=respuesta.replaceAll("[\\r][\\n]", ",");
       
       //Separamos por comas que no esten dentro de comillas
       resultados = respuesta.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
       
       // The split above breaks only on commas followed by an even number of quotes up to the end,
       // i.e. commas outside quoted fields. Example: a,"b, c",d gives a, "b, c" and d. The quotes
       // are then removed from each field.
       for(int i=0;i<resultados.length;i++)
       {
       	resultados[i] = resultados[i].replace("\"", "");
       }
       
       // Field order in this feed is ticker, name, price, percentage, change, time, currency,
       // volume, so percentage comes before change, unlike the market list.
       for(int i=0;i+8-1<resultados.length;i+=8) //8 campos por registro
       {
       	int index = i;

       	String ticker=resultados[index++];
       	ticker = ticker.replaceAll("[\\r\\n]", "");
           String nombre=resultados[index++];
           String cotizacion=resultados[index++];	         
           String porcentaje=resultados[index++];
           String cambio=resultados[index++];
           String hora=resultados[index++];
           
           //Separamos AM y PM para poder parsear la hora
           hora=hora.replaceAll("am", " AM");
           hora=hora.replaceAll("pm", " PM");
           //Limpiamos caracteres de control
           hora=hora.replaceAll("\\p{Cntrl}", "");
           
           SimpleDateFormat readFormat = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
		    Date date = null;
		    try 
		    {
		        date = readFormat.parse(hora);
		        Calendar c = Calendar.getInstance();
		        c.setTime(date);
		    	if(!Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO);
		        hora = readFormat.format(c.getTime());
		    } 
		    catch ( ParseException e )
		    {
		        e.printStackTrace();
		    }
           
           //Extraemos el caracter retorno de carro
           hora=hora.replaceAll("[\\r\\n]","");	
           
           Log.d("campos","hora"+hora);
           
  		   // Currency and volume follow the time; both are set on the Valor after construction.
  		   String moneda = resultados[index++];
  		   String volumen=resultados[index++];

           Valor valorIbex = new Valor(ticker,nombre,cotizacion,cambio,porcentaje,hora);
           valorIbex.volumen = volumen;
           valorIbex.setCurrency(moneda);
           listaValores.add(valorIbex);
       }
       
       return listaValores;
   }
   
   Valor obtenerValorYahoo(String simbolo)
   {
	   // Reads a single symbol's file from the international directory with the same field order
	   // as the component list.
	   String url = url_indices_internacionales+simbolo+".txt";
	   
       respuesta=DownloadText(url);
       //Quitamos comillas
       respuesta=respuesta.replace("\"", "");
       //Los saltos de linea separan registros igual que las comas
       respuesta=respuesta.replaceAll("[\\r][\\n]", ",");	
       resultados=respuesta.split(",");
       
       // Only a single complete 8-field record is accepted; otherwise the shared valor field is
       // returned as it was.
       if(resultados.length==8)//Solo si nos devuelve la cotizacion completa
       {       	
       	int index = 0;
       	String ticker=resultados[index++];
           ticker=ticker.replaceAll("[\\r\\n]", "");
           String nombre=resultados[index++];            
           String cotizacion=resultados[index++];	         
           String porcentaje=resultados[index++];
           String cambio=resultados[index++];
           String hora=resultados[index++];
           
           //Separamos AM y PM para poder parsear la hora
  	        hora=hora.replaceAll("am", " AM");
  	        hora=hora.replaceAll("pm", " PM");
  	        //Limpiamos caracteres de control
  	        hora=hora.replaceAll("\\p{Cntrl}", "");
  	        
  	        SimpleDateFormat readFormat = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
  		    Date date = null;
  		    try 
  		    {
  		        date = readFormat.parse(hora);
  		        Calendar c = Calendar.getInstance();
  		        c.setTime(date);
  		    	if(!Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO);
  		        hora = readFormat.format(c.getTime());
  		    } 
  		    catch ( ParseException e )
  		    {
  		        e.printStackTrace();
  		    }
           
           //Extraemos el caracter retorno de carro
           hora=hora.replaceAll("[\\r\\n]","");	
           
           String volumen="0";
           String moneda=resultados[index++];
           String tendencia=resultados[index++];
           
           // The requested symbol fills the name slot, the volume is 0 and mc is set to 0; the
           // name read from the record is not passed on.
           valor = new Valor(ticker,simbolo,cotizacion,cambio,porcentaje,hora,volumen);
           valor.setCurrency(moneda);
           valor.mc=0;

           Log.d("CONSULTAVALORYAHOO",ticker+" "+simbolo+" "+cotizacion+" "+cambio+" "+porcentaje+" "+hora);
       }
       return valor;
   }
   
   
   public List<Valor> obtenerListadoYahoo(String simbolos)
   {
       simbolosValores=simbolos;
       // Sends the whole comma-separated symbol list in one query and parses the reply with the
       // same quote-aware split.
       String url = url_indices_internacionales+"_listado.asp?simbolo="+simbolosValores;

       respuesta=DownloadText(url);
       //Los saltos de linea separan registros igual que las comas
       respuesta=respuesta.replaceAll("[\\r][\\n]", ",");
       
       //Separamos por comas que no esten dentro de comillas
       resultados = respuesta.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
       
       for(int i=0;i<resultados.length;i++)
       {
       	resultados[i] = resultados[i].replace("\"", "");
       }
               
       // The shared listaValores is cleared here and is also the returned list, so an earlier
       // result held through it is emptied too.
       listaValores.clear();
      
       for(int i=0;i+8-1<resultados.length;i+=8) //8 campos por registro
       {
       	int index = i;

       	String ticker=resultados[index++];
       	ticker = ticker.replaceAll("[\\r\\n]", "");
           String nombre=resultados[index++];
           String cotizacion=resultados[index++];	         
           String porcentaje=resultados[index++];
           String cambio=resultados[index++];
           String hora=resultados[index++];
           // A time of N/A becomes an empty string instead of being parsed.
           if(!hora.equals("N/A"))
           {
	           //Separamos AM y PM para poder parsear la hora
	           hora=hora.replaceAll("am", " AM");
	           hora=hora.replaceAll("pm", " PM");
	           //Limpiamos caracteres de control
	           hora=hora.replaceAll("\\p{Cntrl}", "");
	           
	           SimpleDateFormat readFormat = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
			    Date date = null;
			    try 
			    {
			        date = readFormat.parse(hora);
			        Calendar c = Calendar.getInstance();
			        c.setTime(date);
			    	if(!Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO);
			        hora = readFormat.format(c.getTime());
			    } 
			    catch ( ParseException e )
			    {
			        e.printStackTrace();
			    }
           }
           else
           {
        	   hora = "";
           }
           
           //Extraemos el caracter retorno de carro
           hora=hora.replaceAll("[\\r\\n]","");	
           
           String moneda=resultados[index++];
           String tendencia=resultados[index++];

           // The eighth field is passed as the last constructor argument, and every record is
           // marked mc=0.
           Valor valorIbex = new Valor(ticker,nombre,cotizacion,cambio,porcentaje,hora,tendencia);
           valorIbex.setCurrency(moneda);
           valorIbex.mc=0;
           listaValores.add(valorIbex);

       }
       
       return listaValores;
   }
    
    /**
     * Open stream http connection
     * @param urlString The URL string to connect
     * @return InputStream
     * @throws IOException
     */
     private InputStream OpenHttpConnection(String urlString) throws IOException
     {
          // Returns the raw response body stream, or null when anything fails. The HTTP status is
          // not examined, so an error page arrives as an ordinary body; that is why callers strip
          // error texts or look for Error 404.
          InputStream in = null;
            
          try
          {
	          HttpGet httpRequest = new HttpGet(urlString);
	          //Añadir timeout control
	          BasicHttpParams httpParameters = new BasicHttpParams();
	          // Set the timeout in milliseconds until a connection is established.
	          final int timeoutConnection = 3000;
	          // Allows 3000 ms to connect and 6000 ms of silence while waiting for data. A timeout
	          // surfaces as an exception and yields null.
	          HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	          // Set the default socket timeout (SO_TIMEOUT) 
	          // in milliseconds which is the timeout for waiting for data.
	          final int timeoutSocket = 6000;
	          HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	          DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

	          in = httpclient.execute(httpRequest).getEntity().getContent();
          }
          catch (Exception ex)
          {
        	  Log.d("ErrorNetwork", ex.toString());
          }
          return in;     
     }
    
    private String DownloadText(String URL)
    {
        //INICIALIZAR A CADENA VACIA PARA EVITAR LAS EXCEPCIONES EN CASO DE ERROR
        String strLine = "";
       
        // Reads the whole stream into a String, 2000 characters at a time, using the default
        // charset of InputStreamReader. It returns an empty string on a null stream or an
        // IOException and never returns null, so callers can chain replace and split without
        // checks.
        int BUFFER_SIZE=2000;
        InputStream in ;
        char[] array = new char[BUFFER_SIZE];
        
        try
        {
            in = OpenHttpConnection(URL);  
            if (in != null)
            {          	
            	 int numRead = 0;
            	 InputStreamReader inputreader = new InputStreamReader(in);
                // read returns -1 at the end of the stream, which ends the loop.
                while((numRead = inputreader.read(array)) > 0)
                {
                	 strLine = strLine + String.copyValueOf(array,0,numRead);
                	 array = new char[BUFFER_SIZE];
                }
                in.close();
           } 
        	              
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        	return "";
        }
       
        return strLine;
   }
    
    public List<Valor> obtenerPrimasRiesgo() {
    	// Same JSON-array flow as the IBEX list, filling and returning the shared listaValores.
    	listaValores.clear();
    	String json = DownloadText(url_json_cotizaciones_primas_riesgo);
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'connect() timed out!", "");
    	
		try {
			JSONArray arraycotizaciones = new JSONArray(json);
			for(int i=0;i<arraycotizaciones.length();i++)
	        {
				JSONObject valorJSON = arraycotizaciones.getJSONObject(i);
				Valor valorCotizacion = new Valor(valorJSON);
				listaValores.add(valorCotizacion);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listaValores;
    }
        
    public List<Valor> obtenerDivisas() {
    	List<Valor> listaDivisas = new ArrayList<Valor>();
        
        // Seven fixed currency pairs fetched through obtenerListadoYahoo; the result is the shared
        // listaValores.
        String simbolos="EURUSD=X,EURGBP=X,USDGBP=X,EURJPY=X,USDJPY=X,USDBTC=X,EURBTC=X";
    	return obtenerListadoYahoo(simbolos);
    }
    
    public List<Valor> obtenerDivisasInv() {
    	List<Valor> listaDivisas = new ArrayList<Valor>();
        
        // The same seven pairs with base and quote swapped, also returned through the shared
        // listaValores.
        String simbolos="USDEUR=X,GBPEUR=X,GBPUSD=X,JPYEUR=X,JPYUSD=X,BTCUSD=X,BTCEUR=X";
    	return obtenerListadoYahoo(simbolos);
    }
    
    public List<Valor> obtenerMateriasPrimas()
    {
    	// Same JSON-array flow as the IBEX list, filling and returning the shared listaValores.
    	listaValores.clear();
    	String json = DownloadText(url_json_cotizaciones_materias_primas);
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'connect() timed out!", "");
    	
		try {
			JSONArray arraycotizaciones = new JSONArray(json);
			for(int i=0;i<arraycotizaciones.length();i++)
	        {
				JSONObject valorJSON = arraycotizaciones.getJSONObject(i);
				Valor valorCotizacion = new Valor(valorJSON);
				listaValores.add(valorCotizacion);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listaValores;
    }
    
    public Mercado obtenerCotizacionMercadoElecon(String simbolo)
    {
    	// Parses the whole JSON market list and returns the first Mercado whose symbol matches, or
    	// null. Only the returned object gets its time adjusted.
    	List<Mercado> lm = new ArrayList<Mercado>();    	
    	String json = DownloadText(url_mercados_internacionales_elecon);
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'connect() timed out!", "");
    	
		try {
			JSONArray arraycotizaciones = new JSONArray(json);
			for(int i=0;i<arraycotizaciones.length();i++)
	        {
				JSONObject valorJSON = arraycotizaciones.getJSONObject(i);
				Mercado mercado= new Mercado(valorJSON);
				lm.add(mercado);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		for(int i=0;i<lm.size();i++)
		{
			Mercado m = lm.get(i);
			if(m.getSimbolo().equals(simbolo))
			{
				String hora=m.hora;
		        // This feed uses 24-hour times, and the offset is subtracted when the global
		        // preference is on, while the Yahoo parsers add it when that preference is off.
		        // Example with an offset of 6: 17:30 becomes 11:30. An unparsable time is kept as
		        // is.
		        SimpleDateFormat readFormat = new SimpleDateFormat("H:mm",Locale.ENGLISH);
			    Date date = null;
			    try 
			    {
			        date = readFormat.parse(hora);
			        Calendar c = Calendar.getInstance();
			        c.setTime(date);
			    	if(Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO*-1);
			        hora = readFormat.format(c.getTime());
			    } 
			    catch ( ParseException e )
			    {
			        e.printStackTrace();
			    }
				m.hora=hora;
				return m;
			}
		}
		
		return null;
    }
    
    
    
    public Valor obtenerCotizacionDowJones()
    {
    	// Same as obtenerCotizacionMercadoElecon, except that each element is built as a Valor and
    	// the match uses the fixed encoded symbol %5EDJI.
    	List<Valor> lm = new ArrayList<Valor>();    	
    	String json = DownloadText(url_mercados_internacionales_elecon);
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2000 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'Operation timed out after 2001 milliseconds with 0 bytes received'", "");
    	json = json.replace("Un error ha ocurrido : 'connect() timed out!", "");
    	
		try {
			JSONArray arraycotizaciones = new JSONArray(json);
			for(int i=0;i<arraycotizaciones.length();i++)
	        {
				JSONObject valorJSON = arraycotizaciones.getJSONObject(i);
				Valor mercado= new Valor(valorJSON);
				lm.add(mercado);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		for(int i=0;i<lm.size();i++)
		{
			Valor m = lm.get(i);
			if(m.getSimbolo().equals("%5EDJI"))
			{
				String hora=m.hora;
		        SimpleDateFormat readFormat = new SimpleDateFormat("H:mm",Locale.ENGLISH);
			    Date date = null;
			    try 
			    {
			        date = readFormat.parse(hora);
			        Calendar c = Calendar.getInstance();
			        c.setTime(date);
			    	if(Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO*-1);
			        hora = readFormat.format(c.getTime());
			    } 
			    catch ( ParseException e )
			    {
			        e.printStackTrace();
			    }
				m.hora=hora;
				return m;
			}
		}
		
		return null;
    }
    
    public List<Valor> obtenerCotizacionesValoresDowJones()
    {
    	// Delegates to the comma-separated component list for the encoded ^DJI index.
    	return obtenerCotizacionesValoresIndice("%5EDJI");
    }
    
    public String[] obtenerEuribor()
    {
    	String[] euribor = null;
    	// Returns the comma-split body. A failed download gives an array holding one empty string,
    	// not null.
    	String respuesta = DownloadText("http://quotes-feed.example/quotes/euribor.txt");
        euribor = respuesta.split(",");  

    	return euribor;
    }
    
    public String[] obtenerEuriborMensual()
    {
    	String[] euribor = null;
    	// Same as obtenerEuribor on the monthly file; a failed download also gives a one-element
    	// array.
    	String respuesta = DownloadText("http://quotes-feed.example/quotes/euribor_mensual.txt");
        euribor = respuesta.split(",");  

    	return euribor;
    }
    
    public List<Valor> buscar(String query)
    {
    	// The query is percent-encoded with Uri.encode. The reply alternates symbol and flag
    	// separated by semicolons: flag 1 marks the entry mc=0, any other value mc=1, and the
    	// symbol also becomes the name. Example: AAA;1;BBB;0 gives AAA with mc 0 and BBB with mc
    	// 1.
    	String respuesta = DownloadText("http://quotes-feed.example/quotes/search.asp?query="+android.net.Uri.encode(query));
    	listaValores.clear();
    	
    	// An empty body, including a failed download, returns null rather than an empty list. A
    	// body with fewer than two fields returns the cleared listaValores.
    	if(respuesta!=null && ! respuesta.equals(""))
    	{
    		String[] trozos = respuesta.split(";");
        	if(trozos.length>=2)
        	{
	        	for(int i=0;i<trozos.length;i++)
	        	{
	        		Valor valor = new Valor();
	        		valor.simbolo=trozos[i];
	        		valor.nombre=trozos[i];
	        		// The index is advanced inside the loop to consume the flag, so a final symbol
	        		// without a flag is dropped.
	        		i++;
	        		if(i<trozos.length)
	        		{
	        			if(trozos[i].equals("1"))
	        				valor.mc=0;
	        			else
	        				valor.mc=1;
	        			listaValores.add(valor);
	        		}
	        	}
        	}
    		return listaValores;
    	}
    	else
    	{
    		return null;
    	}
    }
    
    public List<Valor> obtenerFondos(int index, int num_fondos)
    {
        // index and num_fondos are sent as the i and n query parameters.
        String url = "http://quotes-feed.example/quotes/fondos_inversion.asp?i="+index+"&n="+num_fondos;
        
        Log.d("urlvaloresindice",url);
        
        // This local list shadows the shared field, so fund results never touch listaValores.
        List<Valor> listaValores=new ArrayList<Valor>();
        respuesta=DownloadText(url);
        //Los saltos de linea separan registros igual que las comas
        respuesta=respuesta.replaceAll("[\\r][\\n]", ",");

        //Separamos por comas que no esten dentro de comillas
        resultados = respuesta.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
        
        for(int i=0;i<resultados.length;i++)
        {
        	resultados[i] = resultados[i].replace("\"", "");
        }

        for(int i=0;i+8-1<resultados.length;i+=8) //8 campos por registro
        {
        	int index2 = i;

        	// Field order is name, symbol, price, percentage, change, time, currency, volume. The
        	// symbol is appended to the name in parentheses, so name Alpha and symbol X1 give
        	// Alpha (X1).
        	String ticker=resultados[index2++];
        	ticker = ticker.replaceAll("[\\r\\n]", "");
            
             String simbolo = resultados[index2++];
             ticker = ticker + " ("+simbolo+")";
             String cotizacion=resultados[index2++];	         
             String porcentaje=resultados[index2++];
             String cambio=resultados[index2++];
             String hora=resultados[index2++];
            
            //Separamos AM y PM para poder parsear la hora
            hora=hora.replaceAll("am", " AM");
            hora=hora.replaceAll("pm", " PM");
            //Limpiamos caracteres de control
            hora=hora.replaceAll("\\p{Cntrl}", "");
            
            SimpleDateFormat readFormat = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
 		    Date date = null;
 		    try 
 		    {
 		        date = readFormat.parse(hora);
 		        Calendar c = Calendar.getInstance();
 		        c.setTime(date);
 		    	if(!Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO);
 		        hora = readFormat.format(c.getTime());
 		    } 
 		    catch ( ParseException e )
 		    {
 		        e.printStackTrace();
 		    }
            
            //Extraemos el caracter retorno de carro
            hora=hora.replaceAll("[\\r\\n]","");	
            
            Log.d("campos","hora"+hora);
           
   		   String moneda = resultados[index2++];
   		   String volumen=resultados[index2++];
 
            Valor valorIbex = new Valor(ticker,simbolo,cotizacion,cambio,porcentaje,hora);
            valorIbex.volumen = volumen;
            valorIbex.setCurrency(moneda);
            listaValores.add(valorIbex);
            
        }
        
        return listaValores;
    }
    
    public List<Valor> buscarFondos(String query)
    {
        // Same parsing as obtenerFondos, with the percent-encoded query sent as q and a local
        // result list.
        String url = "http://quotes-feed.example/quotes/fondos_inversion.asp?q="+android.net.Uri.encode(query);
        
        Log.d("urlvaloresindice",url);
        
        List<Valor> listaValores=new ArrayList<Valor>();
        respuesta=DownloadText(url);
        //Los saltos de linea separan registros igual que las comas
        respuesta=respuesta.replaceAll("[\\r][\\n]", ",");

        //Separamos por comas que no esten dentro de comillas
        resultados = respuesta.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
        
        for(int i=0;i<resultados.length;i++)
        {
        	resultados[i] = resultados[i].replace("\"", "");
        }        

        for(int i=0;i+8-1<resultados.length;i+=8) //8 campos por registro
        {
        	int index = i;

        	String ticker=resultados[index++];
        	ticker = ticker.replaceAll("[\\r\\n]", "");
            
             String simbolo = resultados[index++];
             ticker = ticker + " ("+simbolo+")";
             String cotizacion=resultados[index++];	         
             String porcentaje=resultados[index++];
             String cambio=resultados[index++];
             String hora=resultados[index++];
            
            //Separamos AM y PM para poder parsear la hora
            hora=hora.replaceAll("am", " AM");
            hora=hora.replaceAll("pm", " PM");
            //Limpiamos caracteres de control
            hora=hora.replaceAll("\\p{Cntrl}", "");
            
            SimpleDateFormat readFormat = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
 		    Date date = null;
 		    try 
 		    {
 		        date = readFormat.parse(hora);
 		        Calendar c = Calendar.getInstance();
 		        c.setTime(date);
 		    	if(!Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO);
 		        hora = readFormat.format(c.getTime());
 		    } 
 		    catch ( ParseException e )
 		    {
 		        e.printStackTrace();
 		    }
            
            //Extraemos el caracter retorno de carro
            hora=hora.replaceAll("[\\r\\n]","");	
            
            Log.d("campos","hora"+hora);
           
   		   String moneda = resultados[index++];
   		   String volumen=resultados[index++];
 
            Valor valorIbex = new Valor(ticker,simbolo,cotizacion,cambio,porcentaje,hora);
            valorIbex.volumen = volumen;
            valorIbex.setCurrency(moneda);
            listaValores.add(valorIbex);
            
        }
        
        return listaValores;
    }
    
    
    public List<Valor> obtenerETFs(int index, int num_etfs)
    {
        // Same record layout and parsing as obtenerFondos, with index and num_etfs sent as i and
        // n.
        String url = "http://quotes-feed.example/quotes/etfs.asp?i="+index+"&n="+num_etfs;
        
        Log.d("urlvaloresindice",url);
        
        List<Valor> listaValores=new ArrayList<Valor>();
        respuesta=DownloadText(url);
        //Los saltos de linea separan registros igual que las comas
        respuesta=respuesta.replaceAll("[\\r][\\n]", ",");

        //Separamos por comas que no esten dentro de comillas
        resultados = respuesta.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
        
        for(int i=0;i<resultados.length;i++)
        {
        	resultados[i] = resultados[i].replace("\"", "");
        }

        for(int i=0;i+8-1<resultados.length;i+=8) //8 campos por registro
        {
        	int index2 = i;

        	String ticker=resultados[index2++];
        	ticker = ticker.replaceAll("[\\r\\n]", "");
            
             String simbolo = resultados[index2++];
             ticker = ticker + " ("+simbolo+")";
             String cotizacion=resultados[index2++];	         
             String porcentaje=resultados[index2++];
             String cambio=resultados[index2++];
             String hora=resultados[index2++];
            
            //Separamos AM y PM para poder parsear la hora
            hora=hora.replaceAll("am", " AM");
            hora=hora.replaceAll("pm", " PM");
            //Limpiamos caracteres de control
            hora=hora.replaceAll("\\p{Cntrl}", "");
            
            SimpleDateFormat readFormat = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
 		    Date date = null;
 		    try 
 		    {
 		        date = readFormat.parse(hora);
 		        Calendar c = Calendar.getInstance();
 		        c.setTime(date);
 		    	if(!Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO);
 		        hora = readFormat.format(c.getTime());
 		    } 
 		    catch ( ParseException e )
 		    {
 		        e.printStackTrace();
 		    }
            
            //Extraemos el caracter retorno de carro
            hora=hora.replaceAll("[\\r\\n]","");	
            
            Log.d("campos","hora"+hora);
           
   		   String moneda = resultados[index2++];
   		   String volumen=resultados[index2++];
 
            Valor valorIbex = new Valor(ticker,simbolo,cotizacion,cambio,porcentaje,hora);
            valorIbex.volumen = volumen;
            valorIbex.setCurrency(moneda);
            listaValores.add(valorIbex);
            
        }
        
        return listaValores;
    }
    public List<Valor> buscarETFs(String query)
    {
        // Same parsing as obtenerETFs, with the percent-encoded query sent as q.
        String url = "http://quotes-feed.example/quotes/etfs.asp?q="+android.net.Uri.encode(query);
        
        Log.d("urlvaloresindice",url);
        
        List<Valor> listaValores=new ArrayList<Valor>();
        respuesta=DownloadText(url);
        //Los saltos de linea separan registros igual que las comas
        respuesta=respuesta.replaceAll("[\\r][\\n]", ",");

        //Separamos por comas que no esten dentro de comillas
        resultados = respuesta.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
        
        for(int i=0;i<resultados.length;i++)
        {
        	resultados[i] = resultados[i].replace("\"", "");
        }
        
        for(int i=0;i+8-1<resultados.length;i+=8) //8 campos por registro
        {
        	int index = i;

        	String ticker=resultados[index++];
        	ticker = ticker.replaceAll("[\\r\\n]", "");
            
             String simbolo = resultados[index++];
             ticker = ticker + " ("+simbolo+")";
             String cotizacion=resultados[index++];	         
             String porcentaje=resultados[index++];
             String cambio=resultados[index++];
             String hora=resultados[index++];
            
            //Separamos AM y PM para poder parsear la hora
            hora=hora.replaceAll("am", " AM");
            hora=hora.replaceAll("pm", " PM");
            //Limpiamos caracteres de control
            hora=hora.replaceAll("\\p{Cntrl}", "");
            
            SimpleDateFormat readFormat = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
 		    Date date = null;
 		    try 
 		    {
 		        date = readFormat.parse(hora);
 		        Calendar c = Calendar.getInstance();
 		        c.setTime(date);
 		    	if(!Prefs.getGlobal(context))c.add(Calendar.HOUR, Prefs.DESFASE_HORARIO);
 		        hora = readFormat.format(c.getTime());
 		    } 
 		    catch ( ParseException e )
 		    {
 		        e.printStackTrace();
 		    }
            
            //Extraemos el caracter retorno de carro
            hora=hora.replaceAll("[\\r\\n]","");	
            
            Log.d("campos","hora"+hora);
           
   		   String moneda = resultados[index++];
   		   String volumen=resultados[index++];
 
            Valor valorIbex = new Valor(ticker,simbolo,cotizacion,cambio,porcentaje,hora);
            valorIbex.volumen = volumen;
            valorIbex.setCurrency(moneda);
            listaValores.add(valorIbex);
            
        }
        
        return listaValores;
    }
    
	public String getBrokers(String ticker)
	{
		String respuesta = DownloadText("http://quotes-feed.example/quotes/brokers/"+ticker+".txt");
		
		// A body containing Error 404 yields an empty string instead of a formatted list.
		if(respuesta.contains("Error 404"))return "";
 	   	
 	   	respuesta = respuesta.replace("\n", "");
 	   	// After newlines are removed, fields are read in groups of four by position. The first
 	   	// field of each group only starts a new line, and the next three are written as text, an
 	   	// amount with a euro sign and a percentage. Example: x;Name;5;0.2 gives BROKERS: followed
 	   	// by a line reading Name 5€ 0.2%.
 	   	String[] trozos = respuesta.split(";");
 	   	
 	   	String brokers = "BROKERS:";
 	   	
 	   	for(int i=0;i<trozos.length;i++)
 	   	{
		   switch(i%4)
		   {
			   case(0):
				   brokers += "\n";
			   break;
			   case(1):
			   case(2):
			   case(3):
				   switch(i%4)
				   {
					   case(1):
						   brokers += trozos[i]+" ";
					   break;
					   case(2):
						   brokers += trozos[i]+"€ ";
					   break;
					   case(3):
						   brokers += trozos[i]+"%";
					   break;
				   }
			   break;
		   }
	   }
	   
 	   return brokers;
	}
}
