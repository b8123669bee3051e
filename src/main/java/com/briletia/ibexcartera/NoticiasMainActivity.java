/*
 * Shows a menu of news sources and opens the chosen one. onCreate inflates the layout and binds
 * one button per source. Most buttons start NoticiasActivity with a "fuente" extra naming the
 * source. The radio button starts RadioPlayerActivity with a stream address and title instead.
 * When ads are enabled, a smart banner is also appended to the main layout.
 */
package com.briletia.ibexcartera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class NoticiasMainActivity extends AppCompatActivity {

    private Button masvistas_btn;
    private Button cincodias_btn,eleconomista_btn,bolsamania_btn,invertia_btn,norbolsa_btn,mercadosencontinuo_btn;
    private Button bolsamaniatv_btn,expansion_btn,rateus_btn,feedback_btn,exitButton;
    private Button cazadividendos_btn, dondividendo_btn, dividendodogma_btn;
    private Button robertomoro_btn;
    private Button restoreBackup_btn,btnMibex, estrategiasdeinversion_btn,bolsacanaria_btn;
    private Button gurusblog_btn,capitalradio_btn,gestionaradio_btn;
    private Button xtb_btn;
    /**
     * Created only when Prefs.SHOW_ADS is true, so it stays null otherwise.
     */
    private AdView adView;//Banner-Smartbanner


    /**
     * Each listener builds a fresh Intent on every click, so repeated taps start new activity
     * instances, each carrying its own source constant.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticiasmain);


        masvistas_btn=(Button)findViewById(R.id.lomasleido);

        // The key "fuente" is the contract with NoticiasActivity, which must read the same key to
        // know which source to load.
        masvistas_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i=new Intent(NoticiasMainActivity.this,NoticiasActivity.class);
                i.putExtra("fuente", NoticiasFuentes.MASLEIDAS);
                startActivity(i);}});

        cincodias_btn=(Button)findViewById(R.id.cincodias);
        cincodias_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i=new Intent(NoticiasMainActivity.this,NoticiasActivity.class);
                i.putExtra("fuente", NoticiasFuentes.CINCODIAS);
                startActivity(i);}});

        bolsamania_btn=(Button)findViewById(R.id.bolsamania);
        bolsamania_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i=new Intent(NoticiasMainActivity.this,NoticiasActivity.class);
                i.putExtra("fuente", NoticiasFuentes.BOLSAMANIA);
                startActivity(i);}});

        bolsacanaria_btn=(Button)findViewById(R.id.bolsacanaria);
        bolsacanaria_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i=new Intent(NoticiasMainActivity.this,NoticiasActivity.class);
                i.putExtra("fuente", NoticiasFuentes.BOLSACANARIA);
                startActivity(i);}});

        eleconomista_btn=(Button)findViewById(R.id.eleconomista);
        eleconomista_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i=new Intent(NoticiasMainActivity.this,NoticiasActivity.class);
                i.putExtra("fuente", NoticiasFuentes.ELECONOMISTA);
                startActivity(i);}});

        expansion_btn=(Button)findViewById(R.id.expansion);
        expansion_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(NoticiasMainActivity.this, NoticiasActivity.class);
                i.putExtra("fuente", NoticiasFuentes.EXPANSION);
                startActivity(i);
            }
        });

        invertia_btn=(Button)findViewById(R.id.invertia);
        invertia_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(NoticiasMainActivity.this, NoticiasActivity.class);
                i.putExtra("fuente", NoticiasFuentes.INVERTIA);
                startActivity(i);
            }
        });

        norbolsa_btn=(Button)findViewById(R.id.norbolsa);
        norbolsa_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(NoticiasMainActivity.this, NoticiasActivity.class);
                i.putExtra("fuente",NoticiasFuentes.NORBOLSA);
                startActivity(i);
            }
        });


        gurusblog_btn=(Button)findViewById(R.id.gurusblog);
        gurusblog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i= new Intent(NoticiasMainActivity.this,NoticiasActivity.class);
                i.putExtra("fuente", NoticiasFuentes.GURUSBLOG);
                startActivity(i);}});

        capitalradio_btn=(Button)findViewById(R.id.capitalradio);
        capitalradio_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the other buttons, this one targets the radio player. It passes the
                // source constant plus a fixed stream address under "url" and a display title
                // under "titulo".
                Intent i=new Intent(NoticiasMainActivity.this,RadioPlayerActivity.class);
                i.putExtra("fuente", NoticiasFuentes.CAPITALRADIO);
                i.putExtra("url", "http://capitalradio-live.flumotion.com/capital-radio/capitalradio.mp3");
                i.putExtra("titulo", "Capital Radio");
                startActivity(i);
            }
        });

        // Same pattern as the earlier news buttons: only the NoticiasFuentes constant differs.
        mercadosencontinuo_btn=(Button)findViewById(R.id.mercadosencontinuo);
        mercadosencontinuo_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i= new Intent(NoticiasMainActivity.this,NoticiasActivity.class);
                i.putExtra("fuente", NoticiasFuentes.MERCADOSENCONTINUO);
                startActivity(i);
            }
        });


        // The banner is built in code rather than declared in the layout, so nothing ad-related
        // exists when the flag is off.
        if(Prefs.SHOW_ADS){

            //**********Smartbanner AdView***************
            adView = new AdView(this);
            adView.setAdUnitId(Prefs.SMART_BANNER_ID);
            adView.setAdSize(AdSize.SMART_BANNER);
            // This cast requires mainLayout in the noticiasmain layout to be a LinearLayout.
            // addView appends the banner after the existing children, so it appears at the end of
            // that layout.
            LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
            layout.addView(adView);
            // The banner loads a default request with no targeting options. It needs the unit id
            // and size set above before loading.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    /**
     * Only delegates to the superclass; no state is refreshed on resume.
     */
    @Override
    public void onResume(){
        super.onResume();
    }




}
