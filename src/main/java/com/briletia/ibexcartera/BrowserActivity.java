package com.briletia.ibexcartera;

import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Muestra una noticia (extra "url") en un WebView con "titulo" como titulo, y registra la vista
 * de la noticia (extra "fuente", -1 para noticias de un valor) en segundo plano.
 */
public class BrowserActivity extends AppCompatActivity implements Runnable {

	private WebView webView;
	private String url;
	private String titulo;
	private int fuente;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);

		url = getIntent().getStringExtra("url");
		fuente = getIntent().getIntExtra("fuente", -1);
		titulo = getIntent().getStringExtra("titulo");
		if (url == null) url = "";
		if (titulo == null) titulo = "";
		if (!titulo.equals("")) {
			setTitle(titulo);
		}

		webView = (WebView) findViewById(R.id.webview);
		// los enlaces se abren dentro del mismo WebView
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);

		new Thread(this).start();
	}

	// registra la vista de la noticia
	public void run() {
		String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		new NoticiasFuentes().registrarVistaNoticia(fuente, androidID, url, titulo);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
