/*
 * Adapts a list of Alerta objects to read-only rows in the alert screen. The list is stored as
 * given, so it is shared with the caller, and addItem appends to it and refreshes the view.
 * getView reuses convertView when available and renders each row as the symbol plus a condition
 * line, coloured by whether the alert is active.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlertasAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Alerta> listaAlertas = new ArrayList<Alerta>();

    public AlertasAdapter(Context context, List<Alerta> listaAlertas) {
        this.context = context;
        this.listaAlertas = listaAlertas;
    }


    @Override
    public int getCount() {
        return listaAlertas.size();
    }

    @Override
    public Object getItem(int position) {
        return listaAlertas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are only stable while the list is unchanged.
        return position;
    }

    public void addItem(final Alerta item) {
        listaAlertas.add(item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        final Alerta alerta = listaAlertas.get(position);
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.alerta, null);
        }

        TextView txtSimbolo = (TextView) v.findViewById(R.id.simbolo);


        txtSimbolo.setText(alerta.simbolo);

        TextView txtCondicion = (TextView) v.findViewById(R.id.condicion);
        String[] condiciones = context.getResources().getStringArray(R.array.condiciones_alertas);
        String texto = context.getString(R.string.cotizacion);

        // The condition text is built as the label, then ">" for codes 0 and 2 or "<" otherwise,
        // then the reference. Condition 3 with a percentage of "-2" gives the label, " < " and
        // "-2%".
        if (alerta.condicion==0 || alerta.condicion==2) //superior
            texto+=" > ";
        else //inferior
            texto+=" < ";
        if (alerta.condicion==0 || alerta.condicion==1)
            texto+=alerta.precioreferencia+ Prefs.SIMBOLO_MONEDA;
        else
            texto+=alerta.porcentajereferencia+"%";

        txtCondicion.setText(""+texto);

        // The colours are ARGB values: green marks an active alert and red an inactive one.
        if (alerta.activa)
            txtCondicion.setTextColor(0xff4cbb17);
        else
            txtCondicion.setTextColor(0xffcc1100);
        return v;
    }

    private void showDialog(Valor v) {

    }

    @Override
    public void onClick(View view) {

    }

}
