package com.briletia.ibexcartera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter for the grouped holdings of GestionDividendos. Row i is valores.get(i) and shows
 * its name (Valor has no toString, so the text is set here).
 */
public class SpinDividendoAdapter extends ArrayAdapter<Valor> {

    public SpinDividendoAdapter(Context context, List<Valor> valores, int resource) {
        super(context, resource, valores);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setText(getItem(position).getNombre());
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
        tv.setText(getItem(position).getNombre());
        return tv;
    }
}
