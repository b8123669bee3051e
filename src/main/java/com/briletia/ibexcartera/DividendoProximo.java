/*
 * Plain holder for an upcoming dividend that keeps the amount and date as text; the four-argument
 * constructor leaves confirmado at its default of true.
 */
package com.briletia.ibexcartera;

public class DividendoProximo {

	String simbolo = "";
	String nombre = "";
	String dividendo = "";
	String fecha = "";
	boolean confirmado = true;
	
	DividendoProximo(String s, String n, String d, String f){
		this.simbolo = s;
		this.nombre = n;
		this.dividendo = d;
		this.fecha = f;
	}
	
	DividendoProximo(String s, String n, String d, String f, boolean c){
		this.simbolo = s;
		this.nombre = n;
		this.dividendo = d;
		this.fecha = f;
		this.confirmado = c;
	}
	
}
