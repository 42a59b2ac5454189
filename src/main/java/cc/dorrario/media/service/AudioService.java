package cc.dorrario.media.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cc.dorrario.media.audio.AudioPlayer;

/**
 * A service that is hosting a binder for an audio file playback provider. The client can attach the
 * binder locally and receive callback from the event handling.
 */
public class AudioService extends Service {

	private AudioPlayer player;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind creates a new player on the application context, which outlives this service.
		player = new AudioPlayer(getApplication());
		return player;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		boolean result = super.onUnbind(intent);
		// Unbinding releases all players and the pool, and the next bind starts from scratch.
		player.release();
		player = null;
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		System.gc();
	}
}
