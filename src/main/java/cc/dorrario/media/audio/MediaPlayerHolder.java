package cc.dorrario.media.audio;

import android.media.MediaPlayer;

/**
 * MediaPlayerHolder is a logic for the individual audio file. Provides options for basic controls used
 * for maintaining the media player instance from different points in time and can be reused later by
 * recycling and storing all in a reuse pool of objects.
 */
class MediaPlayerHolder {

	/**
	 * Free holders form a stack linked through nextRecord, holding at most maxPoolSize entries.
	 */
	private static MediaPlayerHolder sPool;
	private static int poolSize, maxPoolSize = 2;

	public MediaPlayer player;

	public boolean active = true;
	public boolean playing;
	public boolean recycled;
	public boolean released;
	public boolean autoPlay;

	public String audioName;
	public int audioLength;
	public int audioInterval;
	public int audioPriority;

	public AudioUpdateTask updateTask;

	private MediaPlayerHolder nextRecord;

	/**
	 * A reused holder keeps its MediaPlayer and its previous name, interval and priority until the
	 * caller overwrites them.
	 */
	public static MediaPlayerHolder obtain() {
		MediaPlayerHolder holder;
		if (sPool != null) {
			holder = sPool;
			sPool = sPool.nextRecord;
			holder.nextRecord = null;
			holder.recycled = false;
			poolSize--;
		} else {
			holder = new MediaPlayerHolder();
			holder.player = new MediaPlayer();
		}
		return holder;
	}

	public void start(){
		player.start();
		if(updateTask != null){
			updateTask.start();
		}
		playing = true;
	}

	public void pause(){
		if(playing) {
			player.pause();
			if(updateTask != null){
				updateTask.pause();
			}
		}
	}

	public void seekTo(int position) {
		player.seekTo(position);
	}

	public void recycle(){
		// A second recycle of a pooled or released holder does nothing.
		if(recycled || released){
			return;
		}
		if(updateTask != null){
			updateTask.stop();
			updateTask = null;
		}
		player.stop();
		player.setOnCompletionListener(null);
		player.setOnErrorListener(null);
		player.setOnPreparedListener(null);
		player.setOnSeekCompleteListener(null);
		// Once the pool is full, the player is released and nulled, and this holder must not be
		// used again.
		if(poolSize >= maxPoolSize){
			player.release();
			this.released = true;
			player = null;
			return;
		}

		playing = false;
		autoPlay = false;
		recycled = true;
		MediaPlayerHolder holder = sPool;
		sPool = this;
		sPool.nextRecord = holder;
		poolSize++;
	}

	/**
	 * Releases every pooled player and empties the pool, so obtain creates fresh holders
	 * afterwards.
	 */
	public static void releasePool(){
		MediaPlayerHolder holder = sPool;
		sPool = null;
		while(holder != null) {
			holder.player.release();
			holder.player = null;
			holder.updateTask = null;
			holder.released = true;
			MediaPlayerHolder nHolder = holder.nextRecord;
			holder.nextRecord = null;
			holder = nHolder;
			poolSize--;
		}
	}

	@Override
	public String toString() {
		return "MediaPlayerHolder{" +
				"nextRecord=" + nextRecord +
				", isRecycled=" + recycled +
				", audioName='" + audioName + '\'' +
				", audioLength=" + audioLength +
				", audioInterval=" + audioInterval +
				", audioPriority=" + audioPriority +
				", mUpdateTask=" + updateTask +
				'}';
	}

	public boolean isPlaying(){
		return player.isPlaying();
	}
}
