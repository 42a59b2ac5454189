/*
 * Screen contract for a training session. The presenter pushes progress, counts, times, action and
 * plan names, media and dialogs into it, and it switches the skip and back controls on or off. As
 * a TrainingPresenterListener it also gets a callback on each state change. It exposes its
 * context, resources and video view so playback can be driven from outside.
 */
package cc.dorrario.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import cc.dorrario.media.widget.LeanVideoView;
import cc.dorrario.training.presenter2.TrainingPresenter;

public interface MainScreenView extends BaseView, TrainingPresenter.TrainingPresenterListener {

    void close();

    void setProgress(int progress, int totalTime);

    void finishWithResult(int resultCode, Intent data);

    void setCountText(CharSequence text);

    void setTotalTime(String time);

    void showExamInfo(String title, CharSequence text);

    void setActionNames(String current, String next);

    void showMedia(String videoUrl, String videoPath, Uri imageUri, boolean autoPlay);

    void setSkipEnabled(boolean enabled);

    Context getContext();

    void showFeedbackDialog(int levelCount, int sportsType);

    void setTimeText(String time);

    void setBackEnabled(boolean enabled);

    LeanVideoView getVideoView();

    void playVideoFile(String videoPath);

    void setPlanName(String name);

    Resources getResources();

    void setTitle(int titleRes);
}
