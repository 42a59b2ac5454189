package cc.dorrario.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import cc.dorrario.media.widget.LeanVideoView;
import cc.dorrario.training.presenter2.TrainingPresenter;

/**
 * Main training screen. It is also a TrainingPresenterListener, so the same object is handed the
 * presenter through onAttach.
 */
public interface MainScreenView extends BaseView, TrainingPresenter.TrainingPresenterListener {

    void finish();

    void updateProgress(int currentPosition, int totalDurationInMillis);

    void finishWithResult(int resultOk, Intent data);

    void setSubtitle(CharSequence text);

    void showMessage(String playing);

    void setLabel(String tag, CharSequence text);

    void setAudioSource(String source, String purge);

    void playAudio(String source, String purge, Uri uri, boolean complete);

    void setScreenOn(boolean screenOn);

    Context getContext();

    void setVideoSize(int videoWidth, int videoHeight);

    void showError(String error);

    void setButtonEnabled(boolean b);

    /**
     * Callers get the video widget itself, not a wrapper.
     */
    LeanVideoView getVideoView();

    void setVideoPath(String videoPath);

    void setHintText(String reason);

    Resources getResources();

    void setTitle(int titleRes);
}
