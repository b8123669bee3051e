/*
 * Renders alerts with a delete button per row and removes the tapped one. getView draws the same
 * symbol and condition text as AlertasAdapter. It tags each row's button with its Alerta and
 * routes every button to this adapter's onClick. onClick removes that alert from the shared list,
 * cancels and drops its Prefs slot by id, and refreshes the view.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BorrarAlertasAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Alerta> listaAlertas = new ArrayList<Alerta>();
    /**
     * The ARGB colours mark active alerts green and inactive ones red.
     */
    int verde=0xff4cbb17;
    int rojo=0xffcc1100;

    public BorrarAlertasAdapter(Context context, List<Alerta> listaAlertas) {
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
        return position;
    }

    public void addItem(final Alerta item) {
        listaAlertas.add(item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Button btnRemove;

        final Alerta a = listaAlertas.get(position);
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.alertaborrar, null);
        }

        TextView txtSimbolo = (TextView) v.findViewById(R.id.simbolo);


        txtSimbolo.setText(a.simbolo);

        TextView txtCondicion = (TextView) v.findViewById(R.id.condicion);
        String[] condiciones = context.getResources().getStringArray(R.array.condiciones_alertas);
        String texto = context.getString(R.string.cotizacion);

        if (a.condicion==0 || a.condicion==2) //superior
            texto+=" > ";
        else //inferior
            texto+=" < ";
        if (a.condicion==0 || a.condicion==1)
            texto+=a.precioreferencia+Prefs.SIMBOLO_MONEDA;
        else
            texto+=a.porcentajereferencia+"%";

        txtCondicion.setText(""+texto);

        if (a.activa)
            txtCondicion.setTextColor(verde);
        else
            txtCondicion.setTextColor(rojo);

        btnRemove=(Button) v.findViewById(R.id.btnRemove);
        // Making the button non-focusable lets the ListView still receive row clicks. A focusable
        // child in a row would take them.
        btnRemove.setFocusableInTouchMode(false);
        btnRemove.setFocusable(false);
        btnRemove.setOnClickListener(this);
        // The tag carries the row's Alerta, so the single shared click listener knows which alert
        // was tapped.
        btnRemove.setTag(a);


        return v;
    }

    @Override
    public void onClick(View view) {
        Alerta a= (Alerta) view.getTag();
        // The tagged object is the same instance held in the list, so removal finds it by
        // identity.
        listaAlertas.remove(a);
        anularAlerta(a.id);
        notifyDataSetChanged();
    }

    /**
     * The id is the Prefs slot index. The alert is cancelled first and then its slot data is
     * dropped.
     */
    void anularAlerta(int id) {
        Log.d("ANULARALERTA",""+id);
        Prefs.cancelAlerta(context,id);
        Prefs.dropAlerta(context,id);
    }

    private void showDialog(Valor v) {

    }

}
