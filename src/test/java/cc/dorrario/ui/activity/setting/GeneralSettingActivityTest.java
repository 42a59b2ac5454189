/*
 * Drives the general settings screen end to end in one test. It covers the three size labels
 * (cache, media still to download, media downloaded), downloading and deleting all action media,
 * and a Wi-Fi download that fails on a checksum mismatch. It also covers a download whose screen
 * is destroyed mid-batch, clearing the cache with cancel and then confirm, and the rows that open
 * other screens or the share popup. Each confirmation goes through confirm, which checks the
 * dialog text, presses a button and drains the main looper before the next assertion. The steps
 * share files and database rows, so their order matters: delete relies on the earlier download.
 */
package cc.dorrario.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.StoragePaths;
import cc.dorrario.db.entity.Action;
import cc.dorrario.download.PlanRepository;

import com.umeng.socialize.ShareAction;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class GeneralSettingActivityTest {

    /**
     * The sizes shown, download all action media (confirmed off Wi-Fi), delete them, clear the cache (not when
     * cancelled), the other rows.
     */
    @Test
    public void downloadsDeletesMediaClearsCache() throws Exception {
        TestAccounts.signInWithPlan("13900060001");
        // The action list is synced before the screen opens, so the download label has media to
        // size.
        PlanRepository.getInstance().syncActions().toBlocking().first();
        File cached = new File(StoragePaths.getCacheDir(), "img.bin");
        // A 2048-byte file in the cache directory gives the cache label a size and lets the clear
        // step prove a file was removed.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        GeneralSettingActivity activity = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        TextView cache = (TextView) activity.findViewById(R.id.setting_clean_cache_num);
        TextView download = (TextView) activity.findViewById(R.id.setting_download_source_num);
        TextView delete = (TextView) activity.findViewById(R.id.setting_delete_source_num);
        // Sizes are formatted by Formatter on the same context as the screen, so the comparisons
        // hold whatever units the locale uses.
        String zero = Formatter.formatShortFileSize(activity, 0);
        assertEquals(Formatter.formatShortFileSize(activity, StoragePaths.sizeOf(StoragePaths.getCacheDir())), cache.getText().toString());
        assertNotEquals(zero, download.getText().toString());
        assertEquals(zero, delete.getText().toString());

        activity.findViewById(R.id.setting_download_source_layout).performClick();
        // Off Wi-Fi the tap raises a confirmation, and the positive button starts the download.
        confirm("土豪无所谓", DialogInterface.BUTTON_POSITIVE);
        TestHost.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        File name = new File(StoragePaths.getMediaDir(), "a01_name.mp3");
        assertTrue(name.exists());
        // After a full download nothing is left to fetch. The delete label then takes the media
        // directory's size, and the progress bar is hidden again.
        assertEquals(zero, download.getText().toString());
        assertEquals(Formatter.formatShortFileSize(activity, StoragePaths.sizeOf(StoragePaths.getMediaDir())), delete.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.setting_download_progress_bar).getVisibility());

        activity.findViewById(R.id.setting_delete_source_layout).performClick();
        confirm("删删删", DialogInterface.BUTTON_POSITIVE);
        // Deleting swaps the labels back: nothing is downloaded and everything is to download
        // again.
        assertFalse(name.exists());
        assertEquals(zero, delete.getText().toString());
        assertNotEquals(zero, download.getText().toString());

        // On Wi-Fi the download starts at once; a file whose MD5 does not match is dropped and the download fails.
        Action first = Action.listAll(Action.class).get(0);
        first.setNameMd5("00000000000000000000000000000000");
        first.save();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow connectivity manager now reports an active, connected Wi-Fi network, and the
        // next tap is expected to raise no dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Resetting ShadowDialog means the null check below can only pass if this tap raised no
        // dialog.
        ShadowDialog.reset();
        activity.findViewById(R.id.setting_download_source_layout).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        TestHost.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(name.exists());
        // The loop file still arrives, so the failure drops only the name file. The download label
        // then shows just that file's recorded size.
        assertTrue(new File(StoragePaths.getMediaDir(), "a01_loop.mp4").exists());
        assertEquals(Formatter.formatShortFileSize(activity, first.getNameSize()), download.getText().toString());

        // A batch that ends after the screen is left touches none of its views.
        ActivityController<GeneralSettingActivity> left = Robolectric.buildActivity(GeneralSettingActivity.class).setup();
        left.get().findViewById(R.id.setting_download_source_layout).performClick();
        View bar = left.get().findViewById(R.id.setting_download_progress_bar);
        TestHost.await(() -> bar.getVisibility() == View.VISIBLE);
        // Polls every 10 ms, at most 6000 times (about 60 s), for the name file to appear before
        // the screen is torn down.
        for (int i = 0; i < 6000 && !name.exists(); i++) {
            Thread.sleep(10);
        }
        left.pause().stop().destroy();
        // The toast is reset so the failure awaited next has to come from the batch that outlived
        // its screen.
        ShadowToast.reset();
        TestHost.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.setting_clean_cache_layout).performClick();
        // The negative button cancels, so the cache file must survive.
        confirm("删删删", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cached.exists());
        activity.findViewById(R.id.setting_clean_cache_layout).performClick();
        confirm("删删删", DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertEquals(zero, cache.getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        activity.findViewById(R.id.setting_push).performClick();
        assertEquals(PushSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.setting_general_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.setting_about_us).performClick();
        assertEquals(AboutUsSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Recorded shares are cleared first, so the count of 1 covers only the share started from
        // the popup's wechat_layout row.
        ShareAction.clearShares();
        activity.findViewById(R.id.setting_share).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wechat_layout).performClick();
        assertEquals(1, ShareAction.getShares().size());
    }

    /**
     * Takes the latest dialog as an AlertDialog, asserts its message, clicks the given button and
     * idles the main looper. It fails with a cast or null error if the latest dialog is not such a
     * dialog.
     */
    private static void confirm(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
