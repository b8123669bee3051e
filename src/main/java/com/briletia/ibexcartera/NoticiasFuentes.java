/*
 * Fetches RSS-style feeds over HTTP for a fixed set of numbered sources and turns each <item> into
 * a Noticia holding title, link, description and publication date. getNoticias maps a source
 * number to a parser; each parser downloads the whole feed as one string through DownloadText,
 * which gets its stream from OpenHttpConnection, then walks the text with indexOf and substring
 * rather than an XML parser, decoding fields with parseSpecialChars. The parsers differ only in
 * which tags they read, where each search starts, the charset and how links are rewritten. No
 * state is shared between calls, since every download builds its own HTTP client. Two further
 * methods send view events to the host behind URL_MASVISTAS and discard the reply.
 */
package com.briletia.ibexcartera;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NoticiasFuentes {

	/**
	 * Source ids accepted by getNoticias and getName. Ids 10 and 13 map to audio stream URLs and
	 * have no parser case.
	 */
	static final int CINCODIAS = 0;
	static final int EXPANSION = 1;
	static final int ELECONOMISTA = 2;
	static final int BOLSAMANIA = 3;
	static final int INVERTIA = 4;
	static final int NORBOLSA = 5;
	static final int BOLSACANARIA = 6;
	static final int MASLEIDAS = 7;
	static final int DIVIDENDODOGMA = 8;
	static final int DONDIVIDENDO = 9;
	static final int CAPITALRADIO = 10;
	static final int GURUSBLOG = 11;
	static final int ESTRATEGIASDEINVERSIONVIDEOS = 12;
	static final int GESTIONARADIO = 13;
	static final int BOLSAMANIATV = 14;
	static final int MERCADOSENCONTINUO = 15;
	static final int ROBERTOMORO = 16;
	static final int XTB = 17;
	static final int CAZADIVIDENDOS = 18;
	static final int INVERTIRENDIVIDENDOS = 19;
	static final int INVERSORBOLSA = 20;
	
	
	/**
	 * Feed addresses, each read by the parser that getNoticias picks for the matching id.
	 */
	static final String URL_CINCODIAS = "https://cincodias.elpais.com/rss/cincodias/ultimas_noticias.xml";
	
	/**
	 * The four video-channel feeds go through the generic getFeedWP parser like the blog feeds.
	 */
	static final String URL_BOLSAMANIATV = "http://gdata.youtube.com/feeds/base/users/bolsamaniaTV/uploads?alt=rss&v=2&orderby=published&client=ytapi-youtube-profile";
	static final String URL_ESTRATEGIASDEINVERSIONVIDEOS = "http://gdata.youtube.com/feeds/base/users/estrategiasTV/uploads?alt=rss&v=2&orderby=published&client=ytapi-youtube-profile";
	static final String URL_ROBERTOMORO = "http://gdata.youtube.com/feeds/base/users/endora3/uploads?alt=rss&v=2&orderby=published&client=ytapi-youtube-profile";
	static final String URL_XTB = "http://gdata.youtube.com/feeds/base/users/xtbes/uploads?alt=rss&v=2&orderby=published&client=ytapi-youtube-profile";
	
	
	
	static final String URL_EXPANSION = "https://e00-expansion.uecdn.es/rss/mercados.xml";
	static final String URL_BOLSAMANIA = "http://www.bolsamania.com/rss/generarRss2.php";
	static final String URL_ELECONOMISTA = "http://www.eleconomista.es/rss/rss-mercados.php";
	static final String URL_NORBOLSA = "http://www.norbolsa.es/NASApp/norline/JumpServlet?PNBIDI=es&PNBINS=9573&PNBJMP=rss_comentarios&PNBPOR=pc1a&PNBVEW=2";
	static final String URL_GURUSBLOG = "http://feeds.feedburner.com/gurusblog/ocIz";
	static final String URL_DONDIVIDENDO = "http://www.dondividendo.com/feeds/posts/default?alt=rss";
	static final String URL_DIVIDENDODOGMA="http://www.dividendogma.com/feed/";
	static final String URL_INVERTIA = "https://www.invertia.com/es/rss/-/rss/getNews?_rss_WAR_ivrssportlet_category=mercados";
	/**
	 * This constant and URL_GESTIONARADIO point at audio streams, not feeds, and getNoticias never
	 * downloads them.
	 */
	static final String URL_CAPITALRADIO = "http://capitalradio-live.flumotion.com/capital-radio/capitalradio.mp3";
	static final String URL_GESTIONARADIO = "http://escucha.gestionaradio.com:8000/live.mp3";
	static final String URL_MERCADOSENCONTINUO="http://mercadosencontinuo.es/feed";
	static final String URL_CAZADIVIDENDOS="http://www.cazadividendos.com/feeds/posts/default?alt=rss";
	
	static final String URL_INVERTIRENDIVIDENDOS="http://invertirendividendos.com/feed/";
	
	static final String URL_BOLSACANARIA="http://invertiryespecular.com/feed/";
	static final String URL_INVERSORBOLSA="http://www.inversorbolsa.com/feeds/posts/default?alt=rss";
	
	/**
	 * Besides being the feed for MASLEIDAS, this URL is the base of the analytics endpoints: the
	 * registrar methods swap its "feed.php" for another path on the same host.
	 */
	static final String URL_MASVISTAS="http://android.noticias-app.example/feed.php";
	
	/**
	 * Returns the parsed items for one source id. An id with no case, such as 10, 13 or any
	 * unknown number, gets the empty list created here, so the result is never null. Every generic
	 * feed is parsed with the charset flag false, meaning the platform default charset.
	 */
	public List<Noticia> getNoticias(int fuente){
		List<Noticia> noticias = new ArrayList<Noticia>();
		
		switch(fuente){
		case CINCODIAS:
			noticias = getCincodias();
			break;
		case EXPANSION:
			noticias = getExpansion();
			break;
		case BOLSAMANIA:
			noticias = getBolsamania();
			break;
		case ELECONOMISTA:
			noticias = getEleconomista();
			break;
		case INVERTIA:
			noticias = getInvertia();
			break;
		case NORBOLSA:
			noticias = getNorbolsa();
			break;
		case BOLSACANARIA:
			noticias = getFeedWP(URL_BOLSACANARIA,false);
			break;
		case MASLEIDAS:
			noticias = getMasVistas();
			break;
		case DIVIDENDODOGMA:
			noticias = getFeedWP(URL_DIVIDENDODOGMA,false);
			break;
		case DONDIVIDENDO:
			noticias = getFeedWP(URL_DONDIVIDENDO,false);	
			break;
		case GURUSBLOG:
			noticias = getFeedWP(URL_GURUSBLOG,false);
			break;
			
		case ESTRATEGIASDEINVERSIONVIDEOS:
			noticias = getFeedWP(URL_ESTRATEGIASDEINVERSIONVIDEOS,false);
			break;
			
		case BOLSAMANIATV:
			noticias = getFeedWP(URL_BOLSAMANIATV,false);
			break;
			
		case MERCADOSENCONTINUO:
			noticias = getFeedWP(URL_MERCADOSENCONTINUO,false);
			break;
			
		case ROBERTOMORO:
			noticias = getFeedWP(URL_ROBERTOMORO,false);
			break;
			
		case XTB:
			noticias = getFeedWP(URL_XTB,false);
			break;
			
		case CAZADIVIDENDOS:
			noticias = getFeedWP(URL_CAZADIVIDENDOS,false);
			break;
			
		case INVERTIRENDIVIDENDOS:
			noticias = getFeedWP(URL_INVERTIRENDIVIDENDOS,false);
			break;
			
		case INVERSORBOLSA:
			noticias = getFeedWP(URL_INVERSORBOLSA,false);
			break;
		}

		
		return noticias;
		
		
	}

	/**
	 * Reads only title and link from each item; description and date are passed to Noticia as
	 * empty strings.
	 */
	private List<Noticia> getMasVistas(){
		List<Noticia> noticias = new ArrayList<Noticia>();

		String xmlStringYahoo = DownloadText(URL_MASVISTAS,false);
		String item;
		String title = "";
		String link = "";
		int indexItem = 0;
		int indexTitle = 0;
		int indexLink = 0;
		int indexEndLink = 0;
		int indexEndSnippet = 0;
		int indexEndTitle=0;
		// Each pass finds the next "<item>", skips its 6 characters and cuts the text up to the
		// following "</item>". A missing closing tag ends the loop, and a failed download yields
		// "", which has no "<item>", so the list stays empty.
		while((indexItem=xmlStringYahoo.indexOf("<item>",indexItem))!=-1){
			indexItem+=6;
			indexEndSnippet = xmlStringYahoo.indexOf("</item>", indexItem);
			if(indexEndSnippet==-1) break;
			item = xmlStringYahoo.substring(indexItem, indexEndSnippet);
			// "<title>" is 7 characters, so indexTitle lands on the first character of the title
			// text. Example: in "<title>A</title>" the tag is at 0, indexTitle is 7 and "</title>"
			// is found at 8, giving "A".
			indexTitle = item.indexOf("<title>",0)+7;
			indexEndTitle = item.indexOf("</title>",indexTitle); 
			title = "";
			if(indexTitle!=-1 && indexEndTitle!=-1){
				title = parseSpecialChars(item.substring(indexTitle,indexEndTitle));	
			}
			
			// The link search starts past "</title>" (8 characters). Adding 6 for "<link>" plus 1,
			// then taking the substring from indexLink-1, nets a start right after the tag.
			// Example: in "<title>A</title><link>u</link>" the search from 16 finds "<link>" at
			// 16, indexLink is 23, "</link>" is at 23, and substring(22, 23) is "u".
			indexLink = item.indexOf("<link>",indexEndTitle+8)+6+1;
			indexEndLink = item.indexOf("</link>",indexLink);
			link = "";
			if(indexLink!=-1 && indexEndLink!=-1){
				link = parseSpecialChars(item.substring(indexLink-1,indexEndLink));

			}
			Noticia noticia = new Noticia("", title, link, "", "");
			noticias.add(noticia);
			
			// Adding 7 steps past "</item>" so the next search cannot match inside the item just
			// read.
			indexItem = indexEndSnippet+7;
		}
		
		return noticias;
	}
	
	
	/**
	 * Generic parser for blog and video feeds. It reads title, link, description and pubDate with
	 * the same offset arithmetic as getMasVistas, applies the PNBCOM link rewrite, and cuts
	 * descriptions at a "more" anchor.
	 */
	private List<Noticia> getFeedWP(String url, boolean esISO8859_1){
		List<Noticia> noticias = new ArrayList<Noticia>();

		String xmlStringYahoo = DownloadText(url,esISO8859_1);
		String item;
		String title = "";
		String link = "";
		String description = "";
		String pubDate = "";
		int indexItem = 0;
		int indexTitle = 0;
		int indexLink = 0;
		int indexEndLink = 0;
		int comIndex;
		int indexEndSnippet = 0;
		int indexEndTitle=0;
		int indexPubDate = 0;
		int indexEndPubDate = 0;
		int indexdescription = 0;
		int indexEnddescription = 0;
		while((indexItem=xmlStringYahoo.indexOf("<item>",indexItem))!=-1){
			indexItem+=6;
			indexEndSnippet = xmlStringYahoo.indexOf("</item>", indexItem);
			if(indexEndSnippet==-1) break;
			item = xmlStringYahoo.substring(indexItem, indexEndSnippet);

			indexTitle = item.indexOf("<title>",0)+7;
			indexEndTitle = item.indexOf("</title>",indexTitle); 
			title = "";
			if(indexTitle!=-1 && indexEndTitle!=-1){
				title = parseSpecialChars(item.substring(indexTitle,indexEndTitle));	

			}
			
			indexLink = item.indexOf("<link>",indexEndTitle+8)+6+1;
			indexEndLink = item.indexOf("</link>",indexLink);
			link = "";
			if(indexLink!=-1 && indexEndLink!=-1){
				link = parseSpecialChars(item.substring(indexLink-1,indexEndLink));	
				// Norbolsa links are rewritten to the comment detail page
				comIndex = link.indexOf("PNBCOM=");
				if(comIndex>0){
					// "PNBCOM=" is 7 characters, and the id runs up to the next "&" or the end. Example: a
					// link containing "PNBCOM=123&x=1" becomes the SesionServlet URL ending
					// "PNBCOM=123&g=17&PNBVEW=1&o=COMDET00". A link where "PNBCOM=" sits at
					// position 0 is left unchanged.
					comIndex += 7;
					int endCom = link.indexOf("&",comIndex);
					link =  "https://www.norbolsa.es/NASApp/norline/SesionServlet?PNBCOM="+link.substring(comIndex,endCom==-1 ? link.length() : endCom)+
						"&g=17&PNBVEW=1&o=COMDET00";
				}
				
			}
			//<description>
			indexdescription = item.indexOf("<description>",0)+13+1;
			// "<description>" is 13 characters; the extra 1 added above is taken back by the
			// substring start indexdescription-1, so the text begins right after the tag.
			indexEnddescription = item.indexOf("</description>",indexdescription);
			description = "";
			if(indexdescription!=-1 && indexEnddescription!=-1){
				description = parseSpecialChars(item.substring(indexdescription-1,indexEnddescription));	
				// The anchor is searched after parseSpecialChars, so an escaped "&lt;a class=..."
				// in the feed also matches. A match at position 0 leaves the description
				// unchanged.
				int posBoton = description.indexOf("<a class=\"more-link\"");
				if(posBoton>0){
					description = description.substring(0, posBoton);
				}
			}
			
			//<pubDate>
			indexPubDate = item.indexOf("<pubDate>",0)+9+1;
			// "<pubDate>" is 9 characters, with the same +1 and -1 pairing as the description.
			indexEndPubDate = item.indexOf("</pubDate>",indexPubDate);
			pubDate = "";
			if(indexPubDate!=-1 && indexEndPubDate!=-1){
				pubDate = parseSpecialChars(item.substring(indexPubDate-1,indexEndPubDate));	
			}
			// Every parser in this class passes an empty string as the first Noticia argument.
			Noticia noticia = new Noticia("", title, link, description, pubDate);
			noticias.add(noticia);
			
			indexItem = indexEndSnippet+7;
		}
		
		return noticias;
	}
	
	
	
	
	
	/**
	 * Same steps as getFeedWP, including the identical PNBCOM rewrite of links, but the feed is
	 * decoded as ISO-8859-1 and the description is kept whole, with no cut at a "more" anchor.
	 */
	private List<Noticia> getNorbolsa(){
		List<Noticia> noticias = new ArrayList<Noticia>();

		String xmlStringYahoo = DownloadText(URL_NORBOLSA,true);
		String item;
		String title = "";
		String link = "";
		String description = "";
		String pubDate = "";
		int indexItem = 0;
		int indexTitle = 0;
		int indexLink = 0;
		int indexEndLink = 0;
		int comIndex;
		int indexEndSnippet = 0;
		int indexEndTitle=0;
		int indexPubDate = 0;
		int indexEndPubDate = 0;
		int indexdescription = 0;
		int indexEnddescription = 0;
		while((indexItem=xmlStringYahoo.indexOf("<item>",indexItem))!=-1){
			indexItem+=6;
			indexEndSnippet = xmlStringYahoo.indexOf("</item>", indexItem);
			if(indexEndSnippet==-1) break;
			item = xmlStringYahoo.substring(indexItem, indexEndSnippet);

			indexTitle = item.indexOf("<title>",0)+7;
			indexEndTitle = item.indexOf("</title>",indexTitle); 
			title = "";
			if(indexTitle!=-1 && indexEndTitle!=-1){
				title = parseSpecialChars(item.substring(indexTitle,indexEndTitle));	

			}
			
			indexLink = item.indexOf("<link>",indexEndTitle+8)+6+1;
			indexEndLink = item.indexOf("</link>",indexLink);
			link = "";
			if(indexLink!=-1 && indexEndLink!=-1){
				link = parseSpecialChars(item.substring(indexLink-1,indexEndLink));	
				comIndex = link.indexOf("PNBCOM=");
				if(comIndex>0){
					comIndex += 7;
					int endCom = link.indexOf("&",comIndex);
					link =  "https://www.norbolsa.es/NASApp/norline/SesionServlet?PNBCOM="+link.substring(comIndex,endCom==-1 ? link.length() : endCom)+
						"&g=17&PNBVEW=1&o=COMDET00";
				}
				
			}
			//<description>
			indexdescription = item.indexOf("<description>",0)+13+1;
			indexEnddescription = item.indexOf("</description>",indexdescription);
			description = "";
			if(indexdescription!=-1 && indexEnddescription!=-1){
				description = parseSpecialChars(item.substring(indexdescription-1,indexEnddescription));	
			}
			
			//<pubDate>
			indexPubDate = item.indexOf("<pubDate>",0)+9+1;
			indexEndPubDate = item.indexOf("</pubDate>",indexPubDate);
			pubDate = "";
			if(indexPubDate!=-1 && indexEndPubDate!=-1){
				pubDate = parseSpecialChars(item.substring(indexPubDate-1,indexEndPubDate));	
			}
			Noticia noticia = new Noticia("", title, link, description, pubDate);
			noticias.add(noticia);
			
			indexItem = indexEndSnippet+7;
		}
		
		return noticias;
	}
	
	/**
	 * Reads title, link, description and pubDate, then rewrites a host name inside each link; the
	 * offset arithmetic matches getFeedWP.
	 */
	private List<Noticia> getInvertia(){
		List<Noticia> noticias = new ArrayList<Noticia>();

		String xmlStringYahoo = DownloadText(URL_INVERTIA,false);
		String item;
		String title = "";
		String link = "";
		String snippet = "";
		String pubDate = "";
		int indexItem = 0;
		int indexTitle = 0;
		int indexLink = 0;
		int indexEndLink = 0;
		int indexEndSnippet = 0;
		int indexEndTitle=0;
		int indexPubDate = 0;
		int indexEndPubDate = 0;
		int indexSnippet = 0;
		int indexEndURL = 0;
		while((indexItem=xmlStringYahoo.indexOf("<item>",indexItem))!=-1){
			indexItem+=6;
			indexEndSnippet = xmlStringYahoo.indexOf("</item>", indexItem);
			if(indexEndSnippet==-1) break;
			item = xmlStringYahoo.substring(indexItem, indexEndSnippet);

			indexTitle = item.indexOf("<title>",0)+7;
			indexEndTitle = item.indexOf("</title>",indexTitle); 
			title = "";
			if(indexTitle!=-1 && indexEndTitle!=-1){
				title = parseSpecialChars(item.substring(indexTitle,indexEndTitle));	

			}
			
			indexLink = item.indexOf("<link>",indexEndTitle+8)+6+1;
			indexEndLink = item.indexOf("</link>",indexLink);
			link = "";
			if(indexLink!=-1 && indexEndLink!=-1){
				link = parseSpecialChars(item.substring(indexLink-1,indexEndLink));	
				// String.replace changes every occurrence, so only links that contain the ".es"
				// host text get the ".mobi" form; other links pass through untouched.
				link = link.replace("eleconomista.es", "eleconomista.mobi");
				
			}
			
			//<description>
			indexSnippet = item.indexOf("<description>",0)+13+1;
			indexEndURL = item.indexOf("</description>",indexSnippet);
			snippet = "";
			if(indexSnippet!=-1 && indexEndURL!=-1){
				snippet = parseSpecialChars(item.substring(indexSnippet-1,indexEndURL));	
			}
			
			//<pubDate>
			indexPubDate = item.indexOf("<pubDate>",0)+9+1;
			indexEndPubDate = item.indexOf("</pubDate>",indexPubDate);
			pubDate = "";
			if(indexPubDate!=-1 && indexEndPubDate!=-1){
				pubDate = parseSpecialChars(item.substring(indexPubDate-1,indexEndPubDate));	
			}
			Noticia noticia = new Noticia("", title, link, snippet, pubDate);
			noticias.add(noticia);
			
			indexItem = indexEndSnippet+7;
		}
		
		return noticias;
	}
	
	/**
	 * Same structure as getInvertia, including the ".es" to ".mobi" link rewrite, applied to its
	 * own feed URL.
	 */
	private List<Noticia> getBolsamania(){
		List<Noticia> noticias = new ArrayList<Noticia>();

		String xmlStringYahoo = DownloadText(URL_BOLSAMANIA,false);
		String item;
		String title = "";
		String link = "";
		String snippet = "";
		String pubDate = "";
		int indexItem = 0;
		int indexTitle = 0;
		int indexLink = 0;
		int indexEndLink = 0;
		int indexEndSnippet = 0;
		int indexEndTitle=0;
		int indexPubDate = 0;
		int indexEndPubDate = 0;
		int indexSnippet = 0;
		int indexEndURL = 0;
		while((indexItem=xmlStringYahoo.indexOf("<item>",indexItem))!=-1){
			indexItem+=6;
			indexEndSnippet = xmlStringYahoo.indexOf("</item>", indexItem);
			if(indexEndSnippet==-1) break;
			item = xmlStringYahoo.substring(indexItem, indexEndSnippet);

			indexTitle = item.indexOf("<title>",0)+7;
			indexEndTitle = item.indexOf("</title>",indexTitle); 
			title = "";
			if(indexTitle!=-1 && indexEndTitle!=-1){
				title = parseSpecialChars(item.substring(indexTitle,indexEndTitle));	

			}
			
			indexLink = item.indexOf("<link>",indexEndTitle+8)+6+1;
			indexEndLink = item.indexOf("</link>",indexLink);
			link = "";
			if(indexLink!=-1 && indexEndLink!=-1){
				link = parseSpecialChars(item.substring(indexLink-1,indexEndLink));
				link = link.replace("eleconomista.es", "eleconomista.mobi");
			}
			
			//<description>
			indexSnippet = item.indexOf("<description>",0)+13+1;
			indexEndURL = item.indexOf("</description>",indexSnippet);
			snippet = "";
			if(indexSnippet!=-1 && indexEndURL!=-1){
				snippet = parseSpecialChars(item.substring(indexSnippet-1,indexEndURL));	
			}
			
			//<pubDate>
			indexPubDate = item.indexOf("<pubDate>",0)+9+1;
			indexEndPubDate = item.indexOf("</pubDate>",indexPubDate);
			pubDate = "";
			if(indexPubDate!=-1 && indexEndPubDate!=-1){
				pubDate = parseSpecialChars(item.substring(indexPubDate-1,indexEndPubDate));	
			}
			Noticia noticia = new Noticia("", title, link, snippet, pubDate);
			noticias.add(noticia);
			
			indexItem = indexEndSnippet+7;
		}
		
		return noticias;
	}
	
	/**
	 * Same structure and link rewrite as getInvertia and getBolsamania, reading its own feed URL
	 * with the default charset.
	 */
	private List<Noticia> getEleconomista(){
		List<Noticia> noticias = new ArrayList<Noticia>();

		//elEconomista.es
		String xmlStringYahoo = DownloadText(URL_ELECONOMISTA,false);
		
		String item;
		String title = "";
		String link = "";
		String snippet = "";
		String pubDate = "";
		int indexItem = 0;
		int indexTitle = 0;
		int indexLink = 0;	
		int indexEndLink = 0;
		int indexEndSnippet = 0;
		int indexEndTitle=0;
		int indexPubDate = 0;
		int indexEndPubDate = 0;
		int indexSnippet = 0;
		int indexEndURL = 0;
		while((indexItem=xmlStringYahoo.indexOf("<item>",indexItem))!=-1){
			indexItem+=6;
			indexEndSnippet = xmlStringYahoo.indexOf("</item>", indexItem);
			if(indexEndSnippet==-1) break;
			item = xmlStringYahoo.substring(indexItem, indexEndSnippet);

			indexTitle = item.indexOf("<title>",0)+7;
			indexEndTitle = item.indexOf("</title>",indexTitle); 
			title = "";
			if(indexTitle!=-1 && indexEndTitle!=-1){
				title = parseSpecialChars(item.substring(indexTitle,indexEndTitle));	

			}
			
			indexLink = item.indexOf("<link>",indexEndTitle+8)+6+1;
			indexEndLink = item.indexOf("</link>",indexLink);
			link = "";
			if(indexLink!=-1 && indexEndLink!=-1){
				link = parseSpecialChars(item.substring(indexLink-1,indexEndLink));
				link = link.replace("eleconomista.es", "eleconomista.mobi");
			}
			
			//<description>
			indexSnippet = item.indexOf("<description>",0)+13+1;
			indexEndURL = item.indexOf("</description>",indexSnippet);
			snippet = "";
			if(indexSnippet!=-1 && indexEndURL!=-1){
				snippet = parseSpecialChars(item.substring(indexSnippet-1,indexEndURL));	
			}
			
			//<pubDate>
			indexPubDate = item.indexOf("<pubDate>",0)+9+1;
			indexEndPubDate = item.indexOf("</pubDate>",indexPubDate);
			pubDate = "";
			if(indexPubDate!=-1 && indexEndPubDate!=-1){
				pubDate = parseSpecialChars(item.substring(indexPubDate-1,indexEndPubDate));	
			}
			Noticia noticia = new Noticia("", title, link, snippet, pubDate);
			noticias.add(noticia);
			
			indexItem = indexEndSnippet+7;
		}
		
		return noticias;
	}

	/**
	 * Unlike the other parsers, it bounds the description by an escaped marker rather than a
	 * closing tag and keeps the date undecoded.
	 */
	private List<Noticia> getExpansion(){
		List<Noticia> noticias = new ArrayList<Noticia>();

		String xmlStringYahoo = DownloadText(URL_EXPANSION,false);
		
		String item;
		String title = "";
		String link = "";
		String snippet = "";
		String pubDate = "";
		int indexItem = 0;
		int indexTitle = 0;
		int indexLink = 0;
		int indexEndLink = 0;
		int indexEndSnippet = 0;
		int indexEndTitle=0;
		int indexPubDate = 0;
		int indexEndPubDate = 0;
		int indexSnippet = 0;
		int indexEndURL = 0;
		while((indexItem=xmlStringYahoo.indexOf("<item>",indexItem))!=-1){
			indexItem+=6;
			indexEndSnippet = xmlStringYahoo.indexOf("</item>", indexItem);
			if(indexEndSnippet==-1) break;
			item = xmlStringYahoo.substring(indexItem, indexEndSnippet);

			indexTitle = item.indexOf("<title>",0)+7;
			indexEndTitle = item.indexOf("</title>",indexTitle); 
			title = "";
			if(indexTitle!=-1 && indexEndTitle!=-1){
				title = parseSpecialChars(item.substring(indexTitle,indexEndTitle));	
			}
			
			indexLink = item.indexOf("<link>",indexEndTitle+8)+6+1;
			indexEndLink = item.indexOf("</link>",indexLink);
			link = "";
			if(indexLink!=-1 && indexEndLink!=-1){
				link = parseSpecialChars(item.substring(indexLink-1,indexEndLink));	
				// Each link found is written to the debug log under the tag "LINK".
				Log.d("LINK",link);

			}
			
			//<description>, searched after the next <title> following the link
			indexSnippet = item.indexOf("<description>",item.indexOf("<title>",indexLink)+7)+13+1;
			// The description ends where the escaped marker "&amp;#160;&lt;a href=" begins. That
			// marker is 21 characters, so the pubDate search below starts after it. If the marker
			// is absent, indexEndURL is -1, the snippet stays empty and the pubDate search starts
			// at 20.
			indexEndURL = item.indexOf("&amp;#160;&lt;a href=",indexSnippet);
			snippet = "";
			if(indexSnippet!=-1 && indexEndURL!=-1){
				snippet = parseSpecialChars(item.substring(indexSnippet-1,indexEndURL));	
			}
			
			//<pubDate>
			indexPubDate = item.indexOf("<pubDate>",indexEndURL+21)+9+1;
			indexEndPubDate = item.indexOf("</pubDate>",indexPubDate);
			pubDate = "";
			if(indexPubDate!=-1 && indexEndPubDate!=-1){
				// The date is taken as it appears in the feed, without parseSpecialChars, unlike
				// the other parsers.
				pubDate = item.substring(indexPubDate-1,indexEndPubDate);	
			}
			Noticia noticia = new Noticia("", title, link, snippet, pubDate);
			noticias.add(noticia);
			
			indexItem = indexEndSnippet+7;
		}
		
		return noticias;
	}
	
	/**
	 * Reads title, link, description and pubDate, starting the description search after the link
	 * so that earlier tags cannot match.
	 */
	private List<Noticia> getCincodias(){
		List<Noticia> noticias = new ArrayList<Noticia>();

		String xmlStringYahoo = DownloadText(URL_CINCODIAS,false);
		
		String item;
		String title = "";
		String link = "";
		String snippet = "";
		String pubDate = "";
		int indexItem = 0;
		int indexTitle = 0;
		int indexLink = 0;
		int indexEndLink = 0;
		int indexEndSnippet = 0;
		int indexEndTitle=0;
		int indexPubDate = 0;
		int indexEndPubDate = 0;
		int indexSnippet = 0;
		int indexEndURL = 0;
		while((indexItem=xmlStringYahoo.indexOf("<item>",indexItem))!=-1){
			indexItem+=6;
			indexEndSnippet = xmlStringYahoo.indexOf("</item>", indexItem);
			if(indexEndSnippet==-1) break;
			item = xmlStringYahoo.substring(indexItem, indexEndSnippet);

			indexTitle = item.indexOf("<title>",0)+7;
			indexEndTitle = item.indexOf("</title>",indexTitle); 
			title = "";
			if(indexTitle!=-1 && indexEndTitle!=-1){
				title = parseSpecialChars(item.substring(indexTitle,indexEndTitle));	
			}
			
			indexLink = item.indexOf("<link>",indexEndTitle+8)+6+1;
			indexEndLink = item.indexOf("</link>",indexLink);
			link = "";
			if(indexLink!=-1 && indexEndLink!=-1){
				link = parseSpecialChars(item.substring(indexLink-1,indexEndLink));	
			}
			
			//<description>
			indexSnippet = item.indexOf("<description>",indexEndLink+7)+13+1;
			// The description is cut at the escaped "&lt;img" that begins its embedded image. That
			// marker is 7 characters, so the pubDate search below starts after it.
			indexEndURL = item.indexOf("&lt;img",indexSnippet);
			snippet = "";
			if(indexSnippet!=-1 && indexEndURL!=-1){
				snippet = parseSpecialChars(item.substring(indexSnippet-1,indexEndURL));	
			}
			
			//<pubDate>
			indexPubDate = item.indexOf("<pubDate>",indexEndURL+7)+9+1;
			indexEndPubDate = item.indexOf("</pubDate>",indexPubDate);
			pubDate = "";
			if(indexPubDate!=-1 && indexEndPubDate!=-1){
				pubDate = parseSpecialChars(item.substring(indexPubDate-1,indexEndPubDate));	
			}
			Noticia noticia = new Noticia("", title, link, snippet, pubDate);
			noticias.add(noticia);
			
			indexItem = indexEndSnippet+7;
		}
		
		return noticias;
	}
	


	//metodos comunes a las clases download
	private String DownloadText(String URL, boolean esISO8859_1) {
        // Reads the whole response into one String in chunks of up to 2000 characters per read
        // call.
        int BUFFER_SIZE = 2000;
        InputStream in = null;
        try {
                in = OpenHttpConnection(URL);
        } catch (IOException e1) {
                e1.printStackTrace();
                // A connection failure, including any error that OpenHttpConnection wraps as
                // IOException, yields "", which every parser treats as a feed with no items.
                return "";
        }

        InputStreamReader isr = null;
        String str="";
        char[] inputBuffer = new char[BUFFER_SIZE];
        
        try {
        	// The flag picks ISO-8859-1; otherwise the reader uses the platform default charset.
        	if(esISO8859_1 && in!=null){
        		isr = new InputStreamReader(in,"ISO-8859-1");
        	}else if(in!=null){
        		isr = new InputStreamReader(in);
        	}
                int charRead;

                // read returns -1 at end of stream, which stops the loop; a read of 0 characters
                // would also stop it.
                while ((charRead = isr.read(inputBuffer))>0) 
                {                    
                        //---convert the chars to a String---
                        String readString = 
                            String.copyValueOf(inputBuffer, 0, charRead);
                        str += readString;
                        // copyValueOf has already copied the characters into readString, so the
                        // buffer can be refilled.
                        inputBuffer = new char[BUFFER_SIZE];
                }
                in.close();
        } catch (UnsupportedEncodingException e) {
        	// An unsupported charset falls through to return whatever str holds, which here is
        	// still "".
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        	// A read error discards the partial text and returns "".
        	return "";
        }
		return str;    
	}

	/**
	 * Only the entities listed are decoded, and CDATA markers are dropped wherever they appear.
	 * "&amp;" is replaced first, so a doubly escaped "&amp;lt;" turns into "&lt;" and then into
	 * "<". Moving that line changes the output.
	 */
	String parseSpecialChars(String str){
		str = str.replace("&amp;", "&");
		str = str.replace("&lt;", "<");
		str = str.replace("&gt;", ">");
		str = str.replace("&apos;", "'");
		// The CDATA markers are removed after the entities are decoded, so an escaped
		// "&lt;![CDATA[" is removed as well.
		str = str.replace("<![CDATA[", "");
		str = str.replace("]]>", "");
		return str;
	}

	/**
	 * Opens a GET with a new DefaultHttpClient on every call, with a 3000 ms connect timeout and a
	 * 5000 ms socket read timeout, and returns the response body stream, which DownloadText reads
	 * and closes.
	 */
	private InputStream OpenHttpConnection(String urlString) throws IOException 
	{
	        InputStream in = null;

			try {
		        HttpGet httpGet = new HttpGet(urlString);
		        // Every request carries this fixed desktop-browser User-Agent header.
		        httpGet.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36");
		        BasicHttpParams params = new BasicHttpParams();
		        int timeoutConnection = 3000;
		        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

		        int timeoutSocket = 5000;
		        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		       
		        DefaultHttpClient mHttpClient = new DefaultHttpClient(params);
		        HttpResponse httpResponse;
				httpResponse = mHttpClient.execute(httpGet);
				in = httpResponse.getEntity().getContent();
			} catch (Exception e) {
				// Any exception, including ones that are not IOException such as a malformed URL,
				// is logged with its text only and replaced by a new IOException, so DownloadText
				// turns it into "".
				Log.d("errorOpenHTTPConnection",e.toString());
                throw new IOException("Errorconnecting");
			}
	        
	        // The status code is not looked at, so the body of any HTTP response, not only 200, is
	        // returned to the parser.
	        return in;
	}


	/**
	 * Sends a source-view event by requesting the analytics path with the source id and the did
	 * value appended as given; the returned text is ignored.
	 */
	public void registrarVistaFuente(int f, String did) {
		
		String url = URL_MASVISTAS.replace("feed.php", "analytics/VistaFuenteNoticia.php")+"?f="+f+"&did="+did;
		DownloadText(url,true);
		
	}

	/**
	 * Sends an item-view event; url and titulo are URL-encoded as UTF-8 so characters such as "&"
	 * or spaces cannot break the query. The request URL is logged under "REGISTRO" and the reply
	 * is discarded.
	 */
	public void registrarVistaNoticia(int f, String did, String url, String titulo) {
		String urlRegistro;
		try {
			urlRegistro = URL_MASVISTAS.replace("feed.php", "analytics/VistaNoticia.php")+"?f="+f+"&did="+did+"&url="+URLEncoder.encode(url,"utf-8")+"&titulo="+URLEncoder.encode(titulo,"utf-8");
			Log.d("REGISTRO",urlRegistro);
			DownloadText(urlRegistro,true);
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 were unsupported, the event would not be sent and the error would only be
			// printed.
			e.printStackTrace();
		}
		
	}

	/**
	 * Display name for a source id. CAPITALRADIO, INVERTIRENDIVIDENDOS, INVERSORBOLSA and unknown
	 * ids have no case and get "".
	 */
	public static String getName(int fuente){
		String name = "";
		switch (fuente) {
		case CINCODIAS:
			name = "CincoDias";
			break;
		case ELECONOMISTA:
			name = "elEconomista";
			break;
		case EXPANSION:
			name = "Expansion";
			break;
		case BOLSAMANIA:
			name = "Bolsamania";
			break;
		case INVERTIA:
			name = "Invertia";
			break;
		case NORBOLSA:
			name = "Norbolsa";
			break;
		case BOLSACANARIA:
			name = "Invertir y Especular (B. Canaria)";
			break;
		case DIVIDENDODOGMA:
			name = "Dividendo Dogma";
			break;
		case DONDIVIDENDO:
			name = "Don Dividendo";
			break;
		case GURUSBLOG:
			name = "Gurus Blog";
			break;
		case ESTRATEGIASDEINVERSIONVIDEOS:
			name = "Estrategias de Inversi\u00f3n Videos";
			break;
		case BOLSAMANIATV:
			name = "Bolsamania TV";
			break;
		case MASLEIDAS:
			name = "M\u00e1s Le\u00eddas";
			break; 
		case MERCADOSENCONTINUO:
			name = "Mercados en Continuo";
			break;
		case ROBERTOMORO:
			name = "Roberto Moro";
			break;
		case XTB:
			name = "XTB";
			break;
		case CAZADIVIDENDOS:
			name = "Cazadividendos";
			break;
		case GESTIONARADIO:
			name = "Gestiona Radio";
			break;
		default:
			break;
		}
		return name;
	}
	
	
}
