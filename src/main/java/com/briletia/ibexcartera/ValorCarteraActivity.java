/*
 * Shows the detail of one portfolio holding, identified by the "simbolo", "valor" and "mc" extras
 * of the launching Intent. onCreate wires navigation buttons and a refresh button, while onResume
 * and refresh both call ponerValorDetalleCartera, which runs this activity's run() on a new
 * thread. run() fills the shared fields valor and listaCotizacionCartera, falling back to stored
 * holdings when the current list is empty, then signals handler. handler applies those fields to
 * the views on the main thread, so run() must finish assigning them before it sends the message.
 */
package com.briletia.ibexcartera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ValorCarteraActivity extends AppCompatActivity implements Runnable{

    private Button editar;
    private Button cartera;
    private Button dividendos;
    private Button actualizar;

    String simbolo;
    private String nombrevalor;
    private TextView tvHoy;

    private ImageView verGrafico;

    private Valor valor;
    List<Valor> listaCotizacionCartera;
    ArrayList<String> arrayTucartera;
    String [] valores;
    String [] simbolos;

    private ListView list;

    private ProgressDialog pd;

    int seleccion=-1;
    int seleccion2=-1;
    // 1 = mercado continuo
    private int mc=1;
    private LinearLayout linearlayout;
    private LinearLayout logoibex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carteradetallevalor);
        Intent i=getIntent();
        simbolo=i.getStringExtra("simbolo");
        nombrevalor=i.getStringExtra("valor");
        // mc defaults to 1 when the extra is absent; it chooses the quote source in run() and
        // whether the chart screen receives valor_espana=false.
        mc=i.getIntExtra("mc",1);

        editar=(Button)findViewById(R.id.editar);
        editar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ValorCarteraActivity.this, GestionCartera.class);
                startActivity(i);
            }

        });

        verGrafico=(ImageView)findViewById(R.id.vergrafico);
        verGrafico.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(ValorCarteraActivity.this, FichaValor.class);
                i.putExtra("simbolo", simbolo);
                // Only markets other than 1 add the flag; for mc==1 the extra is left unset.
                if(mc!=1){
                    i.putExtra("valor_espana",false);
                }
                startActivity(i);
            }
        });


        list=(ListView)findViewById(R.id.list);

        cartera = (Button) findViewById(R.id.btn_cartera);
        cartera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent(ValorCarteraActivity.this, ValoresCarteraActivity.class);
                startActivity(i);
            }

        });
        dividendos = (Button) findViewById(R.id.btn_dividendos);
        dividendos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ValorCarteraActivity.this, DividendosValor.class);
                i.putExtra("simbolo", simbolo);
                i.putExtra("nombrevalor", nombrevalor);
                startActivity(i);
            }
        });

        actualizar = (Button) findViewById(R.id.actualizar);
        actualizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each tap starts another worker thread through the same path onResume uses.
                ponerValorDetalleCartera();
            }
        });

        tvHoy=(TextView)findViewById(R.id.hoy);
        TextView tvValor=(TextView)findViewById(R.id.nombrevalor);
        tvValor.setText(nombrevalor);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the data on first display and each time the activity comes back
        // to the foreground.
        ponerValorDetalleCartera();
    }

    void ponerValorDetalleCartera(){
        // The activity is its own Runnable, so the thread executes run() below.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Runs off the UI thread and only assigns fields; view updates are left to handler.
     */
    public void run() {
        Log.d("run", "run");
        ListadoValoresIbex ibex = new ListadoValoresIbex(getApplicationContext());
        new ListadoValoresIbex(getApplicationContext());
        valor = new Valor("", "");

        ListadoValoresIbex vi;
        // mc==1 reads the quote through obtenerValor, any other value through obtenerValorYahoo;
        // both then load the holding list with obtenerCotizacionValorCartera.
        if(mc==1){
            valor = ibex.obtenerValor(simbolo);
            vi = new ListadoValoresIbex(getApplicationContext());
            listaCotizacionCartera= vi.obtenerCotizacionValorCartera(simbolo);
        }
        else{
            valor = ibex.obtenerValorYahoo(simbolo);
            vi = new ListadoValoresIbex(getApplicationContext());
            listaCotizacionCartera= vi.obtenerCotizacionValorCartera(simbolo);

        }
        for(int i=0;i<listaCotizacionCartera.size(); i++)
            Log.d("ValorCarteraActivity", "i="+i+" "+ listaCotizacionCartera.get(i).titulos);

        if(listaCotizacionCartera.size()==0)
        //si no hay valor español con la cotizacion actual, hay que poner el que tiene almacenado.
            listaCotizacionCartera= vi.leerValorCartera(simbolo);

        // The message code is never read; the message only tells handler that valor and
        // listaCotizacionCartera are ready.
        handler.sendEmptyMessage(0);
    }
    /**
     * The no-argument Handler is built while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){

            int color=0;
            valor.getCambio();
            String cotizacion=valor.getCotizacion();
            // With an empty quote the change, percentage, price and time views keep whatever they
            // showed before, but the holding list below is still refreshed.
            if(!"".equals(cotizacion)){
                // Red for a falling value, green for a rising one, grey when unchanged.
                if(valor.esNegativo())color=0xFFCC1100;
                else if(valor.esPositivo())color=0xFF4CBB17;
                else color=0xFF444444;
                TextView tv=(TextView)findViewById(R.id.cambio);
                tv.setText(valor.getCambio());
                tv.setTextColor(color);

                tv=(TextView)findViewById(R.id.porcentaje);
                tv.setText(valor.getPorcentaje()+"%");
                tv.setTextColor(color);
                tv=(TextView)findViewById(R.id.cotizacion);
                tv.setText(valor.getCotizacion());
                tv=(TextView)findViewById(R.id.hora);
                tv.setText(valor.getHora());

            }


            CarteraValorAdapter adapter = new CarteraValorAdapter(ValorCarteraActivity.this, listaCotizacionCartera);
            if(listaCotizacionCartera.size()>0){
                // Today's amount is the first entry's change per share times its share count,
                // rounded half-up to two decimals; for example a change of 0.25 with 150 shares
                // gives 37.5, shown as 37.50.
                double cambioValorHoy=listaCotizacionCartera.get(0).getCambioD();
                BigDecimal bda = new BigDecimal(cambioValorHoy* listaCotizacionCartera.get(0).getTitulos());
                BigDecimal bdaHoy=bda.setScale(2, BigDecimal.ROUND_HALF_UP);
                tvHoy.setText(getString(R.string.hoy)+": "+ listaCotizacionCartera.get(0).signo +listaCotizacionCartera.get(0).getPorcentaje()+"% "+bdaHoy+Prefs.SIMBOLO_MONEDA);
                // The line is green unless the first entry's sign contains "-", in which case it
                // turns red.
                color= 0xFF4CBB17;
                if(	listaCotizacionCartera.get(0).signo.contains("-"))color= 0xFFCC1100;
                tvHoy.setTextColor(color);
            }
            // The adapter is set even for an empty list, which clears the rows.
            list.setAdapter(adapter);

        }
    };

    /**
     * Compares the mobile and wifi network states and returns true if either is CONNECTED; every
     * other state combination returns false.
     */
    public static boolean checkConn(Context contexto) {
        ConnectivityManager connec;
        connec =  (ConnectivityManager)contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        else if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED  ) {
            return false;
        }
        return false;
    }


}
