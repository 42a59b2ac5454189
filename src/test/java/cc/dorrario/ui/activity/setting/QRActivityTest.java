/*
 * Tests code redemption and the scanner screen. QRActivity gets a code either from an image picked
 * through ACTION_PICK or from CaptureActivity's result intent. It reports the server's answer in a
 * dialog, which awaitMessage reads and then dismisses. The tests cover success, a reused code, an
 * unknown code, an image without a code, and a screen left while a redemption is pending.
 * CaptureActivity is also checked on its own: a blank image gives a toast, and a real code
 * finishes it with the text as its result. Test images are made with ZXing and written as PNG
 * files into the cache directory.
 */
package cc.dorrario.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.StoragePaths;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class QRActivityTest {

    /** A code decoded from a picked image is redeemed; a camera scan comes back under the scanner's key. */
    @Test
    public void redeemFromPickedImageAndScan() throws Exception {
        TestAccounts.signIn("13900060031");
        Application app = RuntimeEnvironment.getApplication();
        QRActivity activity = Robolectric.buildActivity(QRActivity.class).setup().get();

        activity.findViewById(R.id.activity_qr_capture).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        // The capture button opens the picker for any image type, and its result is fed back with
        // a generated QR image.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrImage("LEAN-5001")));
        assertEquals(activity.getString(R.string.str_qr_success), awaitMessage());

        activity.findViewById(R.id.activity_qr_scan).performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // scanned builds the intent with CaptureManager.resultIntent, the helper the scanner
        // library uses to return a decoded code.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, scanned("LEAN-5002"));
        assertEquals(activity.getString(R.string.str_qr_success), awaitMessage());
    }

    /** A code used before, a code the server does not know and an image without a code each say so. */
    @Test
    public void wrongCodesAndImages() throws Exception {
        TestAccounts.signIn("13900060032");
        QRActivity activity = Robolectric.buildActivity(QRActivity.class).setup().get();
        // onActivityResult is called directly here, and the first use of this code succeeds.
        activity.onActivityResult(13003, Activity.RESULT_OK, scanned("LEAN-5003"));
        assertEquals(activity.getString(R.string.str_qr_success), awaitMessage());
        // The same code a second time gets the server's already-used message.
        activity.onActivityResult(13003, Activity.RESULT_OK, scanned("LEAN-5003"));
        assertEquals("该二维码已被使用", awaitMessage());
        activity.onActivityResult(13003, Activity.RESULT_OK, scanned("HELLO"));
        assertEquals("无效的二维码", awaitMessage());

        File blank = new File(StoragePaths.getCacheDir(), "blank.png");
        // A new TYPE_INT_RGB image starts with every pixel at 0, so this is an all-black 120×120
        // PNG with no code in it.
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", blank);
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
        assertEquals(activity.getString(R.string.str_picture_wrong), awaitMessage());

        // Left while the code is being redeemed: no dialog goes up on the closed screen.
        ActivityController<QRActivity> left = Robolectric.buildActivity(QRActivity.class).setup();
        // awaitMessage reset ShadowDialog just before, so any dialog found next can only come from
        // this redemption on the destroyed screen.
        TestHost.answerAfterLeaving(() -> left.get().onActivityResult(13003, Activity.RESULT_OK, scanned("LEAN-5005")),
                () -> left.pause().stop().destroy());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** CaptureActivity decodes a picked image and returns the text to its caller. */
    @Test
    public void captureDecodesPickedImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone on silent: the scanner plays no beep (Robolectric's MediaPlayer knows no sound files)
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(app, CaptureActivity.class)).setup().get();
        // The toolbar's capture control opens the image picker from the scanner itself.
        capture.findViewById(R.id.tool_bar_capture).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File blank = new File(StoragePaths.getCacheDir(), "blank.png");
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", blank);
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
        // A blank picture leaves the scanner open and only shows a toast.
        assertEquals("图片格式有误", ShadowToast.getTextOfLatestToast());

        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrImage("LEAN-5004")));
        // The scanner does not redeem the code itself; it finishes and returns the text to its
        // caller.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("LEAN-5004", shadowOf(capture).getResultIntent().getStringExtra("extra_qrcode_result"));
    }

    /**
     * Wraps text in a QR Result, leaving out raw bytes, result points and source data, and turns
     * it into the intent the scanner returns.
     */
    private static Intent scanned(String text) {
        return CaptureManager.resultIntent(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null), null);
    }

    /**
     * Encodes text as a 240×240 QR matrix and paints each pixel black (0) where a module is set
     * and white (0xffffff) elsewhere. It then writes a PNG named after the text into the cache
     * directory and returns its file Uri; for example, "LEAN-5001" becomes LEAN-5001.png. Encoding
     * the same text again overwrites that file.
     */
    private static Uri qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = new File(StoragePaths.getCacheDir(), text + ".png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /**
     * Waits for a dialog and reads its message, then dismisses it and resets ShadowDialog. Without
     * the reset, the next call would find this same dialog at once instead of waiting for a new
     * one.
     */
    private static String awaitMessage() throws Exception {
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.dismiss();
        ShadowDialog.reset();
        return message;
    }
}
