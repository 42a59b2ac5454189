/*
 * Recycles MediaPlayer wrappers through a static linked list that every caller shares. obtain pops
 * the head of the list or builds a wrapper with a new player. recycle appends the wrapper to the
 * tail, or releases its player once the list is full.
 */
package cc.dorrario.widgets;

import android.media.MediaPlayer;

class MediaPlayerPool {

    private static MediaPlayerPool pool;
    private static int pooledCount;
    private boolean inPool;
    private MediaPlayerPool next ;

    MediaPlayer mediaPlayer;
    private static int MAX_POOL_SIZE = 2;

    public static MediaPlayerPool obtain() {
        MediaPlayerPool poolItem;
        if (pool != null) {
            poolItem = pool;
            pool = pool.next;
            poolItem.next = null;
            poolItem.inPool = false;
            pooledCount--;
        } else {
            poolItem = new MediaPlayerPool();
            poolItem.mediaPlayer = new MediaPlayer();
        }
        return poolItem;
    }

    public MediaPlayerPool() {

    }

    public void recycle() {
        if (inPool) return;
        // With MAX_POOL_SIZE 2 this branch runs once one wrapper is pooled, so the list holds at
        // most one. A released player is not pooled and must not be used again.
        if (pooledCount >= MAX_POOL_SIZE - 1) {
            mediaPlayer.release();
        } else if (pool == null) {
            pool = this;
            inPool = true;
            pooledCount++;
        } else {
            MediaPlayerPool last = pool;
            while (last.next != null) {
                last = last.next;
            }
            last.next = this;
            inPool = true;
            pooledCount++;
        }
    }
}
