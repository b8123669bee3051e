/*
 * Lists the followed stocks of the selected portfolio with a delete button per row. getView shows
 * the name and symbol for each Valor and tags the button with it. Every button shares this adapter
 * as listener, and onClick drops the tagged stock from the shared list, deletes it from the
 * Seguidos table, and refreshes the view.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BorrarSeguidosAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Valor> listaValores = new ArrayList<Valor>();

    public BorrarSeguidosAdapter(Context context, List<Valor> listaValores) {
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
        // The position serves as the item id, so ids are not stable across deletions.
        return position;
    }

    public void addItem(final Valor item) {
        listaValores.add(item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Button btnRemove;

        final Valor valor = listaValores.get(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.valorseguido, null);

        }
        TextView t=(TextView) v.findViewById(R.id.nombre);
        t.setText(valor.getNombre());

        t=(TextView) v.findViewById(R.id.simbolo);
        t.setText(valor.getSimbolo());

        btnRemove=(Button) v.findViewById(R.id.btnRemove);
        // The button is made non-focusable so that a ListView row with a button still accepts row
        // clicks.
        btnRemove.setFocusableInTouchMode(false);
        btnRemove.setFocusable(false);

        btnRemove.setOnClickListener(this);

        btnRemove.setTag(valor);

        return v;
    }

    @Override
    public void onClick(View v) {
        Valor valorPulsado= (Valor) v.getTag();

        // Removal uses the tagged instance, which is the same object held in the list.
        listaValores.remove(valorPulsado);
        borrarValorSeguido(valorPulsado.getSimbolo());
        notifyDataSetChanged();

    }

    /**
     * The delete is keyed by symbol, not rowid, so every Seguidos row with that symbol is removed
     * at once. It runs against the selected portfolio's database file.
     */
    void borrarValorSeguido(String simbolo) {

        ValoresDBAdapter db = null;
        SQLiteDatabase sqldb=null;

        db = new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context.getApplicationContext()),null);
        sqldb = db.getWritableDatabase();
        if (sqldb!=null) {
            // The symbol is bound as a parameter. The database is closed after the single
            // statement.
            sqldb.execSQL(" DELETE FROM Seguidos WHERE simbolo=? ", new String[]{simbolo});
            sqldb.close();
        }
    }


    private void showDialog(Valor v) {

    }

}
