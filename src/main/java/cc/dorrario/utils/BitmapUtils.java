/*
 * Loads bitmaps scaled down toward a target size from assets or files, grabs a video frame, and
 * wraps a bitmap as a multipart upload body. Both decoders first read only the image bounds, pick
 * an inSampleSize through calculateSampleSize, then decode the pixels; failures are logged and
 * yield null.
 */
package cc.dorrario.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class BitmapUtils {

    public static Bitmap  loadAssetBitmap(Context context, String path, int rWidth, int rHeight) {
        Bitmap b = null;
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            AssetManager manager = context.getAssets();
            is = manager.open(path);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            // The bounds pass consumes the stream, so it is closed and the asset opened again for
            // the pixel decode.
            is.close();
            is = manager.open(path);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(options, rWidth, rHeight);
            b = BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * A requested width or height of -1 disables scaling. Otherwise, when either side exceeds the
     * request, the factor is the shorter side divided by its requested size and rounded: a
     * 4000x3000 image with 1000x1000 requested gives round(3000/1000) = 3.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int rWidth, int rHeight) {
        int sampleSize = 1;
        if (rHeight == -1 || rWidth == -1) {
            return sampleSize;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        if (height > rHeight || width > rWidth) {
            if (width > height) {
                sampleSize = Math.round((float) height / (float) rHeight);
            } else {
                sampleSize = Math.round((float) width / (float) rWidth);
            }
        }
        return sampleSize;
    }


    public static Bitmap getVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap result = null;
        try {
            retriever.setDataSource(path);
            // With no time argument the retriever chooses a representative frame itself.
            result = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch(RuntimeException rex){
            rex.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever is freed even when the source cannot be
                // opened.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap decodeSampledBitmap(String pathName,int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            int sampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError err) {
            // Out of memory leaves bitmap null instead of crashing the caller.
            Log.w("TAG", "-- OOM Error in setting image");
        }
        return bitmap;
    }

    public static RequestBody buildImageRequestBody(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 60 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, os);
        // Sends the bytes as a single form part named file, with filename test.png and type
        // image/png.
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "test.png", RequestBody.create(MediaType.parse("image/png"), os.toByteArray()))
                .build();
    }
}
