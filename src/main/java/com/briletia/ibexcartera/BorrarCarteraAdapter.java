/*
 * Lists the holdings of the selected portfolio with edit and delete buttons. getView shows the
 * name, symbol and "purchase price x titles" for each Valor. Both buttons are tagged with the
 * row's Valor and share this adapter as click listener, and onClick tells them apart by view id.
 * Delete removes the item from the shared list and its row from the Cartera table of the selected
 * portfolio's database file. Edit opens EditarValorCarteraActivity with the holding's data as
 * extras.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.content.Intent;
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

public class BorrarCarteraAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Valor> listaValores = new ArrayList<Valor>();
    private int cartera;

    public BorrarCarteraAdapter(Context context, List<Valor> listaValores) {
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
        Button btnEditar;

        final Valor valor = listaValores.get(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.valorcarteraborrar, null);

        }
        TextView t=(TextView) v.findViewById(R.id.nombre);
        t.setText(valor.getNombre());

        t=(TextView) v.findViewById(R.id.simbolo);
        t.setText(valor.getSimbolo());

        t=(TextView) v.findViewById(R.id.preciocompraborrar);
        // The quantity text reads, for example, "12.5 x 100" for a purchase price of 12.5 and 100
        // titles.
        t.setText(valor.getPreciocompra().toString() + " x " +valor.getTitulos());

        btnEditar=(Button) v.findViewById(R.id.btnEditar);
        // Both buttons are made non-focusable so the ListView row itself can still be clicked.
        btnEditar.setFocusableInTouchMode(false);
        btnEditar.setFocusable(false);

        btnRemove=(Button) v.findViewById(R.id.btnRemove);
        btnRemove.setFocusableInTouchMode(false);
        btnRemove.setFocusable(false);

        btnRemove.setOnClickListener(this);
        btnEditar.setOnClickListener(this);

        // The same Valor goes on both buttons. onClick relies on the view id, not the tag, to
        // choose the action.
        btnEditar.setTag(valor);
        btnRemove.setTag(valor);

        return v;
    }

    @Override
    public void onClick(View v) {
        Valor valorPulsado= (Valor) v.getTag();

        if (v.getId()==R.id.btnRemove) {
            // The list entry is removed before the database delete, and notifyDataSetChanged then
            // redraws from the list.
            listaValores.remove(valorPulsado);
            Log.d("borrarcarteraadapter click",valorPulsado.getSimbolo());
            borrarValorCartera(""+ valorPulsado.getRowid());
            notifyDataSetChanged();
        }

        if (v.getId()==R.id.btnEditar) {
                // The rowid identifies the Cartera row to edit. The other extras carry the current
                // values to show in the form.
                Intent i=new Intent(context, EditarValorCarteraActivity.class);
                i.putExtra("cartera",cartera);
                i.putExtra("rowid", valorPulsado.getRowid());
                i.putExtra("titulos",valorPulsado.getTitulos());
                i.putExtra("valor",valorPulsado.getNombre());
                i.putExtra("precio",valorPulsado.getPreciocompra());
                i.putExtra("simbolo", valorPulsado.getSimbolo());
                context.startActivity(i);
        }

    }

    /**
     * The method opens the database file chosen by Prefs.getCarteraSeleccionadaFichero, so it acts
     * on whichever portfolio is selected at click time.
     */
    void borrarValorCartera(String rowid) {

        ValoresDBAdapter db = null;
        SQLiteDatabase sqldb=null;


        db = new ValoresDBAdapter(context.getApplicationContext(),Prefs.getCarteraSeleccionadaFichero(context),null);
        sqldb = db.getWritableDatabase();
        if (sqldb!=null) {
            // The rowid is bound as a parameter rather than concatenated into the SQL. The
            // database is closed right after the single delete.
            sqldb.execSQL(" DELETE FROM Cartera WHERE rowid=? ", new String[]{rowid});
            sqldb.close();
        }
    }


    private void showDialog(Valor v) {

    }

}
