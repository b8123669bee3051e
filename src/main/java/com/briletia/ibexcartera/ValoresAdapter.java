/*
 * Supplies one ListView row per Valor in the caller's list, holding that same list object rather
 * than a copy. getView inflates R.layout.valor only when no recycled row is given, then fills
 * name, price, percentage, arrow and time. The shown name comes from ValoresXML, falling back to
 * valor.nombre. onClick removes the clicked Valor from the shared list, so the caller sees the
 * removal too.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ValoresAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<Valor> listaValores;

	public ValoresAdapter(Context context, List<Valor> listaValores){
		this.context = context;
		this.listaValores = listaValores;

	}

	public int getCount() {
		return listaValores.size();
	}

	public Object getItem(int position) {
		return listaValores.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A null list or an out-of-range position returns convertView untouched, which may be
		// null.
		if(listaValores==null)return convertView;
		if(listaValores.size()<=position)return convertView;
		Valor valor=listaValores.get(position);

		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.valor, null);
		}

		TextView tvNombre=(TextView)convertView.findViewById(R.id.nombre);
		ValoresXML valoresXML=new ValoresXML(context);

		String nombresXML=valoresXML.getNombreXML(valor.getSimbolo());
		// An empty name from ValoresXML means no mapped name, so the Valor's own nombre is shown.
		if(nombresXML.equals(""))
						tvNombre.setText(valor.nombre);
		else			tvNombre.setText(nombresXML);

		TextView tvCotizacion=(TextView)convertView.findViewById(R.id.cotizacion);
		tvCotizacion.setText(valor.getCotizacion());

		ImageView flechavalor=(ImageView)convertView.findViewById(R.id.flechavalor);

		TextView tvPorcentaje=(TextView)convertView.findViewById(R.id.porcentaje);
		int color;

		String porcentaje=valor.getPorcentaje();
		// Adds the sign only when missing: "1.2" becomes "1.2%", while "1.2%" stays as is.
		if(porcentaje.indexOf("%")==-1)porcentaje=porcentaje+"%";
		tvPorcentaje.setText(porcentaje);

		// Falling values get red text and a red arrow, rising ones green, anything else grey with
		// a minus icon.
		if(valor.esNegativo()){
			color= 0xFFCC1100;
			flechavalor.setImageResource(R.drawable.flecharojapeq);
		}
		else if(valor.esPositivo()){
			color= 0xFF4CBB17;
			flechavalor.setImageResource(R.drawable.flechaverdepeq);
		}
		else {
			color=0xFF444444;
			flechavalor.setImageResource(R.drawable.minus);
		}
		// Set on every bind, because a recycled row arrives with whatever state it last had.
		flechavalor.setVisibility(View.VISIBLE);

		tvPorcentaje.setTextColor(color);

		TextView tvHora=(TextView)convertView.findViewById(R.id.hora);
		tvHora.setText(valor.getHora());

		return convertView;

	}

	// quitar de la lista el valor asociado a la vista pulsada
	public void onClick(View v) {
		// Expects the clicked view's tag to hold a Valor; remove matches it through equals, and
		// notifyDataSetChanged redraws the list.
		Valor valor=(Valor)v.getTag();
		listaValores.remove(valor);
		this.notifyDataSetChanged();
	}

	private void showDialog(Valor valor) {
	}
}
