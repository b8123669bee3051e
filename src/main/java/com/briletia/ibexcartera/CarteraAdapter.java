/*
 * Renders the portfolio list, turning each Valor into a valorcartera row. A row shows the holding
 * as titles x purchase price, the current quote, the total and percentage gain since purchase, the
 * time of the quote, and today's change in money and percent. Amounts are computed as doubles and
 * rounded half-up through BigDecimal. Green 0xff4cbb17 and red 0xffcc1100 follow the sign. Rows
 * are reused from convertView, so every field is set again on each call.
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

public class CarteraAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<Valor> listaValores;

	public CarteraAdapter(Context context, List<Valor> valores) {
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
		
		// A position past the end of the list returns convertView unchanged, which may be null.
		if(listaValores!=null && listaValores.size()>position)
			valor = listaValores.get(position);		
		else
			return convertView;
		
		View v = convertView;
		TextView tvnombre = null;
		TextView preciocompra = null;
		TextView cotizacion = null;
		
		ImageView flechavalor = null;
		TextView valor_actual = null;
		TextView rentabilidadp = null;

		TextView hoy = null;
		TextView rentabilidadhoy = null;
		TextView rentabilidadphoy = null;

		if (null == v) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.valorcartera, null);
		}

		tvnombre = (TextView) v.findViewById(R.id.nombre);
		preciocompra = (TextView) v.findViewById(R.id.preciocompra);
		cotizacion = (TextView) v.findViewById(R.id.cotizacion);

		flechavalor = (ImageView) v.findViewById(R.id.flechavalor);

		valor_actual = (TextView) v.findViewById(R.id.rentabilidad);

		rentabilidadp = (TextView) v.findViewById(R.id.rentabilidadp);
		hoy = (TextView) v.findViewById(R.id.hoy);
		rentabilidadhoy = (TextView) v.findViewById(R.id.rentabilidadhoy);
		rentabilidadphoy = (TextView) v.findViewById(R.id.rentabilidadphoy);

		tvnombre.setText(valor.getSimbolo());

		String text;

		// For example 100 titles at 12.5 give "100 x 12.5"; the currency is appended only when mc
		// is 1.
		text = valor.getTitulos() + " x " + valor.getPreciocompra();

		if (valor.mc == 1)
			text = text + " " + valor.getCurrency();

		preciocompra.setText(text);
		cotizacion.setText(valor.getCotizacion());

		int color = 0;
		BigDecimal bigdvalor_actual = new BigDecimal(0);

		// A quote of 0.0 is treated as no price: the gain shows "-" and bigdvalor_actual stays 0.
		// Otherwise, with quote 13.0, price 12.5 and 100 titles, (13.0 - 12.5) * 100 = 50 shows as
		// "50.00".
		if (valor.getCotizacionD() != 0.0) {

			double vac = (valor.getCotizacionD() - valor.getPreciocompra());
			vac = vac * valor.getTitulos();

			bigdvalor_actual = new BigDecimal(vac);
			bigdvalor_actual = bigdvalor_actual.setScale(2,
					BigDecimal.ROUND_HALF_UP);
			valor_actual.setText(bigdvalor_actual + "");
		} else

		{
			valor_actual.setText("-");

		}

		// flechita y signo- en valores negativos
		if (bigdvalor_actual.toString().indexOf('-') != 0) {

			if (valor.getCotizacionD() != 0.0)
				flechavalor
						.setImageResource(R.drawable.flechaverdepeq);
			else
				flechavalor.setImageDrawable(null);

			color = 0xff4cbb17;
		} else {
			flechavalor
					.setImageResource(R.drawable.flecharojapeq);

			color = 0xffcc1100;
		}

		flechavalor.setVisibility(View.VISIBLE);

		valor_actual.setTextColor(color);

		// porcentaje
		if (valor.getPreciocompra() != 0.0 && valor.getCotizacionD() != 0.0) {
			double vacp = ((valor.getCotizacionD() - valor.getPreciocompra()) / valor
					.getPreciocompra()) * 100.0;

			BigDecimal bigdvacp = new BigDecimal(vacp);
			bigdvacp = bigdvacp.setScale(1, BigDecimal.ROUND_HALF_UP);
			rentabilidadp.setText(bigdvacp + "%");

			rentabilidadp.setTextColor(color);
		} else {
			rentabilidadp.setText("");
		}

		// hora
		hoy.setText(context.getString(R.string.hoy)+" "+ valor.hora);

		// rentabilidadhoy
		double vac = valor.getCambioD();
		// Today's money change is the per-share change times titles, e.g. 0.25 * 100 gives
		// "25.00".
		vac = vac * valor.getTitulos();

		BigDecimal bigdvac = new BigDecimal(vac);
		bigdvac = bigdvac.setScale(2, BigDecimal.ROUND_HALF_UP);
		rentabilidadhoy.setText(bigdvac + "");

		// The colour of both of today's fields follows the text signo, not the sign of the
		// computed number.
		if (valor.signo.contains("-")) {
			rentabilidadhoy.setTextColor(0xffcc1100);
			rentabilidadphoy.setTextColor(0xffcc1100);
		} else {
			rentabilidadhoy.setTextColor(0xff4cbb17);
			rentabilidadphoy.setTextColor(0xff4cbb17);
		}
		// porcentaje
		rentabilidadphoy.setText(valor.signo + valor.getPorcentaje() + "%");
		return v;
	}

	
	/**
	 * Rounds to at most two decimals by formatting with "#.##" and parsing the text back, e.g.
	 * 3.14159 gives 3.14.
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
