package com.briletia.ibexcartera;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * Reproduce en segundo plano el stream del extra "stream_url" hasta que se detiene el servicio.
 * Los textos de estado se envian en broadcasts STATUS_ACTION con el extra "MESSAGE", que muestra
 * RadioPlayerActivity.
 */
public class BackgroundAudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	static final String STATUS_ACTION = "com.briletia.ibexcartera.RADIO_STATUS";

	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = (intent != null) ? intent.getStringExtra("stream_url") : null;
		releasePlayer();
		if (url == null || url.equals("")) {
			sendStatus("Error: emisora no disponible");
			stopSelf();
			return START_NOT_STICKY;
		}
		sendStatus("Conectando...");
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(url);
			// prepara sin bloquear; onPrepared arranca la reproduccion
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("BackgroundAudioService", "No se puede abrir " + url, e);
			releasePlayer();
			sendStatus("Error: no se puede conectar con la emisora");
		}
		return START_NOT_STICKY;
	}

	public void onPrepared(MediaPlayer mp) {
		mp.start();
		sendStatus("Reproduciendo");
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		releasePlayer();
		sendStatus("Error de reproduccion (" + what + ")");
		return true;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			// release() vale en cualquier estado y detiene la reproduccion
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void sendStatus(String message) {
		Intent status = new Intent(STATUS_ACTION);
		status.setPackage(getPackageName());
		status.putExtra("MESSAGE", message);
		sendBroadcast(status);
	}
}
