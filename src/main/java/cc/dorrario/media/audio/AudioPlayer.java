/*
 * Plays several audio sources at once and gives each one a pooled MediaPlayerHolder, found by
 * audio session id or by resolved name. setCallback must run before enqueue, because it builds the
 * session map, the name map and the priority queue that every other method uses. enqueue picks the
 * data source from the URI scheme, registers the holder and starts async preparation. The player
 * then calls back onPrepared, which reports the start and may autoplay, and onCompletion, which
 * unregisters and recycles the holder. playNext polls the queue in ascending priority order, and
 * release frees the pooled players.
 */
package cc.dorrario.media.audio;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.provider.OpenableColumns;
import android.util.SparseArray;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * This class is providing the modules for the common usage of the
 * {@link android.media.MediaPlayer} class and supports features: -
 * basic play/stop/pause operations; - start of a prepared source by
 * name; - priority queueing; - progress update intervals; - volume
 * control.
 */
public class AudioPlayer extends Binder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AudioBinder {

	private Context context;

	private AudioCallback callback;

	/**
	 * Listener callbacks receive only the MediaPlayer, so its audio session id is the key that
	 * leads back to the holder.
	 */
	private SparseArray<MediaPlayerHolder> holdersBySession;

	/**
	 * Keyed by resolved name. Enqueueing the same name again replaces this entry, while the older
	 * holder stays in the session map.
	 */
	private Map<String, MediaPlayerHolder> holdersByName;

	/**
	 * Holders enqueued with priority -1 are never added here.
	 */
	private PriorityQueue<MediaPlayerHolder> queue;

	private VolumeReceiver volumeReceiver;

	private boolean initialized;

	/**
	 * Applied to every newly enqueued player. It is 0 until setVolume runs.
	 */
	private float volume;

	/**
	 * Guards clearAll, pauseAll and the session lookup in onCompletion.
	 */
	private final Object lock = new Object();

