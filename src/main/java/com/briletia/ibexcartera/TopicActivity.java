/*
 * Shows the posts of one forum topic, lets the user post a reply, switch to another topic through
 * a spinner and load older posts by scrolling to the top of the list. Every load runs run() on a
 * new background thread, started from onResume, sendMessage or getMorePosts. Flags set before the
 * thread starts (send, moreposts) choose what run() does. run() ends by messaging handler, which
 * updates the views on the main thread: it fills the spinner once, reports the send result,
 * rebuilds the list adapter from forum.messages, positions the list and stores the newest post's
 * id as the last one read for this topic.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends Activity implements Runnable {

	/**
	 * A full reload in run() replaces this with a new Forum; only the older-posts path reuses it,
	 * so its messages list grows across those loads.
	 */
	Forum forum;
	private AdView adView;
	private TextView textview;
	private ProgressBar progressBar;
	private ListView listview;
	private Spinner spinner;
	private ArrayAdapter<String> dataAdapter;

	private String topicname;
	private String topicid;
	private LinearLayout logoibex;

	private EditText editText;
	/**
	 * Set by sendMessage so the next run() posts the text before reloading; run() clears it after
	 * posting.
	 */
	private boolean send=false;
	/**
	 * Stays true until handler has shown the success toast or the error toast for the post.
	 */
	private boolean sentmessage=false;
	/**
	 * Result of postMessage: handler treats 0 as success and any other value as an error, then
	 * resets it to 0.
	 */
	private int resultado_envio=0;
	/**
	 * Spinner index of this topic; selections equal to it are ignored, so setting the initial
	 * selection does not reopen the same topic.
	 */
	private int position_this_topic;

	/**
	 * Chooses the append path in run(); moreposts_called tells handler to select row postspedidos
	 * instead of the last read post.
	 */
	private boolean moreposts=false;
	private boolean moreposts_called=false;
	/**
	 * Message count after the last full load; handler selects this row after an older-posts load.
	 */
	private int postspedidos=0;
	/**
	 * Blocks a second older-posts request until handler has processed the current one.
	 */
	private boolean pidiendo_posts=false;
	/**
	 * The topic list is fetched once per activity instance, and the spinner is filled once from
	 * it.
	 */
	private boolean lista_topics_obtenida=false;
	private boolean spinner_relleno=false;

	/**
	 * Written by the list's scroll listener and checked together when scrolling stops.
	 */
	private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentScrollState;

	private AdRequest adRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic);
		listview = (ListView)findViewById(R.id.listview);
		// Tapping a post opens MessageForumActivity with the post's HTML turned into plain text
		// and the post's user.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				Forum.Message m = (Forum.Message) parent.getItemAtPosition(pos);
				startActivity(new Intent(TopicActivity.this, MessageForumActivity.class)
						.putExtra("content", Html.fromHtml(m.getContent()).toString()).putExtra("userid", m.getUser()));
			}
		});
		logoibex= (LinearLayout) findViewById(R.id.logoibex);
		logoibex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = null;
				intent = new Intent(TopicActivity.this, ForumActivity.class);
				startActivity(intent);
			}
		});

		spinner = (Spinner) findViewById(R.id.spinner);
		// hide keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Intent intent = getIntent();
		topicid=intent.getStringExtra("id");
		topicname=intent.getStringExtra("nametopic");
		// The starting intent must carry "nametopic": a null value makes replace throw here.
		topicname=topicname.replace("IBEXAPP","");
		textview=(TextView)findViewById(R.id.titulo);
		textview.setText(getString(R.string.forums)+ topicname);

		// Defaults to 0 when the extra is absent.
		position_this_topic=intent.getIntExtra("position",0);

		// A non-empty "MESSAGE" extra prefills the reply box.
		String lastmessage = intent.getStringExtra("MESSAGE");
		editText = (EditText) findViewById(R.id.message);
		if (lastmessage!=null && !lastmessage.equals(""))
		editText.setText(lastmessage);

		// The keyboard's send action posts like the send button; returning true only for that
		// action leaves other actions to default handling.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage(null);
					handled = true;
				}
				return handled;
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// When ads are on, the banner is appended at the end of mainLayout and loaded at once.
		if (Prefs.SHOW_ADS) {
			adView = new AdView(this);
			adView.setAdUnitId(Prefs.SMART_BANNER_ID);
			adView.setAdSize(AdSize.SMART_BANNER);

			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
			mainLayout.addView(adView);
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate starts no load, so the first load happens here; each later resume, such as
		// returning from a post, runs a full reload.
		progressBar.setVisibility(View.VISIBLE);
		new Thread(this).start();
	}

	/**
	 * The View argument is not read; the keyboard path passes null. Empty text, or text equal to
	 * the stored last message, is ignored, so pressing send twice on "hola" posts it once; on
	 * error handler clears the stored text so it can be sent again.
	 */
	public void sendMessage(View view) {

		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		String text = editText.getText().toString();
		if (text.equals("") || text.equals(Prefs.getForumLastmessage(this))) {
			return;
		}
		// Stored before posting so a repeat press during the send is already ignored.
		Prefs.setForumLastmessage(this,text);
		Toast.makeText(this, getString(R.string.enviandomensaje), Toast.LENGTH_LONG).show();
		progressBar.setVisibility(View.VISIBLE);

		// Both flags are set before the thread starts so run() sees them.
		send=true;
		sentmessage=true;

		new Thread(this).start();
	}

	@Override
	public void run() {

		if (send){
			resultado_envio=forum.postMessage(editText.getText().toString(),topicid);
			send=false;
		}
		if (moreposts) {
			// The offset is the number of messages already held, so a topic with 20 loaded posts
			// asks from 20.
			forum.getPosts(topicid, forum.messages.size());
			moreposts=false;
		} else {
			// A full load starts from a fresh Forum with an empty topic list and reads posts from
			// offset 0.
			forum = new Forum(TopicActivity.this);
			forum.topics.clear();
			forum.getPosts(topicid, 0);
			postspedidos=forum.messages.size();
		}

		if (!lista_topics_obtenida) {
			// After the first run later Forum objects never get topics, which is why handler keeps
			// its own reference to this list.
			forum.getTopics("");
			lista_topics_obtenida=true;
		}

		// All view updates happen in handler on the main thread; the message code is not read.
		handler.sendEmptyMessage(0);
	}


	/**
	 * Called by the scroll listener when the list rests at its top row; the guard keeps repeated
	 * idle events from starting parallel loads.
	 */
	private void getMorePosts() {
		if (!pidiendo_posts) {
			pidiendo_posts=true;
			progressBar.setVisibility(View.VISIBLE);
			moreposts=true;
			moreposts_called=true;
			new Thread(this).start();
		}
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int pos_last_message=0;
			String android_id;


			pidiendo_posts=false;
			// Read before the adapter is built so posts newer than it are shown as unread; the
			// stored value is replaced further down.
			String last_message=Prefs.getForumLastmessagereadedInTopicid(TopicActivity.this,topicid);

			if (!spinner_relleno) {
				spinner_relleno=true;
				// the spinner keeps this list: later reloads replace forum with one without topics
				final List<Forum.Topic> topics = forum.topics;
				//montamos listado en el spinner
				List<String> list = new ArrayList<String>();
				// Titles are added in forum.topics order, so a spinner position is also an index
				// into topics.
				for (int i = 0; i < forum.topics.size(); i++) {
					list.add(forum.topics.get(i).getTitle());
				}

				dataAdapter = new ArrayAdapter<String>(TopicActivity.this,
						android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(dataAdapter);
				spinner.setSelection(position_this_topic);

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos,
											   long id) {
						// Choosing a different topic starts a new TopicActivity for it, passing
						// its position so that activity ignores its own initial selection.
						if (topics.size() > 0 && pos != position_this_topic) {
							String tid = topics.get(pos).getId();
							Intent intent = new Intent(TopicActivity.this, TopicActivity.class);
							intent.putExtra("id", tid);
							intent.putExtra("nametopic", topics.get(pos).getTitle());
							intent.putExtra("position", pos);
							startActivity(intent);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
			}


						// Runs once per successful post: the flag is cleared and the reply box
						// emptied.
						if (sentmessage && resultado_envio==0) {
							Toast.makeText(TopicActivity.this, getString(R.string.mensajeenviado), Toast.LENGTH_LONG).show();
							//para hacerlo solo una vez
							sentmessage=false;
							editText.setText("");
						}

						if (resultado_envio!=0) {
							Toast.makeText(TopicActivity.this, "ERROR", Toast.LENGTH_LONG).show();
							// Shown once, and the unsent text may be sent again.
							resultado_envio=0;
							sentmessage=false;
							Prefs.setForumLastmessage(TopicActivity.this,"");
						}

						// Hidden after every load, even when no posts came back.
						progressBar.setVisibility(View.GONE);

						// With no posts the list, its position and the stored last-read id stay as
						// they were.
						if (forum.messages.size() > 0) {

							// The adapter is rebuilt from the full list on every load. It gets a copy:
							// the next "older posts" worker adds to forum.messages while the list shows.
							listview.setAdapter(null);
							// The copy holds the same posts in the same order, so the row indexes
							// found below match forum.messages.
							List<Forum.Message> fullList = new ArrayList<Forum.Message>(forum.messages);
							android_id=forum.android_id;
							TopicAdapter2 adapter2 = new TopicAdapter2(TopicActivity.this,fullList,android_id,last_message);
							listview.setAdapter(adapter2);
							if (!moreposts_called) {
								// Starts at the last row and moves to the row of the last read
								// post if present: ids 10, 11, 12 with last read 11 select row 1;
								// last read 99 keeps row 2.
								pos_last_message=adapter2.getCount() - 1;

								for (int i=0;i<forum.messages.size();i++) {
									if (forum.messages.get(i).getId().equals(last_message)) {
										pos_last_message=i;break;
									}
								}
								listview.setSelection(pos_last_message);
								Log.d("LAST READED ROW",""+pos_last_message);
							} else {
								listview.setSelection(postspedidos);
								moreposts_called=false;
							}
							// The last post in the list becomes the last read one, so the next
							// visit marks only later posts as unread.
							last_message=forum.messages.get(forum.messages.size()-1).getId();
							Prefs.setForumLastmessagereadedInTopicid(TopicActivity.this,last_message,topicid);

							// A new listener is set on each load, replacing the previous one.
							listview.setOnScrollListener(new AbsListView.OnScrollListener(){
								@Override
								public void onScroll(
										AbsListView view,
										int firstVisibleItem,
										int visibleItemCount,
										int totalItemCount)
								{
									currentFirstVisibleItem = firstVisibleItem;
									currentVisibleItemCount = visibleItemCount;
								}

								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState)
								{
									currentScrollState = scrollState;
									this.isScrollCompleted();
								}

								private void isScrollCompleted()
								{
									// Acts only once scrolling has stopped with rows on screen and
									// the first row at the top of the list.
									if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE)
									{

										Log.d("scroll","scroll completado "+currentFirstVisibleItem);
										if (currentFirstVisibleItem == 0)
										{
											getMorePosts();
										}
									}
								}

							});


						}

					}
	};

	/**
	 * Opens a chooser for a plain-text email whose subject carries the app name.
	 */
	public void feedback(View v) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String aEmailList[] = { "feedback@mail.example" };
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback (foro) "+ getResources().getString(R.string.app_name));
		startActivity(Intent.createChooser(emailIntent, "Email.."));
	}
}
