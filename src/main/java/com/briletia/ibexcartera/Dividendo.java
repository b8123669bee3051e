/*
 * Holds one dividend record: company name, symbol, amount per share and number of shares, plus an
 * optional database row id and a user currency exchange rate that start at neutral defaults.
 */
package com.briletia.ibexcartera;

public class Dividendo {

	String simbolo = "";
	String nombre = "";
	Double dividendo = 0D;
	int titulos = 0;
	/**
	 * Stays -1 when the four-argument constructor is used, until setRowid assigns a value.
	 */
	int rowid = -1;
	int mc = 1;
	String currency = "EUR";
	
	private double cambio_moneda = 1;
	
	public Dividendo(String n,String s,Double d, int t){
		this.simbolo = s;
		this.nombre = n;
		this.dividendo = d;
		this.titulos = t;
	}
	
	public Dividendo(String n,String s,Double d, int t,int rowid){
		this.simbolo = s;
		this.nombre = n;
		this.dividendo = d;
		this.titulos = t;
		this.rowid = rowid;
	}
	
	public String getNombre(){
		return nombre;
	}
	
	public String getSimbolo(){
		return simbolo;
	}
	
	public Double getDividendo(){
		return dividendo;
	}
	
	public int getTitulos(){
		return titulos;
	}
	
	public int getRowid(){
		return rowid;
	}
	
	public void setRowid(int r){
		rowid = r;
	}
	
	public void setTipoCambioMonedaUsuario(double t){
		this.cambio_moneda = t;
	}
	
	public double getTipoCambioMonedaUsuario(){
		return this.cambio_moneda;
	}
}
