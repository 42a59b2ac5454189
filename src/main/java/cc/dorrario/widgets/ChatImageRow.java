/*
 * Shows an image message as a thumbnail cut to the chat-bubble shape and opens the full picture on
 * tap. bindContent calls loadImage, which picks a thumbnail path, checks the shared bitmapCache
 * and otherwise starts loadBitmap. That task decodes and scales on a background thread, then
 * onBitmapReady masks the result in maskBubble, caches it and shows it only if the row still holds
 * the same message. When nothing can be decoded and the network is up, it asks the SDK to download
 * the thumbnail, and received rows call loadImage again in onMessageSuccess.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.PhotoActivity;
import cc.dorrario.ui.activity.adapter.MessageAdapter;
import cc.dorrario.utils.DisplayUtils;
import cc.dorrario.utils.Encryption;
import cc.dorrario.utils.Logger;
import cc.dorrario.utils.NetworkUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.ImageUtils;
import com.hyphenate.util.PathUtil;

import java.io.File;

public class ChatImageRow extends ChatRowView {

	private ImageView imageView;

	private EMImageMessageBody imageBody;

	/**
	 * Shared by every row. Without a sizeOf override this LruCache counts entries, so it holds at
	 * most 10 bitmaps. Keys are the MD5 of the thumbnail path, and loadImage and onBitmapReady
	 * must hash the same string.
	 */
	public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
			10);

	/**
	 * Thumbnail bounds in pixels, derived from 75 by 100 dp. decodeBitmap scales the longest side
	 * to thumbHeight.
	 */
	private int thumbWidth;
	private int thumbHeight;
	/**
	 * Created lazily by the first maskBubble call and reused, with its xfermode cleared after each
	 * draw.
	 */
	Paint paint;

	public ChatImageRow(Context context, MessageAdapter adapter, boolean isSend) {
		super(context, adapter, isSend);
		thumbWidth = (int) DisplayUtils.dpToPx(context, 75.0F);
		thumbHeight = (int) DisplayUtils.dpToPx(context, 100.0F);
	}

	@Override
	protected void bindContent(boolean content) {
		loadImage();
	}

	@Override
	protected void inflateLayout(LayoutInflater inflater, boolean isSend) {
		if (isSend) {
			inflater.inflate(R.layout.item_chat_image_right, this);
		} else {
			inflater.inflate(R.layout.item_chat_image_left, this);
		}
	}

	@Override
	protected void initViews() {
		imageView = (ImageView) findViewById(R.id.chat_image);
	}

	private void loadImage() {
		imageBody = (EMImageMessageBody) message.getBody();
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			// A received thumbnail that is still downloading or queued only gets the placeholder;
			// no decode is tried yet.
			if (imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING
					|| imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
				imageView.setImageResource(R.mipmap.ic_launcher);
			} else {
				// 消息是接收的
				progressBar.setVisibility(View.GONE);
				imageView.setImageResource(R.mipmap.ic_launcher);
				String thumbPath = imageBody.thumbnailLocalPath();
				// If the SDK's thumbnail file is missing, fall back to the th-prefixed name that
				// getThumbPath builds in the image directory.
				if (!new File(thumbPath).exists()) {
					thumbPath = getThumbPath(imageBody.getLocalUrl());
				}

				Bitmap bitmap = bitmapCache.get(Encryption.md5(thumbPath));

				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					Logger.logDebug("EMChatImageRowView", "load bitmap from cache");
				} else {
					Logger.logDebug("EMChatImageRowView", "load bitmap from file");
					loadBitmap(thumbPath, imageView, imageBody.getLocalUrl(), message);
				}
			}
		} else {
			// Sent messages use the SDK thumbnail path as the cache key as is; decodeBitmap still
			// prefers the full local file.
			String localUrl = imageBody.getLocalUrl();
			String thumbPath = imageBody.thumbnailLocalPath();

			Bitmap bitmap = bitmapCache.get(Encryption.md5(thumbPath));
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				loadBitmap(thumbPath, imageView, localUrl, message);
			}

		}

		// Passes PhotoActivity a file Uri when the full image is on disk. Otherwise it passes the
		// secret, remote URL and local path needed to fetch it.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PhotoActivity.class);
				File file = new File(imageBody.getLocalUrl());
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					intent.putExtra("uri", uri);
				} else {
					intent.putExtra("secret", imageBody.getSecret());
					intent.putExtra("remotePath", imageBody.getRemoteUrl());
					intent.putExtra("localUrl", imageBody.getLocalUrl());
				}
				// Only unacknowledged received messages in one-to-one chat send a read ack. A
				// failed ack is printed and the photo still opens.
				if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()
						&& message.getChatType() == EMMessage.ChatType.Chat) {
					try {
						EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				getContext().startActivity(intent);
			}
		});
		updateStatusIcon();
	}

	/**
	 * For sent messages, FAIL shows the retry button, SUCCESS hides both views and any other
	 * status shows progress. Received rows hide both.
	 */
	private void updateStatusIcon() {
		if (message != null && message.direct() == EMMessage.Direct.SEND) {
			EMMessage.Status status = message.status();
			switch (status) {
				case SUCCESS:
					progressBar.setVisibility(View.GONE);
					statusButton.setVisibility(View.GONE);
					break;
				case FAIL:
					progressBar.setVisibility(View.GONE);
					statusButton.setVisibility(View.VISIBLE);
					break;
				default:
					progressBar.setVisibility(View.VISIBLE);
					statusButton.setVisibility(View.GONE);
					break;
			}
		} else {
			progressBar.setVisibility(View.GONE);
			statusButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A received row redraws once the SDK reports success, since the thumbnail may now be on disk.
	 */
	@Override
	protected void onMessageSuccess() {
		super.onMessageSuccess();
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			loadImage();
		}
	}

	/**
	 * Keeps the file name after the last slash and prefixes "th". For example, "a/b/pic.jpg"
	 * becomes the SDK image directory plus "/thpic.jpg". A path with no slash is used whole,
	 * because lastIndexOf gives -1 and the substring starts at 0.
	 */
	public static String getThumbPath(String imgPath) {
		String fileName = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());
		return PathUtil.getInstance().getImagePath() + "/" + "th" + fileName;
	}

	@Override
	protected void resetStatusViews() {
		super.resetStatusViews();
		// Clears the picture so a row bound to a new message does not show the previous image
		// while the new one loads.
		imageView.setImageResource(0);
	}

	/**
	 * The message is captured so onBitmapReady can compare it with the row's current message after
	 * the background work ends.
	 */
	private void loadBitmap(final String path, final ImageView imageView, final String localUrl, final EMMessage message) {

		AsyncTask task = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return decodeBitmap(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onBitmapReady((Bitmap) result);
			}

			protected Bitmap decodeBitmap(Object... params) {
				Bitmap bitmap = null;
				// Decodes the full local image when it exists, else the thumbnail at path; the
				// cache key is still path.
				File file = new File(localUrl);
				if (!file.exists()) {
					file = new File(path);
				}
				if (file.exists()) {
					Logger.logDebug("EMChatImageRowView", path);
					Logger.logDebug("EMChatImageRowView", localUrl);
					Bitmap outBitmap = BitmapFactory.decodeFile(file.getPath());
					if (outBitmap == null) {
						return null;
					}
					int width = outBitmap.getWidth();
					int height = outBitmap.getHeight();
					// Scales so the longer side equals thumbHeight. With thumbHeight 200 px, an
					// 800x600 file gives scale 0.25 and a 200x150 bitmap. Smaller images are
					// enlarged.
					float scale = (float) thumbHeight / Math.max(width, height);


					Matrix mat = new Matrix();
					mat.postScale(scale, scale);
					bitmap = Bitmap.createBitmap(outBitmap, 0, 0, width, height, mat, false);
				} else {
					if (message.direct() == EMMessage.Direct.SEND) {

						if (localUrl != null && new File(localUrl).exists()) {
							bitmap = ImageUtils.decodeScaleImage(localUrl, thumbWidth, thumbHeight);
						}
					}
				}
				return bitmap;
			}

			protected void onBitmapReady(Bitmap bitmap) {
				if (bitmap != null) {
					// The masked copy is what gets cached, so cache hits in loadImage need no
					// second mask.
					bitmap = maskBubble(bitmap);
					bitmapCache.put(Encryption.md5(path), bitmap);
					// a row reused for another message meanwhile keeps that message's picture
					if (message == ChatImageRow.this.message) {
						imageView.setImageBitmap(bitmap);
					}
				} else {
					// With nothing decoded, the download runs on its own thread because
					// onPostExecute runs on the UI thread. Offline, the row keeps its placeholder.
					if (NetworkUtils.isNetworkAvailable(context)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								EMClient.getInstance().chatManager().downloadThumbnail(message);
							}
						}).start();
					}
				}
			}
		};

		task.execute();
	}

	private Bitmap maskBubble(Bitmap source) {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		// Draws the bubble drawable at the photo's size, then draws the photo with SRC_IN. Photo
		// pixels survive only where the bubble is opaque, so the image takes the bubble's outline;
		// isSend picks which side's bubble.
		Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

		int backgroundId = isSend ? R.mipmap.chat_background_mine : R.mipmap.chat_background_others;
		Drawable drawable = ResourcesCompat.getDrawable(getResources(), backgroundId, getContext().getTheme());
		drawable.setBounds(0, 0, source.getWidth(), source.getHeight());

		Canvas canvas = new Canvas(target);
		drawable.draw(canvas);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		paint.setXfermode(null);
		return target;
	}
}
