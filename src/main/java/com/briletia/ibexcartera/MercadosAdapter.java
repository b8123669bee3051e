/*
 * Fills a ListView with one row per market, showing a display name, price, optional volume, and a
 * change percentage with a coloured arrow and a time. The adapter keeps a reference to the
 * caller's list rather than a copy, so removals made through onClick change that same list.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MercadosAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<Mercado> listaValores;

    public MercadosAdapter(Context context, List<Mercado> listaValores) {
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
        // A position at or past the end hands back convertView untouched, which may be null.
        if (listaValores.size() <= position)
            return convertView;
        Mercado valor = listaValores.get(position);

        View view = convertView;
        // Rows are recycled: a new view is inflated only when the ListView offers no old one. So
        // every field below must be set on each call, to overwrite what the previous row left
        // there.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.mercado, null);
        }

        TextView nombre = (TextView) view.findViewById(R.id.nombre);
        ValoresXML valoresXML = new ValoresXML(context);
        String nombreXML = valoresXML.getNombreXML(valor.getSimbolo());
        // A non-empty name from ValoresXML for this symbol overrides the market's own nombre
        // field.
        if (nombreXML.equals("")) {
            nombre.setText(valor.nombre);
        } else {
            nombre.setText(nombreXML);
        }
        TextView cotizacion = (TextView) view.findViewById(R.id.cotizacion);
        cotizacion.setText(valor.getCotizacion());
        TextView volumen = (TextView) view.findViewById(R.id.volumen);
        // Volume is hidden with GONE, not just left blank, so a recycled row collapses the line
        // when this market has no volume.
        if (valor.getVolumenConPuntos().length() > 0) {
            volumen.setText("Vol: " + valor.getVolumenConPuntos());
            volumen.setVisibility(View.VISIBLE);
        } else
            volumen.setVisibility(View.GONE);

        ImageView flecha = (ImageView) view.findViewById(R.id.flechavalor);
        TextView porcentaje = (TextView) view.findViewById(R.id.porcentaje);
        porcentaje.setText(valor.getPorcentaje() + "%");

        int color;
        // Negative is tested first; a value that is neither negative nor positive gets the minus
        // icon in dark grey.
        if (valor.esNegativo()) {
            flecha.setImageResource(R.drawable.flecharojapeq);
            color = Color.rgb(204, 17, 0);
        } else {
            if (valor.esPositivo()) {
                flecha.setImageResource(R.drawable.flechaverdepeq);
                color = Color.rgb(76, 187, 23);
            } else {
                flecha.setImageResource(R.drawable.minus);
                color = Color.DKGRAY;
            }
        }
        flecha.setVisibility(View.VISIBLE);
        porcentaje.setTextColor(color);

        TextView hora = (TextView) view.findViewById(R.id.hora);
        hora.setText(valor.getHora());

        return view;
    }

    public void onClick(View view) {
        Valor valor = (Valor) view.getTag();
        // notifyDataSetChanged makes the ListView call getCount and getView again, so the removed
        // row disappears.
        listaValores.remove(valor);
        notifyDataSetChanged();
    }

    private void showDialog(Valor valor) {
    }

}
