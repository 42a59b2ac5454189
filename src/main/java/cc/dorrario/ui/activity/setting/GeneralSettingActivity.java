/*
 * Drives the general settings screen. It shows the cache size, how much action media is still to
 * download and how much is already stored, and routes row clicks to sub-screens, clear actions,
 * sharing and feedback. Clearing or downloading refreshes the size labels afterwards. Downloads go
 * through a lazily created DownloadManager: action records load off the main thread, each emitted
 * task starts with a shared callback, and the progress bar replaces the download label while tasks
 * run. onDestroy unbinds the views and pauses downloads, so view updates are guarded by
 * ActivityNavigator.isActivityFinished.
 */
package cc.dorrario.ui.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.base.StoragePaths;
import cc.dorrario.db.entity.Action;
import cc.dorrario.download.DownloadManager;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.dialog.SharePopupWindow;
import cc.dorrario.utils.ActivityNavigator;
import cc.dorrario.utils.NetworkUtils;

import com.umeng.socialize.UMShareAPI;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GeneralSettingActivity extends ToolbarActivity {

    @Bind(R.id.setting_clean_cache_num)
    TextView cacheNumView;
    @Bind(R.id.setting_download_source_num)
    TextView downloadNumView;
    @Bind(R.id.setting_delete_source_num)
    TextView deleteNumView;
    @Bind(R.id.setting_download_progress_bar)
    ProgressBar progressBar;
    /**
     * Created on the first download and reused afterwards; it stays null if no download was
     * started, which onDestroy checks.
     */
    private DownloadManager downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_general);
        ButterKnife.bind(this);

        // Both labels are filled once here and refreshed only after clearing or downloading.
        updateCacheSize();
        updateDownloadSize();
    }

    private void updateCacheSize() {
        long cacheSize = StoragePaths.sizeOf(StoragePaths.getCacheDir());
        String text = Formatter.formatShortFileSize(this, cacheSize);
        cacheNumView.setText(text);
    }

    /**
     * The expected total adds each distinct URL across all actions once, because HashSet.add is
     * false for a URL already seen. For example, two actions that share a 3 MB background music
     * URL add 3 MB, not 6.
     */
    private void updateDownloadSize() {
        long mediaSize = StoragePaths.sizeOf(StoragePaths.getMediaDir());
        List<Action> actions = Action.listAll(Action.class);
        Set<String> urlsSet = new HashSet<>();
        long storageSize = 0;
        for (Action action : actions) {
            if (urlsSet.add(action.getNameUrl())) {
                storageSize += action.getNameSize();
            }
            if (urlsSet.add(action.getBgmUrl())) {
                storageSize += action.getBgmSize();
            }
            if (urlsSet.add(action.getLoopVideo())) {
                storageSize += action.getLoopVideoSize();
            }
        }

        // The remaining download is the expected total minus what is on disk, floored at zero.
        // With 50 MB expected and 30 MB stored it shows 20 MB; with 30 MB expected and 50 MB
        // stored it shows 0.
        long restSize = storageSize - mediaSize;
        String downloadText = Formatter.formatShortFileSize(this, restSize > 0 ? restSize : 0);
        String deleteText = Formatter.formatShortFileSize(this, mediaSize > 0 ? mediaSize : 0);
        downloadNumView.setText(downloadText);
        deleteNumView.setText(deleteText);
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText(R.string.str_setting_general);
    }

    /**
     * Handles clicks from the settings rows, chosen by the clicked view's id; ids not listed are
     * ignored.
     */
    public void settingClick(View v) {
        switch (v.getId()) {
            case R.id.setting_push:
                startActivity(new Intent(this, PushSettingActivity.class));
                break;
            case R.id.setting_clean_cache_layout:
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage("删删删");
                builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing happens only on confirm, and the label is then re-measured from
                        // disk rather than set to zero.
                        StoragePaths.clearCache();
                        updateCacheSize();
                    }
                });
                builder.setNegativeButton(R.string.str_cancel, null);
                builder.show();
                break;
            case R.id.setting_delete_source_layout:
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(v.getContext());
                deleteBuilder.setMessage("删删删");
                deleteBuilder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoragePaths.clearFiles();
                        updateDownloadSize();
                    }
                });
                deleteBuilder.setNegativeButton(R.string.str_cancel, null);
                deleteBuilder.show();
                break;
            case R.id.setting_download_source_layout:
                // Off Wi-Fi the user must confirm before downloading; on Wi-Fi the download starts
                // directly.
                if (!NetworkUtils.isWifiConnected(this)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
                    dialogBuilder.setMessage("土豪无所谓");
                    dialogBuilder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.str_cancel, null);
                    dialogBuilder.show();
                } else {
                    startDownload();
                }
                break;
            case R.id.setting_about_us:
                startActivity(new Intent(this, AboutUsSettingActivity.class));
                break;
            case R.id.setting_share:
                SharePopupWindow popupWindow = new SharePopupWindow(this);
                popupWindow.setAnimationStyle(R.style.SharePopupWindowAnimation);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the whole window to 40% opacity behind the share popup shown at the bottom.
                lp.alpha = 0.4f;
                getWindow().setAttributes(lp);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.setting_general_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            default:
                break;
        }
    }

    private void startDownload() {
        // Reuses one manager across taps so onDestroy can pause everything it started.
        if (downloader == null) {
            downloader = new DownloadManager(this);
        }

        // Every task shares this one callback, and it acts only when all tasks are accounted for.
        // Completed equal to totalTask means success, and completed plus error equal to totalTask
        // means failure; any other count means tasks are still running. For example, totalTask 3
        // with 2 completed and 1 error takes the failure branch.
        final DownloadManager.DownloadCallback callback = new DownloadManager.DownloadCallback() {
            @Override
            public void onFinished(DownloadManager.DownloadInfo downloadInfo) {
                if (downloadInfo.completed == downloadInfo.totalTask) {
                    showToast("下载完成");
                    // The activity may finish while downloading, and after onDestroy the bound
                    // views are null.
                    if (!ActivityNavigator.isActivityFinished(GeneralSettingActivity.this)) {
                        updateDownloadSize();
                        downloadNumView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    // Detaches the callback from the task once the final outcome is reported.
                    downloadInfo.callback = null;
                } else if (downloadInfo.completed + downloadInfo.error == downloadInfo.totalTask) {
                    showToast("下载失败");
                    if (!ActivityNavigator.isActivityFinished(GeneralSettingActivity.this)) {
                        updateDownloadSize();
                        downloadNumView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    downloadInfo.callback = null;
                }
            }
        };

        // Action records load on the io scheduler, and each resulting task is handled on the main
        // thread, where views may be changed.
        downloader.loadAllActions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DownloadManager.DownloadInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(DownloadManager.DownloadInfo downloadInfo) {
                        handleProgress(downloadInfo);
                    }

                    public void handleProgress(DownloadManager.DownloadInfo downloadInfo) {
                        if (ActivityNavigator.isActivityFinished(GeneralSettingActivity.this))
                            return;
                        downloadNumView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        // The callback is attached before startDownload so the task's completion
                        // reaches it.
                        downloadInfo.callback = callback;
                        downloader.startDownload(downloadInfo);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share API.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are unbound first, so pending callbacks rely on the finished check rather than
        // these fields.
        ButterKnife.unbind(this);
        if (downloader != null) {
            // Pauses any running downloads so they stop with the screen.
            downloader.pauseAll();
        }
    }
}
