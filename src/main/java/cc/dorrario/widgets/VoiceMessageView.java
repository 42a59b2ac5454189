/*
 * Shows a voice message as a chat row: it sizes the bubble by duration, shows the seconds and an
 * unlistened marker, and plays the file through a MediaPlayerPool wrapper while a frame animation
 * runs. When the file is not local, or the message failed, downloadVoice fetches it and refreshes
 * the adapter. That refresh binds the row again, and it becomes tappable. player holds the wrapper
 * from the first tap until playback completes, when it goes back to the pool.
 */
package cc.dorrario.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.adapter.MessageAdapter;
import cc.dorrario.utils.DisplayUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;
import java.io.IOException;

public class VoiceMessageView extends ChatRowView {

    private ImageView playingIcon;
    private TextView secondsView;
    private ImageView unlistenedIcon;
    /**
     * Set by inflateLayout according to the side of the bubble, and read by every later bind and
     * reset.
     */
    private int idleIconRes;
    private int playingAnimRes;
    /**
     * Non-null only between the first tap and the end of playback.
     */
    private MediaPlayerPool player;
    private float density;
    private View container;

    public VoiceMessageView(Context context, MessageAdapter adapter, boolean sentByMyself) {
        super(context, adapter, sentByMyself);
        density = DisplayUtils.getDensity(context);
    }

    /**
     * The flag is ignored. Sent messages bind even while sending; received ones bind only after
     * success.
     */
    @Override
    protected void bindContent(boolean content) {
        playingIcon.setImageResource(idleIconRes);
        if (message.status() == EMMessage.Status.SUCCESS || message.direct() == EMMessage.Direct.SEND) {
            EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
            secondsView.setVisibility(View.VISIBLE);

            if (message.direct() == EMMessage.Direct.RECEIVE) {
                unlistenedIcon.setVisibility(message.isListened() ? View.INVISIBLE : View.VISIBLE);
            }
            int seconds = voiceBody.getLength();
            secondsView.setText(seconds + "s");
            // 根据voice时长，调整length大小
            int lengthNum = 10; // 每一秒的长度
            int minWidth = 50; // 最小长度
            // Clamping caps the width without changing the shown seconds. At density 2, 5 s gives
            // 5*10*2 + 50*2 = 200 px, and 30 s is treated as 17 s, giving 440 px.
            if (seconds > 17)
                seconds = 17;
            int viewLength = (int) (seconds * lengthNum * density + minWidth * density);

            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = viewLength;
            container.setLayoutParams(layoutParams);
            container.requestLayout();

            // The row becomes clickable only once the file exists locally; otherwise it downloads,
            // and the adapter refresh after a download that brought the file rebinds the row.
            if (new File(voiceBody.getLocalUrl()).exists()) {
                container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks a received message as listened both locally and through the chat
                        // SDK, and hides the marker before playing.
                        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
                            unlistenedIcon.setVisibility(View.INVISIBLE);
                            message.setListened(true);
                            EMClient.getInstance().chatManager().setMessageListened(message);
                        }
                        startPlayingAnimation();
                        playVoice();
                    }
                });
            } else {
                downloadVoice();
            }
        } else if (message.status() == EMMessage.Status.FAIL) {
            downloadVoice();
        }
    }

    /**
     * Runs downloadAttachment off the main thread, then, once the file is there, refreshes the
     * whole adapter on the main thread. A failed download refreshes nothing, so the rebind does not
     * download again at once.
     */
    private void downloadVoice() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] voids) {
                return doDownload(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onDownloadDone(aVoid);
            }

            // Blocks on the background thread until downloadAttachment returns.
            protected Void doDownload(Void... params) {
                EMClient.getInstance().chatManager().downloadAttachment(message);
                return null;
            }

            protected void onDownloadDone(Void aVoid) {
                super.onPostExecute(aVoid);
                if (new File(((EMVoiceMessageBody) message.getBody()).getLocalUrl()).exists()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * A first tap obtains a wrapper, resets it to drop any earlier data source, prepares it
     * asynchronously and starts it in onPrepared. A tap while player is still held calls start on
     * the same player.
     */
    private void playVoice() {
        if (player == null) {
            EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
            String localUrl = body.getLocalUrl();
            try {
                player = MediaPlayerPool.obtain();
                player.mediaPlayer.reset();
                player.mediaPlayer.setDataSource(localUrl);
                player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // On completion the animation stops and the wrapper returns to the pool, which may
                // release its player, so the field is cleared to force a fresh obtain next time.
                player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlayingAnimation();
                        player.recycle();
                        player = null;
                    }
                });
                player.mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // A path that cannot be set as the data source is printed and swallowed.
                e.printStackTrace();
            }
        }
        else {
            player.mediaPlayer.start();
        }
    }

    @Override
    protected void onMessageSuccess() {
        super.onMessageSuccess();
        // A change to success rebinds the row so duration, width and click handling appear.
        bindContent(true);
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater, boolean isSend) {
        inflater.inflate(isSend ? R.layout.item_chat_voice_right : R.layout.item_chat_voice_left, this);
        if (isSend) {
            idleIconRes = R.mipmap.chatto_voice_playing_f3;
            playingAnimRes = R.drawable.chat_voice_palying_to;
        } else {
            idleIconRes = R.mipmap.chatfrom_voice_playing_f3;
            playingAnimRes = R.drawable.chat_voice_palying_from;
        }
    }

    /**
     * Inflates a new AnimationDrawable each time; stopPlayingAnimation replaces it with the idle
     * icon, which ends it.
     */
    private void startPlayingAnimation() {
        AnimationDrawable drawable = (AnimationDrawable) ResourcesCompat.getDrawable(getResources(),
                playingAnimRes, null);
        playingIcon.setImageDrawable(drawable);
        drawable.start();
    }

    private void stopPlayingAnimation() {
        playingIcon.setImageResource(idleIconRes);
    }

    @Override
    protected void initViews() {
        playingIcon = (ImageView) findViewById(R.id.iv_voice_playing);
        secondsView = (TextView) findViewById(R.id.tv_voice_seconds);
        unlistenedIcon = (ImageView) findViewById(R.id.iv_voice_unListen);
        container = findViewById(R.id.ct_msg_container);
        // Taps are handled by the container only.
        playingIcon.setOnClickListener(null);
    }

    /**
     * Clears the click so a reused row cannot play a file before bindContent confirms it exists,
     * and hides the seconds until then.
     */
    @Override
    protected void resetStatusViews() {
        super.resetStatusViews();
        playingIcon.setImageResource(idleIconRes);
        secondsView.setVisibility(View.GONE);
        container.setOnClickListener(null);
    }

}
