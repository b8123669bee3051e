/*
 * Renders the purchase lines of one holding with the valorcompracartera layout. Each row shows the
 * purchase cost and the current market value, both written as "total currency = price currency x
 * titles". It then shows the gain in money and as a percentage with two decimals, both coloured by
 * the gain's sign. Recycled rows come from convertView.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class CarteraValorAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private List<Valor> listaValores;

	public CarteraValorAdapter(Context context, List<Valor> valores) {
		this.context = context;
		this.listaValores = valores;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Valor valor;		
		
		if(listaValores!=null && listaValores.size()>position)
			valor = listaValores.get(position);		
		else
			return convertView;
		
		View v = convertView;
		TextView preciocompra = null;
		TextView rentabilidadp = null;

		if (null == v) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.valorcompracartera, null);
		}

		preciocompra = (TextView) v.findViewById(R.id.preciocompra);

		String text;

		double vac = valor.getPreciocompra();
		vac = (vac * valor.getTitulos());
		
		// Totals are rounded to whole units, e.g. price 12.5 and 100 titles give 1250, shown as
		// "1250 <currency> = 12.5 <currency> x 100".
		text = new BigDecimal(vac).setScale(0, BigDecimal.ROUND_HALF_UP)+" "+valor.getCurrency()+" = "+ valor.getPreciocompra() +" "+ valor.getCurrency() +" x " + valor.getTitulos();

		preciocompra.setText(text);

		
		// total actual de la compra
		TextView valormercado = (TextView) v.findViewById(R.id.valormercado);

		// The total uses the numeric quote getCotizacionD, while the formula shows the quote's
		// text from getCotizacion.
		vac = valor.getCotizacionD();
		vac = (vac * valor.getTitulos());
		
		text = new BigDecimal(vac).setScale(0, BigDecimal.ROUND_HALF_UP)+" "+valor.getCurrency()+" = "+ valor.getCotizacion() +" "+ valor.getCurrency() +" x " + valor.getTitulos();

		
		valormercado.setText(text);
		
		
		int color = 0;
		BigDecimal bigdvalor_actual = new BigDecimal(0);
		
		
		ImageView flechavalor = (ImageView) v.findViewById(R.id.flechavalor);

		
		TextView valor_actual = (TextView) v.findViewById(R.id.rentabilidad);
		
		// With quote 13.0, price 12.5 and 100 titles the gain is 50.00; a 0.0 quote shows "-" and
		// keeps the amount at 0.
		if (valor.getCotizacionD() != 0.0) {

			vac = (valor.getCotizacionD() - valor.getPreciocompra());
			vac = vac * valor.getTitulos();

			bigdvalor_actual = new BigDecimal(vac);
			bigdvalor_actual = bigdvalor_actual.setScale(2,
					BigDecimal.ROUND_HALF_UP);
			valor_actual.setText(bigdvalor_actual + "");
		} else

		{
			valor_actual.setText("-");

		}

		// color según el signo del beneficio
		if (bigdvalor_actual.toString().indexOf('-') != 0) {
			color = 0xff4cbb17;
		} else {
			color = 0xffcc1100;
		}

		valor_actual.setTextColor(color);

		rentabilidadp = (TextView) v.findViewById(R.id.rentabilidadp);

		// porcentaje
		if (valor.getPreciocompra() != 0.0 && valor.getCotizacionD() != 0.0) {
			double vacp = ((valor.getCotizacionD() - valor.getPreciocompra()) / valor
					.getPreciocompra()) * 100.0;

			BigDecimal bigdvacp = new BigDecimal(vacp);
			bigdvacp = bigdvacp.setScale(2, BigDecimal.ROUND_HALF_UP);
			rentabilidadp.setText(bigdvacp + "%");

			rentabilidadp.setTextColor(color);
		}

		
		return v;
	}

	/**
	 * Keeps at most two decimals through a "#.##" format-and-parse round trip, e.g. 1.005 formats
	 * to about 1 before parsing.
	 */
	double roundTwoDecimals(double d) {

		DecimalFormat twoDForm = new DecimalFormat("#.##");
		return Double.valueOf(twoDForm.format(d));
	}

	// quita de la lista el valor asociado a la vista pulsada
	@Override
	public void onClick(View v) {
		Valor valor = (Valor) v.getTag();
		listaValores.remove(valor);
		notifyDataSetChanged();
	}

	private void showDialog(Valor valor) {

	}

}
