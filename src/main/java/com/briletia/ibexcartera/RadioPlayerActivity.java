package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** 
 *
 * Activity called to start the radio stream
 */
public class RadioPlayerActivity extends AppCompatActivity implements Runnable {

    private AdView adView ;

    String streamUri ;

    private Button button_play;
    private Button button_quit;
    private TextView text_info;
    private DigitalClock digitalClock ;
    private ProgressBar progress_main;

    private BroadcastReceiver receiver;
    private Activity rootActivity;
    MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    Intent playbackServiceIntent ;
    private String titulo;
    private int fuente;
    String urlIn = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("WakeUpRadio","Radio Starts");
        rootActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radioplayer);

        // listen to status messages
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("MESSAGE");
                text_info.setText(status);
            }
        };
        registerReceiver(receiver, new IntentFilter(BackgroundAudioService.STATUS_ACTION));
        // find views
        button_play =(Button) findViewById(R.id.start);
        button_quit = (Button) findViewById(R.id.stop);
        progress_main = (ProgressBar) findViewById(R.id.progressBar);
        text_info = (TextView) findViewById(R.id.textInfo);
        // Start and Stop need the service intent, which the handler builds once the stream
        // address is known.
        button_play.setEnabled(false);
        button_quit.setEnabled(false);

        Intent intent = getIntent();
        urlIn = intent.getStringExtra("url");
        // Defaults to -1 when the extra is absent; the value is passed unchanged to
        // registrarVistaFuente.
        fuente = intent.getIntExtra("fuente",-1);
        titulo = intent.getStringExtra("titulo");
        // The title is only replaced for a non-empty titulo; otherwise the activity keeps its
        // default title.
        if (!titulo.equals("")) {
            setTitle(titulo);
        }

        if(Prefs.SHOW_ADS){
            adView = new AdView(this);
            adView.setAdUnitId(Prefs.SMART_BANNER_ID);
            adView.setAdSize(AdSize.SMART_BANNER);
            LinearLayout myLayout = (LinearLayout) findViewById(R.id.mainLayout);
            // Add the adView to it
            myLayout.addView(adView);
            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }

        (new Thread(this)).start();
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // Runs on the thread that created the activity. Until this runs, playbackServiceIntent
            // is null, so Start and Stop stay disabled.
            playbackServiceIntent = new Intent(RadioPlayerActivity.this, BackgroundAudioService.class);
            playbackServiceIntent.putExtra("stream_url",streamUri);
            button_play.setEnabled(true);
            button_quit.setEnabled(true);
        }
    };

    /*
     *  Function to hit play from XML code
     */
    public void Start(View view){
        Log.v("FreshAir", "Play button pressed");
        startService(playbackServiceIntent);
    }

    /*
     *  Function to stop from XML code
     */
    public void Stop(View view){
        text_info.setText("");
        stopService(playbackServiceIntent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void run() {

        // Addresses containing ".mp3" are used as the stream directly; any other address is passed
        // to ParserM3UToURL to obtain the stream address. This method runs on the worker thread
        // started at the end of onCreate, not the UI thread.
        if (!urlIn.contains(".mp3")) {
            streamUri = ParserM3UToURL.parse(urlIn);
        } else {
            streamUri = urlIn;
        }

        NoticiasFuentes nf = new NoticiasFuentes();
        String androidId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        nf.registrarVistaFuente(fuente,androidId);


        // Hands control back to the handler, which builds the service intent from streamUri, so
        // this message must only be sent after streamUri is assigned.
        handler.sendEmptyMessage(0);
    }
}
