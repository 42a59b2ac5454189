/*
 * Gets a QR code string in one of two ways: from a scanner activity, or by decoding an image the
 * user picks. The string is then posted to the API, and a message dialog shows the outcome. click
 * starts either activity with its own request code, and onActivityResult routes each result by
 * that code. Both paths end in uploadCode. A picked image is downsampled and decoded with ZXing's
 * QRCodeReader. When the text fits ISO-8859-1, it is re-read as GB2312 before upload. The upload
 * subscription is kept so onDestroy can unsubscribe it.
 */
package cc.dorrario.ui.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.request.QRCode;
import cc.dorrario.net.module.response.Empty;
import cc.dorrario.ui.activity.base.BaseActivity;
import cc.dorrario.ui.dialog.MessageDialog;
import cc.dorrario.utils.PhotoPicker;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QRActivity extends BaseActivity {

    @Bind(R.id.tool_bar_back_image)
    ImageView backButton;

    /**
     * Holds only the latest upload; a second upload replaces this reference.
     */
    private Subscription uploadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        ButterKnife.bind(this);
    }

    @OnClick({R.id.tool_bar_back_image, R.id.activity_qr_scan, R.id.activity_qr_capture})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tool_bar_back_image:
                finish();
                break;
            case R.id.activity_qr_scan:
                Intent intent = new Intent(this, CaptureActivity.class);
                // Request code that onActivityResult matches to recognise a scanner result.
                startActivityForResult(intent, 13003);
                break;
            case R.id.activity_qr_capture:
                startActivityForResult(PhotoPicker.createPickIntent(), 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code alone, and a null result Intent is ignored.
        if (requestCode == 13003 && data != null) {
            // Reads the "SCAN_RESULT" extra when it is present and the other key otherwise. An
            // empty or missing string is not uploaded.
            String result = data.getStringExtra(data.hasExtra("SCAN_RESULT") ? "SCAN_RESULT" : "extra_qrcode_result");
            if (!TextUtils.isEmpty(result)) {
                uploadCode(result);
            }
        } else if (requestCode == 2 && data != null) {
            onImagePicked(data.getData());
        }
    }

    private void uploadCode(String code) {
        QRCode qrCode = new QRCode();
        qrCode.code = code;
        uploadSubscription = ApiClient.getApiService().postQrCode(qrCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<Empty>>() {
                    @Override
                    public void onCompleted() {
                        // The success dialog appears only on completion. An exception thrown in
                        // onNext is delivered by RxJava to onError, so completion is not reached.
                        MessageDialog dialog = new MessageDialog(QRActivity.this, R.style.CustomDialogTheme);
                        dialog.setMessage(R.string.str_qr_success, true);
                        dialog.setCenterButtons(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setPositiveButton(R.string.dialog_heart_disease_position_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        String error = ApiException.messageOf(e);
                        // If no message can be derived from the error, no dialog is shown.
                        if (!TextUtils.isEmpty(error)) {
                            MessageDialog dialog = new MessageDialog(QRActivity.this, R.style.CustomDialogTheme);
                            dialog.setMessage(error, true);
                            dialog.setCenterButtons(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setPositiveButton(R.string.dialog_heart_disease_position_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }

                    @Override
                    public void onNext(Response<Empty> response) {
                        ApiException.checkResponse(response);
                    }
                });
    }

    /**
     * Returns null when the path is empty, when the file cannot be decoded as a bitmap, or when no
     * QR code is found.
     */
    private Result decodeQrImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            Hashtable hints = new Hashtable();
            hints.put(com.google.zxing.DecodeHintType.CHARACTER_SET, "utf-8"); //解码格式
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass reads only the image dimensions into opts; with inJustDecodeBounds
            // set, no bitmap is produced.
            opts.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(url, opts);
            opts.inJustDecodeBounds = false;
            // Example: an image 1000 pixels high gives 1000 / 200 = 5, and BitmapFactory rounds
            // this down to a power of two, so it samples every 4th pixel. An image under 200
            // pixels high gives 0, which is clamped to 1 (full size).
            int sampleSize = (int) (opts.outHeight / 200f);
            opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            bmp = BitmapFactory.decodeFile(url, opts);

            if (bmp == null) {
                return null;
            } else {
                // Copies every pixel as an ARGB int, row by row with a stride equal to the width,
                // which is the layout RGBLuminanceSource expects.
                int[] data = new int[bmp.getWidth() * bmp.getHeight()];
                bmp.getPixels(data, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                RGBLuminanceSource luminanceSource = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), data);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));
                com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader(); //解码二维码的工具类
                // Each of the three ZXing failures is logged and ends in the null return below.
                try {
                    return reader.decode(binaryBitmap, hints);
                } catch (NotFoundException e) {
                    e.printStackTrace();
                } catch (ChecksumException e) {
                    e.printStackTrace();
                } catch (FormatException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }

    /**
     * If every character of text can be encoded in ISO-8859-1, its bytes are re-read as GB2312;
     * otherwise the text is returned unchanged. If a charset is unsupported, the result is an
     * empty string. Example: ASCII text such as "abc" comes back the same, because both charsets
     * map those bytes to the same characters.
     */
    private String convertCharset(String text) {
        String converted = "";
        try {
            boolean latin1 = Charset.forName("ISO-8859-1")
                    .newEncoder().canEncode(text);
            if (latin1) {
                converted = new String(text.getBytes("ISO-8859-1"), "GB2312");
                Log.i("1234      ISO8859-1", converted);
            } else {
                Log.i("1234      stringExtra", text);
                converted = text;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return converted;
    }

    public void onImagePicked(Uri uri) {
        // A path that cannot be resolved and an image with no QR code both end in the same "wrong
        // picture" dialog.
        String imagePath = PhotoPicker.getPath(this, uri);
        Result result = decodeQrImage(imagePath);
        if (result == null) {
            final MessageDialog dialog = new MessageDialog(this, R.style.CustomDialogTheme);
            dialog.setMessage(R.string.str_picture_wrong, true);
            dialog.setCenterButtons(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setPositiveButton(R.string.dialog_heart_disease_position_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // ZXing's Result.toString() returns the decoded text.
            String code = convertCharset(result.toString());
            if (!TextUtils.isEmpty(code)) {
                uploadCode(code);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the upload callbacks from opening dialogs on a destroyed activity.
        if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
            uploadSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
