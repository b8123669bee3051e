package com.briletia.ibexcartera;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Obtiene la URL del stream a partir de una lista M3U.
 */
public class ParserM3UToURL {

	/**
	 * Descarga la lista y devuelve su primera entrada (la primera linea no vacia que no es un
	 * comentario "#"). Si no se puede leer o no hay entradas devuelve la url recibida.
	 */
	public static String parse(String url) {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			try {
				String line;
				while ((line = rd.readLine()) != null) {
					line = line.trim();
					if (!line.equals("") && !line.startsWith("#")) {
						return line;
					}
				}
			} finally {
				rd.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
