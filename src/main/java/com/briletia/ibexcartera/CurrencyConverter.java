package com.briletia.ibexcartera;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Exchange rate between two currencies, fetched when it is built: quote.price is the number of
 * "to" units per one "from" unit, read from the quote feed of the pair (FROMTO=X), where the price
 * is field 2. quote stays null when the rate can't be had.
 */
public class CurrencyConverter {

	private static final String URL_PAR = "http://quotes-feed.example/quotes/cotizaciones_valores_inter/";

	Quote quote;

	static class Quote {
		double price;

		Quote(double price) {
			this.price = price;
		}
	}

	public CurrencyConverter(String from, String to) {
		if (from.equals(to)) {
			quote = new Quote(1.0);
			return;
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(URL_PAR + from + to + "=X.txt").openConnection();
			con.setConnectTimeout(3000);
			con.setReadTimeout(6000);
			InputStream in = con.getInputStream();
			String respuesta = new String(in.readAllBytes());
			in.close();
			String[] campos = respuesta.replace("\"", "").split(",");
			quote = new Quote(Double.parseDouble(campos[2].trim()));
		} catch (Exception e) {
			Log.d("CurrencyConverter", from + to + " " + e);
		}
	}
}
