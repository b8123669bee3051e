package com.briletia.ibexcartera;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Filas del listado de noticias: titulo, fecha y resumen (HTML). Una fila por noticia, en el orden
 * de la lista, porque NoticiasActivity abre listaNoticias.get(position) al pulsar.
 */
public class NoticiasAdapter extends BaseAdapter {

	private Context context;
	private List<Noticia> listaNoticias;

	public NoticiasAdapter(Context context, List<Noticia> listaNoticias) {
		this.context = context;
		this.listaNoticias = listaNoticias;
	}

	public int getCount() {
		if (listaNoticias == null) return 0;
		return listaNoticias.size();
	}

	public Object getItem(int position) {
		return listaNoticias.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Noticia noticia = listaNoticias.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.noticia, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(noticia.title);
		((TextView) convertView.findViewById(R.id.fecha)).setText(noticia.pubDate);
		TextView description = (TextView) convertView.findViewById(R.id.description);
		description.setText(Html.fromHtml(noticia.description));
		// Algunas fuentes (Más Leídas) no traen resumen
		description.setVisibility(noticia.description.equals("") ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
