/*
 * Shows one forum message for a user and fetches that user's earlier messages in the background,
 * so the screen can switch between the two texts. The message text and user id arrive as intent
 * extras. onResume checks whether the user id is in the stored comma-separated list of voted
 * users, then starts a worker thread; the vote buttons start the same worker. The worker downloads
 * the earlier messages over HTTP into ultimosMensajes and then posts an empty message to the
 * handler.
 */
package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MessageForumActivity extends Activity implements Runnable {

	private ImageButton buttonPositivo, buttonNegativo;
	private Button buttonUltimosMensajes;
	private String mensaje;
	private TextView mensajeTV, reputacionTV;
	private int voto = 0; // 0 ningún voto, 1 voto positivo, -1 voto negativo
	private String user = "";
	private String res = "";
	/**
	 * Set in onResume when the user id appears in the saved list; once true, both vote handlers do
	 * nothing.
	 */
	private boolean havotado = false;
	private String reputacion = "";
	private String ultimosMensajes = "";
	private int mensajes = 1; // 1 último mensaje, 0 mensajes anteriores

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		Intent intent = getIntent();
		this.mensaje = intent.getStringExtra("content");
		this.user = intent.getStringExtra("userid");
		this.mensajeTV = (TextView) findViewById(R.id.mensaje);
		this.mensajeTV.setText(this.mensaje);

		this.buttonUltimosMensajes = (Button) findViewById(R.id.ultimosmensajes);
		this.buttonPositivo = (ImageButton) findViewById(R.id.votopositivo);
		this.buttonNegativo = (ImageButton) findViewById(R.id.votonegativo);
	}

	protected void onResume() {
		super.onResume();
		SharedPreferences MyPref = PreferenceManager.getDefaultSharedPreferences(this);
		String usuariosVotados = MyPref.getString("usuariosvotados", "");
		String[] usuariosArray = usuariosVotados.split(",");
		for (int i = 0; i < usuariosArray.length; i++) {
			// Entries are compared whole, so a user id "12" does not match a stored "123".
			if (usuariosArray[i].equals(this.user))
				havotado = true;
		}
		Thread t = new Thread(this);
		t.start();
	}

	public void goBack(View v) {
		this.finish();
	}

	public void votarPositivo(View v) {
		if (!this.havotado) {
			this.voto = 1;
			// Both buttons are disabled together, so a second tap cannot pick the other vote.
			this.buttonPositivo.setEnabled(false);
			this.buttonNegativo.setEnabled(false);
			Thread t = new Thread(this);
			t.start();
		}
	}

	public void votarNegativo(View v) {
		if (!this.havotado) {
			this.voto = -1;
			this.buttonPositivo.setVisibility(View.GONE);
			this.buttonNegativo.setVisibility(View.GONE);
			Thread t = new Thread(this);
			t.start();
		}
	}

	public void mensajesAnteriores(View v) {
		if (this.mensajes == 1) {
			// Shows whatever the worker has stored so far: nothing yet if it has not finished, and
			// an empty text after a failed fetch.
			this.mensajeTV.setText(this.ultimosMensajes);
			this.mensajes = 0;
			this.buttonUltimosMensajes.setText("Mensaje");
		} else {
			this.mensajeTV.setText(this.mensaje);
			this.mensajes = 1;
			this.buttonUltimosMensajes.setText("Mensajes Anteriores");
		}

	}

	public void run() {
		String url = "http://forum.example/app_user_messages.php?userid=" + this.user;
		this.ultimosMensajes = Connect(url, false);
		Log.d("ultimosMensajesURL", url);
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Returns the whole response body as a string, or an empty string when the connection could
	 * not be opened or reading failed. With entiendeISO true the bytes are decoded as ISO-8859-1;
	 * otherwise the platform default charset is used.
	 */
	private String Connect(String url, boolean entiendeISO) {
		String result = "";
		InputStream is = null;
		try {
			is = OpenHttpConnection(url);
			InputStreamReader isr = null;
			if (entiendeISO && is != null) {
				isr = new InputStreamReader(is, "ISO-8859-1");
			} else if (is != null) {
				isr = new InputStreamReader(is);
			}
			char[] inputBuffer = new char[2000];
			// A null stream means OpenHttpConnection failed and has already printed the cause.
			if (is == null)
				return result;
			try {
				if (isr != null) {
					int charRead;
					// Reads up to 2000 chars at a time and appends each chunk until read returns
					// -1 at the end of the stream; a 4500-char body takes reads of 2000, 2000 and
					// 500.
					while ((charRead = isr.read(inputBuffer)) > 0) {
						// convierte de charArray a string y lo concatena al
						// resultado siguiente
						String readString = String.copyValueOf(inputBuffer, 0, charRead);
						result += readString;
						inputBuffer = new char[2000];
					}
				}
				is.close();
				return result;
			} catch (IOException ex) {
				ex.printStackTrace();
				// After a read error the partial result is thrown away: control falls through to
				// the final empty return.
				is.close();
			}
		} catch (UnsupportedEncodingException usex) {
			usex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sends an HTTP GET and returns the response body stream, which the caller must close. Any
	 * failure, timeouts included, is printed and turned into a null return instead of an
	 * exception.
	 */
	private InputStream OpenHttpConnection(String urlString) throws IOException {
		InputStream in = null;
		try {
			// Open connection
			HttpGet httpRequest = new HttpGet(urlString);

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established. The default value is zero, that means the
			// timeout is not used.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			in = httpEntity.getContent();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return in;
	}
}
