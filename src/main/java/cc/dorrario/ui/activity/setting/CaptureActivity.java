/*
 * Runs a live barcode scanning screen and can also read a QR code from a picked image. A
 * CaptureManager, built in onCreate over the bound scanner view, drives live scanning, and the
 * lifecycle, state and permission overrides forward to it. Tapping the capture label opens an
 * image picker with request code 2. The returned image is decoded, its text re-encoded when
 * needed, and handed back as the extra_qrcode_result extra before the activity finishes. A failed
 * decode shows a toast and keeps the screen open.
 */
package cc.dorrario.ui.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.ui.activity.base.BaseActivity;
import cc.dorrario.utils.PhotoPicker;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;

public class CaptureActivity extends BaseActivity {

    /**
     * Created in onCreate, so the lifecycle overrides below assume onCreate has already run.
     */
    private CaptureManager captureManager;

    @Bind(R.id.viewfinder_view)
    DecoratedBarcodeView barcodeScannerView;
    @Bind(R.id.tool_bar_back_image)
    ImageView backButton;
    @Bind(R.id.tool_bar_capture)
    TextView captureTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Binding must come before the manager is built, because the manager needs
        // barcodeScannerView to be set.
        ButterKnife.bind(this);
        captureManager = new CaptureManager(this, barcodeScannerView);
        // Reads scan options from the launching intent and any saved state before decode starts
        // scanning.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        captureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PhotoPicker.createPickIntent();
                // Request code 2 must match the check in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and non-null data are checked; a pick that returns no data does
        // nothing.
        if (requestCode == 2 && data != null) {
            decodeQrFromUri(data.getData());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first, and only keys it does not consume reach the
        // default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the decoded result, or null for an empty path, an image that cannot be decoded, or
     * when the reader finds no code or fails its checksum or format checks.
     */
    private Result decodeQrFromFile(String path) {
        if (TextUtils.isEmpty(path)) return null;
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // 获得图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this first pass decodeFile returns no pixels and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // 图片解码
        options.inJustDecodeBounds = false;
        // Aims for a height of about 200 pixels. An outHeight of 1000 gives 1000/200 = 5 as the
        // requested sample size, while any height under 200 gives 0, which the next line raises to
        // 1 so the image is decoded at full size.
        int sampleSize = (int) (options.outHeight / (float) 200);
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        //copy pixel data from the Bitmap into the 'pixels' array
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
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

    /**
     * 扫描获取的二维码的值，有些要转成GB2312编码
     */
    private String convertQrCharset(String str) {
        // Text whose characters all fit in ISO-8859-1 is taken to be GB2312 bytes read one byte
        // per character, so those bytes are reinterpreted. Text with any character outside that
        // range is returned unchanged. An unsupported-encoding error yields an empty string.
        String text = str;
        try {
            if (Charset.forName("ISO-8859-1").newEncoder().canEncode(text)) {
                String decoded = new String(text.getBytes("ISO-8859-1"), "GB2312");
                Log.i("1234      ISO8859-1", decoded);
                text = decoded;
            } else {
                Log.i("1234      stringExtra", text);
            }
        } catch (UnsupportedEncodingException e) {
            text = "";
            e.printStackTrace();
        }
        return text;
    }

    private void decodeQrFromUri(Uri uri) {
        // The picker helper turns the content URI into a file path; an empty or null path makes
        // decodeQrFromFile return null, which leads to the error toast.
        String path = PhotoPicker.getPath(this, uri);
        Result rawResult = decodeQrFromFile(path);
        if (rawResult == null) {
            Toast.makeText(getApplicationContext(), "图片格式有误", Toast.LENGTH_SHORT).show();
        } else {
            String text = convertQrCharset(rawResult.toString());//注意中文编码
            Intent resultIntent = new Intent();
            // The caller reads the decoded text from this extra after a RESULT_OK finish.
            resultIntent.putExtra("extra_qrcode_result", text);
            setResult(RESULT_OK, resultIntent);
            CaptureActivity.this.finish();
        }
    }
}
