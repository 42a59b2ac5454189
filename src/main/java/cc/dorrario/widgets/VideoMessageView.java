/*
 * Shows a video message as a chat row with a thumbnail, duration and size, and opens
 * EMVideoActivity when the play icon is tapped. message and isSend come from ChatRowView. The
 * thumbnail is decoded on an AsyncTask, scaled so its longer side equals maxThumbSize and clipped
 * to the chat bubble's shape. It is set only if the row still shows the same message; if no bitmap
 * results and the network is up, the thumbnail is downloaded on a separate thread.
 */
package cc.dorrario.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.EMVideoActivity;
import cc.dorrario.ui.activity.adapter.MessageAdapter;
import cc.dorrario.utils.DisplayUtils;
import cc.dorrario.utils.NetworkUtils;
import cc.dorrario.utils.TimeUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.util.TextFormater;

import java.io.File;

public class VideoMessageView extends ChatRowView {

    /**
     * Pixel length of the thumbnail's longer side: 180 dp, converted once for this context.
     */
    private int maxThumbSize;
    private ImageView thumbView;
    private TextView sizeView;
    private TextView durationView;
    private Context context;
    private ImageView playImageView;
    /**
     * Created on first use and reused for every mask; its transfer mode is cleared after each
     * draw.
     */
    Paint maskPaint;

    public VideoMessageView(Context context, MessageAdapter adapter, boolean sentByMyself) {
        super(context, adapter, sentByMyself);
        this.context = context;
        maxThumbSize = (int) DisplayUtils.dpToPx(context, 180);
    }

    /**
     * The flag is ignored; every bind redraws all of the video content.
     */
    @Override
    protected void bindContent(boolean content) {
        bindVideoContent();
    }

