/*
 * Renders the list of upcoming dividends (DividendoProximo) as dividendoproximo rows, each showing
 * a display name, the amount followed by Prefs.SIMBOLO_MONEDA, and the date. Rows whose dividend
 * is not confirmed are dimmed. The list is kept by reference, and rows are recycled through
 * convertView.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CalendarioDividendosAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private List<DividendoProximo> listaDividendos;

	public CalendarioDividendosAdapter(Context context,
			List<DividendoProximo> valores) {
		this.context = context;
		this.listaDividendos = valores;
	}

	@Override
	public int getCount() {
		return listaDividendos.size();
		
	}

	@Override
	public Object getItem(int position) {
		return listaDividendos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DividendoProximo valor = listaDividendos.get(position);
		View v = convertView;
		TextView tvnombre = null;
		
		TextView hora = null;

		if (null == v) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.dividendoproximo, null);
		}

		tvnombre = (TextView) v.findViewById(R.id.nombre);
		
		// Name precedence: the name ValoresXML holds for the symbol, then valor.nombre, then the
		// bare symbol when both are empty strings.
		ValoresXML valoresXml=new ValoresXML(context);
		String nombreValorXML=valoresXml.getNombreXML(valor.simbolo);
		
		if(nombreValorXML.equals(""))
		{
			if(valor.nombre.equals(""))
				tvnombre.setText(valor.simbolo);
			else
				tvnombre.setText(valor.nombre);
		}	
		else
			tvnombre.setText(nombreValorXML);
		
		TextView txtDividendo=(TextView)v.findViewById(R.id.dividendo);
		txtDividendo.setText(valor.dividendo+Prefs.SIMBOLO_MONEDA);
		
		hora = (TextView) v.findViewById(R.id.hora);
		hora.setText(valor.fecha );

		// atenuar si no está confirmado
		if (!valor.confirmado)
			v.setAlpha(.5f);
		else		
			v.setAlpha(1);
		
		return v;
	}

	// quita de la lista el elemento asociado a la vista pulsada
	@Override
	public void onClick(View v) {
		Valor valor = (Valor) v.getTag();
		listaDividendos.remove(valor);
		notifyDataSetChanged();
	}

	private void showDialog(Valor valor) {
	}

}
