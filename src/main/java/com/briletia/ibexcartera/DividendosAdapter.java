/*
 * Binds the grouped Dividendo list to rows that show the name, total dividends and yield for each
 * symbol. For every row drawn, getView queries ListadoValoresIbex for that symbol's purchase and
 * dividend totals, so the figures come from stored data, and the Dividendo object supplies only
 * the name and symbol.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class DividendosAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private List<Dividendo> listaDividendos;
	
	public DividendosAdapter(Context context,List<Dividendo> listaDividendos) {
		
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
		
		// Inflates dividendocartera only when the list offers no recycled view to reuse.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dividendocartera, null);
		}
		
		TextView nombre = (TextView)convertView.findViewById(R.id.nombre);
		nombre.setText(dividendo.getNombre());
		
		
		TextView dividendoTotalTV = (TextView)convertView.findViewById(R.id.dividendototal);
						
		ListadoValoresIbex lista = new ListadoValoresIbex(context);		
		BigDecimal compras = new BigDecimal(lista.totalComprasValor(dividendo.getSimbolo()));
		
		BigDecimal dividendototal = new BigDecimal(lista.totalDividendosValor(dividendo.getSimbolo()));
		BigDecimal rpd= new BigDecimal(0);
		
		// intValue truncates, so purchases under 1 also leave the yield at 0 and skip the
		// division.
		if(compras.intValue()>0){
			Log.d("rpd1", ""+dividendototal);
			Log.d("totalcompras", ""+compras);
			// The quotient is kept to 4 decimals, then scaled to a percentage: 25 / 300 gives
			// 0.0833, times 100 is 8.3300, shown as 8.3 after setScale(1).
			rpd = dividendototal.divide(compras,4,BigDecimal.ROUND_HALF_UP);
			Log.d("rpd2", ""+rpd);
			rpd = rpd.multiply(new BigDecimal(100));
			Log.d("rpd3", ""+rpd);
		}
			
		dividendototal = dividendototal.setScale(2,BigDecimal.ROUND_HALF_UP);
		rpd = rpd.setScale(1,BigDecimal.ROUND_HALF_UP);
		
		dividendoTotalTV.setTextColor(0xFF4CBB17);
		dividendoTotalTV.setText(""+dividendototal);
		
		TextView rpdTV = (TextView)convertView.findViewById(R.id.rpd);
		rpdTV.setTextColor(0xFF4CBB17);
		rpdTV.setText(rpd+"%"); 
		
		return convertView;
	}
	
	double roundTwoDecimals(double d) 
	{
    	DecimalFormat twoDForm = new DecimalFormat("#.##");
    	return Double.valueOf(twoDForm.format(d));
	}

	/**
	 * Removes the tagged item from the backing list and asks the ListView to redraw.
	 */
	public void onClick(View v) {
		 
		Valor item = (Valor) v.getTag();
		listaDividendos.remove(item);
		notifyDataSetChanged();

	}
	
	private void showDialog(final Valor item){

	}

}
