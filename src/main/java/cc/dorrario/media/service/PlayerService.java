/*
 * Service with static helpers that build its start intent and start it. onBind returns null, so
 * clients cannot bind to it, and getPlayer exposes a shared static IMediaPlayer field.
 */
package cc.dorrario.media.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerService extends Service {
	private static IMediaPlayer player;

	public static Intent createIntent(Context context) {
		return new Intent(context, PlayerService.class);
	}

	public static void startPlayer(Context context) {
		context.startService(createIntent(context));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static IMediaPlayer getPlayer() {
		return player;
	}
}
