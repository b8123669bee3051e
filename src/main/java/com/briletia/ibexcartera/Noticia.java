/*
 * Holds one news item tied to a symbol; when only the symbol is given, title, link, description
 * and date stay as empty strings.
 */
package com.briletia.ibexcartera;

public class Noticia {
	String title = "";
	String link = "";
	String description = "";
	String pubDate = "";
	String simbolo;

	Noticia(String simbolo) {
		this.simbolo = simbolo;
	}

	Noticia(String simbolo, String title, String link, String description, String pubDate) {
		this.simbolo = simbolo;
		this.title = title;
		this.link = link;
		this.description = description;
		this.pubDate = pubDate;
	}
}
