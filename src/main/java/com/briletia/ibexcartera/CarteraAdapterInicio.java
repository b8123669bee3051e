/*
 * Renders portfolio rows for the start screen with the valorcarterainicio layout, showing holding,
 * quote, gain since purchase and today's change for each Valor. It follows the same arithmetic,
 * rounding and green/red rules as CarteraAdapter but has no time-of-quote field. Rows are recycled
 * through convertView and every field is rewritten on each call.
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

public class CarteraAdapterInicio extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<Valor> listaValores;

	public CarteraAdapterInicio(Context context, List<Valor> valores) {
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
		// No bounds check here: the position must be within listaValores, or List.get throws
		// IndexOutOfBoundsException.
		Valor valor = listaValores.get(position);		

		View v = convertView;
		TextView tvnombre = null;
		TextView preciocompra = null;
		TextView cotizacion = null;
		
		ImageView flechavalor = null;
		TextView valor_actual = null;
		TextView rentabilidadp = null;

		TextView rentabilidadhoy = null;
		TextView rentabilidadphoy = null;

		if (null == v) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.valorcarterainicio, null);
		}

		tvnombre = (TextView) v.findViewById(R.id.nombre);
		preciocompra = (TextView) v.findViewById(R.id.preciocompra);
		cotizacion = (TextView) v.findViewById(R.id.cotizacion);

		flechavalor = (ImageView) v.findViewById(R.id.flechavalor);

		valor_actual = (TextView) v.findViewById(R.id.rentabilidad);

		rentabilidadp = (TextView) v.findViewById(R.id.rentabilidadp);
		rentabilidadhoy = (TextView) v.findViewById(R.id.rentabilidadhoy);
		rentabilidadphoy = (TextView) v.findViewById(R.id.rentabilidadphoy);

		tvnombre.setText(valor.getSimbolo());

		String text;

		// E.g. 50 titles at 8.2 give "50 x 8.2", followed by the currency only when mc is 1.
		text = valor.getTitulos() + " x " + valor.getPreciocompra();

		if (valor.mc == 1)
			text = text + " " + valor.getCurrency();

		preciocompra.setText(text);
		cotizacion.setText(valor.getCotizacion());

		int color = 0;
		BigDecimal bigdvalor_actual = new BigDecimal(0);

		// A 0.0 quote means no price yet and the gain shows "-". Example: quote 9.0, price 8.2, 50
		// titles: 0.8 * 50 = 40 prints as "40.00".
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

		// rentabilidadhoy
		double vac = valor.getCambioD();
		// Today's change times titles, e.g. -0.1 * 50 gives "-5.00"; its colour comes from the
		// signo text.
		vac = vac * valor.getTitulos();

		BigDecimal bigdvac = new BigDecimal(vac);
		bigdvac = bigdvac.setScale(2, BigDecimal.ROUND_HALF_UP);
		rentabilidadhoy.setText(bigdvac + "");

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
	 * Formats with "#.##" and parses the text back, keeping at most two decimals, e.g. 2.5 stays
	 * 2.5.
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
