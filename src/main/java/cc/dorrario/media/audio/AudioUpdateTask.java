package cc.dorrario.media.audio;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asynchronous task used to handle the audio player progress updates. Based on
 * a separate thread and can be stoped or paused.
 */
class AudioUpdateTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Each task gets its own cached pool, so its sleeping loop does not occupy AsyncTask's shared
	 * serial executor. Thread names count from 1 within each task.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		AtomicInteger counter = new AtomicInteger(1);
		public Thread newThread(Runnable r) {
			return new Thread(r, "AudioUpdateTask--task#" + counter.getAndIncrement());
		}
	});

	/** Audio player logic that this task is attached to. */
	MediaPlayerHolder holder;

	/** Progress updates communication channel. */
	WeakReference<AudioCallback> callback;

	boolean started;
	boolean stopped;
	volatile boolean paused;
	long lastTickTime;

	/**
	 * Creates an instance of audio progress updates.
	 *
	 * @param holder Parent audio player logic.
	 * @param callback Instance of audio player callback.
	 */
	AudioUpdateTask(final MediaPlayerHolder holder, AudioCallback callback) {
		super();
		this.holder = holder;
		this.callback = new WeakReference<AudioCallback>(callback);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runLoop(params);
	}

	protected Void runLoop(Void... params) {
		started = true;
		try {
			while (!stopped) {
				// wait while paused
				while (paused && !stopped) {
					synchronized (this) {
						// Read again under the lock, so a resume() between the check above and wait() is not lost.
						if (paused) {
							wait();
						}
					}
					// Restart the tick base after waking, so time spent paused is not counted as
					// elapsed.
					lastTickTime = SystemClock.elapsedRealtime();
				}
				if(stopped){
					break;
				}

				int elapsed = (int) (SystemClock.elapsedRealtime() - lastTickTime);
				// This sleeps until the next interval boundary. For example, interval 1000 and
				// elapsed 2300 give a wait of 700. audioInterval must be above zero, and
				// AudioPlayer only creates the task when it is.
				int waiting = holder.audioInterval - (elapsed % holder.audioInterval);
				publishProgress(1);
				// cancel(true) from stop() interrupts this sleep, and the catch below ends the
				// loop.
				Thread.sleep(waiting);
				if (!paused && !stopped) {
					publishProgress(2);
				}
			}
		} catch (InterruptedException e) {}
		// Drop the references so the holder and callback can be collected once the loop ends.
		holder = null;
		callback = null;
		return null;
	}

	public void pause(){
		paused = true;
	}

	public void resume(){
		paused = false;
		synchronized (this){
			notifyAll();
		}
	}

	public void stop(){
		cancel(true);
	}

	protected void onProgressUpdate(Integer... values){
		notifyProgress(values);
	}

	protected void notifyProgress(Integer... values){
		// This runs on the main thread, and updates are dropped while paused.
		if(callback != null && !paused && !stopped){
			AudioCallback target = callback.get();
			if(target != null){
				target.onPlaybackEvent(values[0]);
			}
		}
	}

	/**
	 * An AsyncTask can execute only once, so a later start wakes the paused loop instead.
	 */
	public void start(){
		if(started){
			resume();
		} else {
			lastTickTime = SystemClock.elapsedRealtime();
			executeOnExecutor(executor, new Void[1]);
		}
		started = true;
	}

	@Override
	public String toString() {
		return "AudioUpdateTask{" +
				", mStop=" + stopped +
				", mPause=" + paused +
				'}';
	}
}
