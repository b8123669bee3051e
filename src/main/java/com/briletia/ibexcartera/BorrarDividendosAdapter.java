/*
 * Lists the dividend entries of the selected portfolio with a delete button per row. getView shows
 * the name, symbol and "dividend € x titles" for each Dividendo. It tags the button with that
 * entry and routes every button to this adapter's onClick. onClick removes the entry from the
 * shared list, deletes its row by rowid from the Dividendos table, and refreshes the view.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BorrarDividendosAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Dividendo> listaDividendos = new ArrayList<Dividendo>();

    public BorrarDividendosAdapter(Context context, List<Dividendo> listaDividendos) {
        this.context = context;
        this.listaDividendos = listaDividendos;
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
        // The position serves as the item id, so ids shift whenever an entry is removed.
        return position;
    }

    public void addItem(final Dividendo item) {
        listaDividendos.add(item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Button btnRemove;

        final Dividendo dividendo = listaDividendos.get(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.dividendoborrar, null);
        }
        TextView t=(TextView) v.findViewById(R.id.nombre);
        t.setText(dividendo.getNombre());

        t=(TextView) v.findViewById(R.id.simbolo);
        t.setText(dividendo.getSimbolo());

        t=(TextView) v.findViewById(R.id.dividendoporaccionborrar);
        // The amount is shown with a euro sign. A dividend of 0.35 on 200 titles reads "0.35 € x
        // 200".
        t.setText(dividendo.getDividendo() + " \u20ac x " +dividendo.getTitulos());


        btnRemove=(Button) v.findViewById(R.id.btnRemove);
        // The button is made non-focusable so the row stays clickable within the ListView.
        btnRemove.setFocusableInTouchMode(false);
        btnRemove.setFocusable(false);

        btnRemove.setOnClickListener(this);

        btnRemove.setTag(dividendo);

        return v;
    }

    @Override
    public void onClick(View v) {
        Dividendo dividendoPulsado= (Dividendo) v.getTag();

        // The tagged object is the same instance as in the list, so remove finds it. The row
        // disappears from the view once notifyDataSetChanged runs.
        listaDividendos.remove(dividendoPulsado);
        Log.d("borrarcarteraadapter click",dividendoPulsado.getSimbolo());
        borrarDividendo(""+ dividendoPulsado.getRowid());
        notifyDataSetChanged();

    }

    void borrarDividendo(String rowid) {

        ValoresDBAdapter db = null;
        SQLiteDatabase sqldb=null;

        // The method opens the selected portfolio's database file, resolved at click time through
        // the application context.
        db = new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context.getApplicationContext()),null);
        sqldb = db.getWritableDatabase();
        if (sqldb!=null) {
            // The rowid is bound as a parameter, so exactly the row with that id is targeted. The
            // database is closed after the delete.
            sqldb.execSQL(" DELETE FROM Dividendos WHERE rowid=? ", new String[]{rowid});
            sqldb.close();
        }
    }


    private void showDialog(Valor v) {

    }

}