	public AudioPlayer(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds new collections, so holders registered before the call are no longer
	 * reachable.
	 */
	@Override
	public void setCallback(AudioCallback callback){
		initialized = true;

		this.callback = callback;

		holdersBySession = new SparseArray<>();
		holdersByName = new HashMap<>();

		// Subtraction gives ascending order: priorities 1 and 5 compare as -4, so the holder with
		// 1 is polled first. 11 is only the initial capacity.
		queue = new PriorityQueue<>(11, new Comparator<MediaPlayerHolder>() {

			public int compare(MediaPlayerHolder lhs, MediaPlayerHolder rhs) {
				return comparePriority(lhs, rhs);
			}

			public int comparePriority(MediaPlayerHolder lhs, MediaPlayerHolder rhs) {
				return lhs.audioPriority - rhs.audioPriority;
			}
		});
	}

	@Override
	public void enqueue(final Uri uri, int priority, int interval, boolean autoPlay) {
		MediaPlayerHolder holder = MediaPlayerHolder.obtain();
		final MediaPlayer player = holder.player;
		// A pooled player may still hold an old source; reset returns it to the idle state so
		// setDataSource is allowed.
		player.reset();
		try {
			final String scheme = uri.getScheme();
			final String name = resolveName(uri);
			if(scheme.equals(ContentResolver.SCHEME_FILE)){
				player.setDataSource(uri.getPath());
			} else if(scheme.equals("asset")) {
				 AssetFileDescriptor afd = context.getAssets().openFd(uri.getAuthority() + uri.getPath());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} else if(scheme.equals("http")) {
				player.setDataSource(uri.toString());
			} else if(scheme.equals(ContentResolver.SCHEME_CONTENT)){
				player.setDataSource(context, uri);
			}
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			holder.audioName = name;
			holder.active = true;
			holder.audioInterval = interval;
			holder.audioPriority = priority;
			holder.autoPlay = autoPlay;
			holder.player.setVolume(volume, volume);

			// A positive interval enables progress ticks and also turns on looping.
			if(interval > 0){
				holder.updateTask = new AudioUpdateTask(holder, callback);
				player.setLooping(true);
			}

			holdersBySession.put(player.getAudioSessionId(), holder);
			holdersByName.put(name, holder);

			// -1 keeps the holder out of the queue, so it plays only through autoPlay or resume by
			// name.
			if (priority != -1) {
				queue.add(holder);
			}

			// prepare async to not block main thread
			player.prepareAsync();
		} catch (IOException e) {
			// setDataSource or openFd failed before registration, so recycling alone is enough.
			callback.onTrackError(e.getMessage());
			holder.recycle();;
		} catch (IllegalStateException e) {
			// prepareAsync throws after the holder was registered, so it leaves the maps and the queue too.
			callback.onTrackError(e.getMessage());
			removeHolder(holder);
		}
	}

	/**
	 * Walks only the name map, so holders whose name entry was replaced keep their old volume.
	 */
	private void applyVolume(float volume){
		if(holdersByName != null){
			synchronized (holdersByName){
				for(Map.Entry<String, MediaPlayerHolder> entry : holdersByName.entrySet()){
					if(entry.getValue().player != null){
						entry.getValue().player.setVolume(volume, volume);
					}
				}
			}
		}
	}

	@Override
	public void setVolume(float volume) {
		applyVolume(volume);
		// Stored so that players enqueued later start at this volume.
		this.volume = volume;
	}

	@Override
	public boolean resume(final String name) {
		if(name == null){
			return false;
		}
		final MediaPlayerHolder holder = holdersByName.get(name);
		if(holder != null){
			holder.start();
			// Reports the flag that holder.start sets.
			return holder.playing;
		} else {
			return false;
		}
	}

	@Override
	public String playNext() {
		String audio = null;
		if(!queue.isEmpty()){
			// The polled holder stays in both maps, so it can still be resumed or sought by name.
			MediaPlayerHolder holder = queue.poll();
			resume(holder.audioName);
			audio = holder.audioName;
		}
		return audio;
	}

	@Override
	public void clearQueue() {
		if(!queue.isEmpty()){
			queue.clear();
		}
	}

	@Override
	public boolean hasQueue() {
		// queue is null after release.
		return queue != null && !queue.isEmpty();
	}

	@Override
	public void seekTo(String audio, int offset) {
		MediaPlayerHolder holder = holdersByName.get(audio);
		if(holder != null){
			holder.seekTo(offset);
		}
	}

	@Override
	public void stopAll() {
		clearAll(false);
	}

	@Override
	public void pauseAll() {
		synchronized (lock){
			for(Map.Entry<String, MediaPlayerHolder> entry : holdersByName.entrySet()){
				MediaPlayerHolder holder = entry.getValue();
				if(holder.isPlaying()){
					holder.pause();
				}
			}
		}
	}

	public void release(){
		volumeReceiver = null;
		clearAll(true);
	}

	/**
	 * With release false, the collections stay usable and pooled holders are kept. With true,
	 * setCallback must run again before enqueue.
	 */
	private void clearAll(boolean release){
		synchronized (lock){
			// The session map holds every registered holder, including those displaced from the
			// name map, so it is the one iterated for recycling.
			for(int i = 0; i < holdersBySession.size(); i++){
				MediaPlayerHolder holder = holdersBySession.get(holdersBySession.keyAt(i));
				if(holder != null){
					holder.recycle();
				}
			}
			holdersByName.clear();
			holdersBySession.clear();
			queue.clear();
			if(release){
				holdersByName = null;
				holdersBySession = null;
				queue = null;
				MediaPlayerHolder.releasePool();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		MediaPlayerHolder holder = holdersBySession.get(mp.getAudioSessionId());
		if (holder != null) {
			// Duration is valid only once preparation is done. The callback hears of the track
			// before autoplay starts it.
			holder.audioLength = mp.getDuration();
			callback.onTrackStart(holder.audioName, holder.audioPriority);
			if(holder.autoPlay) {
				holder.start();
			}
		}
	}

	private void removeHolder(MediaPlayerHolder holder){
		// Runs before recycle, because recycle may release the player and set it to null.
		holdersBySession.remove(holder.player.getAudioSessionId());
		holdersByName.remove(holder.audioName);
		queue.remove(holder);
		holder.recycle();

		System.gc();
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		MediaPlayerHolder holder;

		synchronized (lock){
			// Completions that arrive after release find no collections and are ignored.
			if(holdersBySession == null){
				return;
			}
			holder = holdersBySession.get(mp.getAudioSessionId());
		}

		if(holder.active){
			removeHolder(holder);
		}
		// recycle does not clear audioName, so the name is still readable after removal.
		final String name = holder.audioName;
		callback.onTrackComplete(name);
	}

	/**
	 * File, asset and http URIs use the last path segment. Content URIs use the DISPLAY_NAME
	 * column and fall back to the last segment when the cursor is null or empty.
	 */
	public String resolveName(Uri source){
		String scheme = source.getScheme();
		String path = source.getPath();
		String filename = source.getLastPathSegment();

		if(scheme.equals(ContentResolver.SCHEME_FILE) || scheme.equals("asset")
				|| scheme.equals("http")){
			// the last path segment is used as the name
		} else if(scheme.equals(ContentResolver.SCHEME_CONTENT)){
			Cursor cursor = context.getContentResolver().query(source, new String[] {
					OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					filename = cursor.getString(0);
				}
				cursor.close();
			}
		}

		return filename;
	}

	class VolumeReceiver extends BroadcastReceiver {

		AudioPlayer player;

		@Override
		public void onReceive(Context context, Intent intent) {
			// The stream type defaults to STREAM_MUSIC and is passed to applyVolume, widened to a
			// float.
			int streamType = intent.getIntExtra("volume_type", AudioManager.STREAM_MUSIC);
			player.applyVolume(streamType);
		}
	}

}