    /**
     * Received messages are rebound on success, since the thumbnail path and file size may only be
     * known now.
     */
    @Override
    protected void onMessageSuccess() {
        super.onMessageSuccess();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            bindVideoContent();
        }
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater, boolean sentByMyself) {
        if (sentByMyself) {
            inflater.inflate(R.layout.item_chat_video_right, this);
        } else {
            inflater.inflate(R.layout.item_chat_video_left, this);
        }
    }

    @Override
    protected void initViews() {
        thumbView = (ImageView) findViewById(R.id.chat_image);
        playImageView = (ImageView) findViewById(R.id.chat_video_play_image);
        sizeView = (TextView) findViewById(R.id.chat_video_size);
        durationView = (TextView) findViewById(R.id.chat_video_duration);
    }

    private void bindVideoContent() {
        final EMVideoMessageBody messageBody = (EMVideoMessageBody) message.getBody();
        final String localThumb = messageBody.getLocalThumb();
        if (!TextUtils.isEmpty(localThumb)) {
            loadThumbnail(localThumb, thumbView, message);
        }
        // A zero or negative duration leaves the text of durationView unchanged.
        if (messageBody.getDuration() > 0) {
            String time = TimeUtils.formatDuration(messageBody.getDuration());
            durationView.setText(time);
        }
        //show video file size
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // Received messages show the length reported in the message body. Sent messages
            // measure the local file, and show nothing if it is missing.
            if (messageBody.getVideoFileLength() > 0) {
                String size = TextFormater.getDataSize(messageBody.getVideoFileLength());
                sizeView.setText(size);
            }
        } else {
            if (messageBody.getLocalUrl() != null && new File(messageBody.getLocalUrl()).exists()) {
                String size = TextFormater.getDataSize(new File(messageBody.getLocalUrl()).length());
                sizeView.setText(size);
            }
        }
        if (message.direct() == EMMessage.Direct.RECEIVE) {// received messages
            // While the thumbnail is downloading or pending, only the placeholder shows. Otherwise
            // the placeholder is set first and replaced once decoding finishes.
            if (messageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                    messageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                thumbView.setImageResource(R.mipmap.ic_launcher);
            } else {
                thumbView.setImageResource(R.mipmap.ic_launcher);
                if (localThumb != null) {
                    loadThumbnail(localThumb, thumbView, message);
                }
            }
        }

        playImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the body again at tap time, so the paths sent are the ones current then.
                EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
                Intent intent = new Intent(context, EMVideoActivity.class);
                intent.putExtra("localpath", videoBody.getLocalUrl());
                intent.putExtra("secret", videoBody.getSecret());
                intent.putExtra("remotepath", videoBody.getRemoteUrl());
                // Unacknowledged received one-to-one messages send a read receipt before the
                // player opens; if that fails, the error is printed and the activity still starts.
                if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()
                        && message.getChatType() == EMMessage.ChatType.Chat) {
                    try {
                        EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                context.startActivity(intent);
            }
        });

    }

    /**
     * message is captured so the result can be checked against the row's current message when
     * decoding ends.
     */
    private void loadThumbnail(final String localPath, final ImageView thumbView, final EMMessage message) {
        new AsyncTask() {
            @Override
            protected Bitmap doInBackground(Object[] objects) {
                return decodeThumbnail(objects);
            }

            @Override
            protected void onPostExecute(Object bitmap) {
                showThumbnail((Bitmap) bitmap);
            }

            // Returns null for a missing or undecodable file. Scaling both shrinks large images
            // and enlarges small ones. With maxThumbSize 540, a 1280 by 720 frame gets scale
            // 540/1280 = 0.421875 and becomes about 540 by 304; a 200 by 100 frame gets 2.7 and
            // becomes 540 by 270.
            protected Bitmap decodeThumbnail(Object... p) {

                Bitmap result = null;
                if (new File(localPath).exists()) {
                    Bitmap originBitmap = BitmapFactory.decodeFile(localPath);
                    if (originBitmap == null) {
                        return null;
                    }
                    int width = originBitmap.getWidth();
                    int height = originBitmap.getHeight();
                    final float scale = (float) maxThumbSize / Math.max(width, height);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    result = Bitmap.createBitmap(originBitmap, 0, 0, width, height, matrix, false);
                }
                return result;
            }

            // Runs on the main thread once decoding ends.
            protected void showThumbnail(Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap resultBmp = applyBubbleMask(bitmap);
                    // a row reused for another message meanwhile keeps that message's picture
                    if (message == VideoMessageView.this.message) {
                        thumbView.setImageBitmap(resultBmp);
                    }
                } else if (NetworkUtils.isNetworkAvailable(context)) {
                    // The thumbnail file not exist, download it
                    new Thread(new Runnable() {
                        public void run() {
                            EMClient.getInstance().chatManager().downloadThumbnail(message);
                        }
                    }).start();
                }
            }
        }.execute();
    }

    /**
     * 给原图应用背景掩膜
     *
     * @param originBitmap 原图
     * @return 修改后的图片
     */
    private Bitmap applyBubbleMask(Bitmap originBitmap) {
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
        }
        // Same size and config as the scaled thumbnail, so the mask and the picture line up pixel
        // for pixel.
        Bitmap maskedBitmap = Bitmap.createBitmap(originBitmap.getWidth(),
                originBitmap.getHeight(), originBitmap.getConfig());
        int maskDrawableId = isSend ? R.mipmap.chat_background_mine : R.mipmap.chat_background_others;
        Drawable mask = ResourcesCompat.getDrawable(getResources(), maskDrawableId, getContext().getTheme());
        // The bubble drawable is stretched over the full thumbnail before drawing.
        mask.setBounds(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
        Canvas canvas = new Canvas(maskedBitmap);
        mask.draw(canvas);
        // SRC_IN keeps thumbnail pixels only where the mask has painted, so the picture takes the
        // bubble's outline.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originBitmap, 0, 0, maskPaint);
        maskPaint.setXfermode(null);
        return maskedBitmap;
    }

}
