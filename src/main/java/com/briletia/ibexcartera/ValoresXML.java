package com.briletia.ibexcartera;

import android.content.Context;
import android.content.res.Resources;

/**
 * Display names of the Spanish values, from the parallel resource arrays simbolos_array and
 * valores_array (item i of one is the symbol of item i of the other).
 */
public class ValoresXML {

	private final String[] simbolos;
	private final String[] valores;

	public ValoresXML(Context context) {
		Resources res = context.getResources();
		simbolos = res.getStringArray(R.array.simbolos_array);
		valores = res.getStringArray(R.array.valores_array);
	}

	/** The name shown for the symbol, or "" when it is not one of the listed values. */
	public String getNombreXML(String simbolo) {
		for (int i = 0; i < simbolos.length; i++) {
			if (simbolos[i].equals(simbolo)) {
				return valores[i];
			}
		}
		return "";
	}
}
