/*
 * Keeps one shared, fixed table of market indices and looks entries up by symbol. The table is
 * filled once when the class loads, by the initializer block of an anonymous ArrayList subclass.
 * Each lookup scans it in order, comparing getSimbolo() with the argument, so a null argument
 * never matches.
 */
package com.briletia.ibexcartera;

import java.util.ArrayList;

public class Mercados {
	public static ArrayList<Mercado> mercados = new ArrayList<Mercado>() {
		{
			add(new Mercado("DOW JONES", "DOW-JONES", "USD", "elecon"));
			add(new Mercado("IBEX 35", "IBEX-35", "EUR", "elecon"));
			add(new Mercado("ESTX50 EUR P", "^STOXX50E", "EUR", "yahoo"));
			add(new Mercado("EURONEXT BEL-20", "^BFX", "EUR", "yahoo"));
			add(new Mercado("CAC 40", "^FCHI", "EUR", "yahoo"));
			add(new Mercado("DAX", "^GDAXI", "EUR", "yahoo"));
			add(new Mercado("FTSE 100", "^FTSE", "GBP", "yahoo"));
			add(new Mercado("FTSE MIB", "FTSEMIB.MI", "EUR", "yahoo"));
			add(new Mercado("PSI 20", "PSI20.LS", "EUR", "yahoo"));
			add(new Mercado("AEX", "^AEX", "EUR", "yahoo"));
			add(new Mercado("NASDAQ-100", "^NDX", "USD", "yahoo"));
			add(new Mercado("S&P 500", "^GSPC", "USD", "yahoo"));
			add(new Mercado("NASDAQ Composite", "^IXIC", "USD", "yahoo"));
			add(new Mercado("MERVAL BUENOS AIR", "^MERV", "ARS", "yahoo"));
			add(new Mercado("IBOVESPA    -", "^BVSP", "BRL", "yahoo"));
			add(new Mercado("IPC", "^MXX", "MXN", "yahoo"));
			add(new Mercado("IPSA SANTIAGO DE ", "^IPSA", "CLP", "yahoo"));
			add(new Mercado("Nikkei 225", "^N225", "JPY", "yahoo"));
		}
	};

	/**
	 * Names come back in table order, so index i here lines up with index i of mercados and with
	 * what getPositionIndex returns.
	 */
	public static String[] getNombres() {
		String[] nombres = new String[mercados.size()];
		for (int i = 0; i < mercados.size(); i++) {
			nombres[i] = mercados.get(i).getNombre();
		}
		return nombres;
	}

	public static int getPositionIndex(String simb) {
		for (int i = 0; i < mercados.size(); i++) {
			if (mercados.get(i).getSimbolo().equals(simb))
				return i;
		}
		// No match gives 0, the same as the first entry: getPositionIndex("XYZ") and
		// getPositionIndex("DOW-JONES") both return 0.
		return 0;
	}

	public static String getNombre(String simb) {
		String nombre = "";
		// The scan does not stop at a match, so if two entries shared a symbol the later name
		// would win; with no match the result stays empty.
		for (int i = 0; i < mercados.size(); i++) {
			if (mercados.get(i).getSimbolo().equals(simb)) {
				nombre = mercados.get(i).getNombre();
			}
		}
		return nombre;
	}

	public static Mercado getMercado(String simb) {
		for (int i = 0; i < mercados.size(); i++) {
			if (mercados.get(i).getSimbolo().equals(simb))
				return mercados.get(i);
		}
		return null;
	}
}
