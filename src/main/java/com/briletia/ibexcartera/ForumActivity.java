/*
 * Shows the forum's topic list. Each onResume starts a worker thread that builds a Forum, which
 * can register the device, then loads the index topics and the name the server holds for this
 * device. The worker then signals a Handler on the UI thread, which hides the progress bar and
 * fills the list. If the server knows a name, the Handler also locks the alias field to it. On
 * pause, the alias field is saved to Prefs.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ForumActivity extends Activity implements Runnable{
	Forum forum;
	private ListView listview;
	private LinearLayout logoibex;
	private AdView adView;
	private AdRequest adRequest;
	private String textToShare;
	private EditText editText;
	private ProgressBar progressBar;
	/**
	 * Set on every resume, so the shared text, which may be null, is always passed to
	 * TopicActivity.
	 */
	private boolean passText = false;
	/**
	 * Written by run on the worker thread and read by the handler only after run sends its
	 * message.
	 */
	private String userNameInDB="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum);
        listview = (ListView) findViewById(R.id.listview);
        logoibex = (LinearLayout) findViewById(R.id.logoibex);
        logoibex.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	        Intent myIntent = new Intent(ForumActivity.this, IBEXActivity.class);
    	        startActivity(myIntent);
    	    }
    	});
        editText = (EditText) findViewById(R.id.alias);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (Prefs.SHOW_ADS) {
        	adView = new AdView(this);
            adView.setAdUnitId(Prefs.SMART_BANNER_ID);
            adView.setAdSize(AdSize.SMART_BANNER);
            LinearLayout ll = (LinearLayout) findViewById(R.id.mainLayout);	        
            ll.addView(adView);
            adRequest = new AdRequest.Builder().build();
  	        adView.loadAd(adRequest);
        }
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	  //Save state
	    String aux=editText.getText().toString();
	    // The alias is cut to its first 20 characters before it is saved.
	    if (aux.length() > 20) aux = aux.substring(0, 20);
	    Prefs.setAliasForum(this, aux);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    Intent intent = getIntent();
        String action = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        textToShare = intent.getStringExtra(Intent.EXTRA_TEXT);//obtenemos texto a compartir
        passText = true;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.editText.setText(Prefs.getAliasForum(this));
        progressBar.setVisibility(View.VISIBLE);
		// Each resume creates a new Forum and fetches everything again.
		Thread thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread, where the views may be
	 * touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			if (!userNameInDB.equals("")) {
				editText.setText(userNameInDB, TextView.BufferType.EDITABLE);
		        editText.setEnabled(false);
		        editText.setInputType(InputType.TYPE_NULL);
			}
			if (forum.topics.size()>0) {
			  final ForumAdapter adapter =new ForumAdapter(ForumActivity.this,forum.topics);
			  listview.setAdapter(null);
			  listview.setAdapter(adapter);
			  listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {        	
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
					if (forum.topics.size()>0) {
						// The click position indexes forum.topics directly, because the adapter
						// shows that same list in the same order.
						String idTopic = forum.topics.get(position).getId();
						Intent myIntent = new Intent(ForumActivity.this, TopicActivity.class);
						myIntent.putExtra("id", idTopic);
						myIntent.putExtra("nametopic", forum.topics.get(position).getTitle());
						myIntent.putExtra("position", position);
						if (passText) {
							myIntent.putExtra("MESSAGE", textToShare);//pasamos el texto a compartir
						}
						startActivity(myIntent);
					}
				}
			});
			}
		}              
	};
	public void run() {	        	        
		forum = new Forum(this);
		forum.getTopics("");
		userNameInDB = forum.getUsernameServer();
		// The message carries no data; it only signals that the fields above are ready.
		handler.sendEmptyMessage(0);
	}
	
}
