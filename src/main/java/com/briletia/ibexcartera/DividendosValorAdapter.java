/*
 * Binds one row per individual dividend record of a single symbol, showing the symbol, the amount
 * per share, the number of shares and their product. Unlike DividendosAdapter, it queries nothing:
 * every figure comes from the Dividendo object at that position.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class DividendosValorAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private List<Dividendo> listaDividendos;
	
	public DividendosValorAdapter(Context context,List<Dividendo> listaDividendos) {
		
		this.context = context;
		this.listaDividendos = listaDividendos;

	}

	public int getCount() {	
		
		return listaDividendos.size();
		
	}


	public Object getItem(int position) {
		return listaDividendos.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {

		final Dividendo dividendo = listaDividendos.get(position);
		
		// Inflates dividendovalor only when no recycled view is available.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dividendovalor, null);
		}
		
		TextView simbolo = (TextView)convertView.findViewById(R.id.nombre);
		simbolo.setText(dividendo.getSimbolo());
		
		TextView dividendoTV = (TextView)convertView.findViewById(R.id.dividendo);
		// The per-share amount is shown unrounded through Double.toString, so 0.35 prints as 0.35
		// and a whole amount such as 1 prints as 1.0.
		dividendoTV.setText(this.listaDividendos.get(position).getDividendo().toString()+" €");

		TextView titulos = (TextView)convertView.findViewById(R.id.titulos);
		titulos.setText(""+this.listaDividendos.get(position).getTitulos());
				
		TextView dividendoTotalTV = (TextView)convertView.findViewById(R.id.dividendototal);
			
		// Multiplies in double, then rounds the exact BigDecimal of that product to cents, half
		// up; for example 0.35 per share times 120 shares gives 42.00.
		BigDecimal dividendototal = new BigDecimal(dividendo.getDividendo()*dividendo.getTitulos());
		dividendototal = dividendototal.setScale(2,BigDecimal.ROUND_HALF_UP);
		
		dividendoTotalTV.setTextColor(0xFF4CBB17);
		
		dividendoTotalTV.setText(""+dividendototal);
				
		return convertView;
	}
	
	double roundTwoDecimals(double d) 
	{
    	DecimalFormat twoDForm = new DecimalFormat("#.##");
    	return Double.valueOf(twoDForm.format(d));
	}

	/**
	 * Removes the tagged item from the backing list and redraws the rows.
	 */
	public void onClick(View v) {
		 
		Valor item = (Valor) v.getTag();
		listaDividendos.remove(item);
		notifyDataSetChanged();

	}
	
	private void showDialog(final Valor item){

	}

}
