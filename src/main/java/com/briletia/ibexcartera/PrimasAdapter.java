/*
 * Feeds a ListView with one row per Valor, filling each row's name, quote, change, arrow icon and
 * time from the list passed to the constructor. Only a reference to the list is stored, so changes
 * made to it through that reference appear after notifyDataSetChanged.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PrimasAdapter extends BaseAdapter implements OnClickListener  {
	
	private Context context;
	private List<Valor> listaValores;
	
	
	public PrimasAdapter(Context context, List<Valor> listaValores){
		super();
		this.context = context;
		this.listaValores = listaValores;
	}
	
	@Override
	public int getCount() {
		return listaValores.size();
	}

	@Override
	public Object getItem(int position) {
		return listaValores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Guards against a position past the end of the list; in that case the recycled view,
		// possibly null, is returned unchanged.
		if (listaValores != null && listaValores.size() > position){
			Valor valor = listaValores.get(position);
			
			// Reuses the recycled row when one is given, inflating R.layout.valor only when there
			// is none.
			if (view == null) {
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.valor, null);
			}
			
			TextView nombreView = (TextView) view.findViewById(R.id.nombre);
			//añadir nombre correcto desde XML
			ValoresXML valoresxml = new ValoresXML(context);
			String nombreXML = valoresxml.getNombreXML(valor.getSimbolo());
			if(nombreXML.equals("")){
				nombreView.setText(valor.nombre);	
			}else{
				nombreView.setText(nombreXML);	
			}
			
			TextView cotizacion = (TextView) view.findViewById(R.id.cotizacion);
			cotizacion.setText(valor.getCotizacion());
			
			ImageView flecha = (ImageView) view.findViewById(R.id.flechavalor);
			
			TextView porcentaje = (TextView) view.findViewById(R.id.porcentaje);
			String textoCambio = valor.getCambio();
			
			// Hay que añadir el signo menos si el texto no lo trae
	         if(textoCambio.indexOf("-") == -1 && valor.esNegativo()){
	             // For example, a change of "0.5%" on a negative Valor is shown as "-0.5%".
	             textoCambio = "-" + textoCambio;
	         }
			porcentaje.setText(textoCambio);
			
			int color;
			
			// Negative values get the green arrow and rgb(76, 187, 23), positive ones the red
			// arrow and rgb(204, 17, 0); a value that is neither gets the minus icon in dark gray.
			if (valor.esNegativo()){
				color = Color.rgb(76, 187, 23);
				flecha.setImageResource(R.drawable.flechaverdepeq);
			}else{
				if(valor.esPositivo()){
					flecha.setImageResource(R.drawable.flecharojapeq);
					color = Color.rgb(204, 17, 0);
				}else{
					flecha.setImageResource(R.drawable.minus);
					color = Color.DKGRAY;
				}
				
			}
			
			// Set on every bind, so a recycled row always shows its arrow.
			flecha.setVisibility(View.VISIBLE);
			
			porcentaje.setTextColor(color);
			
			TextView hora = (TextView) view.findViewById(R.id.hora);
			hora.setText(valor.getHora());

		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Valor valor = (Valor) v.getTag();
		listaValores.remove(valor);
		notifyDataSetChanged();
	}
	
	private void showDialog(Valor valor) {
	}
	
	
}
