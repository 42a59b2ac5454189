/*
 * Shows a splash screen and then moves the user on after a delay. onCreate schedules a 2500 ms
 * fallback navigation. On a plain launch with no URI scheme, it also fetches launch info. A
 * successful reply sets hasLaunchInfo, schedules a second navigation after the server-given
 * duration, and loads the launch image through Fresco. DelayedNavigation runs on the window's
 * decor view and checks hasLaunchInfo, so the fallback timer stands down once launch info exists.
 * startNextActivity chooses intro, login, a web page for a lean deep link, or the main screen, and
 * clears the task behind it.
 */
package cc.dorrario.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetLaunchInfo;
import cc.dorrario.ui.activity.base.BaseActivity;
import cc.dorrario.utils.ActivityNavigator;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.Logger;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity {
    private final String tag = "SplashActivity";
    /**
     * Shared by every splash instance; Fresco delivers image results on this thread, which is why
     * the subscriber hops back with runOnUiThread before touching views.
     */
    private static Executor singleThreadExecutor = Executors.newSingleThreadExecutor();

    @Bind(R.id.launch_image)
    ImageView launchImageView;
    @Bind(R.id.default_image)
    View defaultView;
    private PhotoViewAttacher photoViewAttacher;
    private GetLaunchInfo launchInfo;

    /**
     * Set on the main thread when a launch-info reply succeeds; the fallback DelayedNavigation
     * reads it to decide whether it should still navigate.
     */
    public boolean hasLaunchInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // Wraps launchImageView so the fetched bitmap can be laid out again; loadLaunchImage calls
        // update() after swapping the image in.
        photoViewAttacher = new PhotoViewAttacher(launchImageView);
        MobclickAgent.openActivityDurationTrack(false);

        // A non-empty string extra under the key below is sent to analytics as an event name.
        if (getIntent() != null) {
            String recallEvent = getIntent().getStringExtra("zhao_hui_event");
            if (!TextUtils.isEmpty(recallEvent)) {
                Logger.logDebug("clock", recallEvent);
                MobclickAgent.onEvent(this, recallEvent);
            }
        }

        // Fallback timer: if no launch info has arrived by 2500 ms, the user moves on without
        // waiting for the network.
        postNavigation(2500, true);

        // Launch info is only requested for plain launches; an intent with a scheme relies on the
        // 2500 ms navigation alone.
        if (getIntent() != null && getIntent().getScheme() == null) {
            Observable<Response<GetLaunchInfo>> observable = ApiClient.getApiService().getLaunchInfo();
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<GetLaunchInfo>>() {
                @Override
                public void onNext(Response<GetLaunchInfo> response) {
                    onResponse(response);
                }

                @Override
                public void onCompleted() {
                    // The image is loaded only after the stream completes and only when a
                    // successful reply carried a non-empty url.
                    if (launchInfo != null) {
                        if (!TextUtils.isEmpty(launchInfo.url)) {
                            loadLaunchImage();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    showToast(ApiException.messageOf(e));
                }

                public void onResponse(Response<GetLaunchInfo> response) {
                    // Replies that arrive after the activity has finished are dropped, so no
                    // second navigation is scheduled.
                    if (ActivityNavigator.isActivityFinished(SplashActivity.this)) {
                        return;
                    }
                    if (response.isSuccess() && response.body() != null) {
                        // Example: a reply at 800 ms with duration 3000 sets this flag before the
                        // 2500 ms timer fires, so that timer does nothing and navigation happens
                        // near 3800 ms; a reply at 3000 ms finds the activity already finished.
                        hasLaunchInfo = true;
                        launchInfo = response.body();
                        postNavigation(launchInfo.duration, false);
                    }
                    ApiException.checkResponse(response);
                }
            });
        }
    }

    private void loadLaunchImage() {
        // The url goes through DeepLinkParser.encodeUrl before becoming the Fresco request source.
        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(DeepLinkParser.encodeUrl(launchInfo.url)).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Intermediate results are ignored; only the finished image is shown.
                if (!dataSource.isFinished()) {
                    return;
                }
                // The result is this subscriber's own reference to the image. Once it is closed
                // below, the pipeline may reuse the bitmap, so the view gets a copy.
                CloseableReference<CloseableImage> reference = dataSource.getResult();
                CloseableImage photo = reference.get();
                // Images that are not plain bitmaps are not shown, but the reference is still
                // closed below.
                if (photo instanceof CloseableBitmap) {
                    Bitmap decoded = ((CloseableBitmap) photo).getUnderlyingBitmap();
                    final Bitmap bitmap = decoded.copy(decoded.getConfig(), false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logDebug("photoActivity", "photo is load from net");
                            // INVISIBLE hides the placeholder while keeping its layout space.
                            defaultView.setVisibility(View.INVISIBLE);
                            launchImageView.setVisibility(View.VISIBLE);
                            launchImageView.setImageBitmap(bitmap);
                            photoViewAttacher.update();
                        }
                    });
                }
                CloseableReference.closeSafely(reference);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.str_loading_failure);
                    }
                });
            }
        }, singleThreadExecutor);
    }

    private void startNextActivity() {
        Intent intent;
        // The intro screen comes first while the intro flag is true or unset, since its default is
        // true; after that, an empty stored user id leads to login.
        if (AuthPreferences.getInstance().getBoolean(AuthPreferences.keyLaunchIntro, true)) {
            intent = new Intent(SplashActivity.this, IntroActivity.class);
        } else if (TextUtils.isEmpty(AuthPreferences.getInstance().getString(AuthPreferences.keyUserId, ""))) {
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        } else {
            Intent schemeIntent = getIntent();
            // Only a logged-in user whose intent has the lean scheme and data is sent to
            // WebActivity, with the full URI string as the url extra.
            if (schemeIntent != null&&schemeIntent.getScheme()!=null&& schemeIntent.getScheme().equals("lean") && schemeIntent.getData() != null) {
                String url = schemeIntent.getData().toString();
                intent = new Intent(SplashActivity.this, WebActivity.class);
                intent.putExtra("extra_web_url", url);
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }
        }
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out);
        // NEW_TASK with CLEAR_TASK starts the target as the root of a fresh task, and
        // finishAffinity below closes this splash and the activities beneath it that share its
        // affinity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityCompat.startActivity(this, intent, options.toBundle());
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Runs the navigation on the main thread after millis; checkLaunchState true marks the
     * fallback timer that yields to launch info. With no decor view it navigates at once.
     */
    private void postNavigation(int millis, boolean checkLaunchState) {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.postDelayed(new DelayedNavigation(this, checkLaunchState), millis);
        } else {
            startNextActivity();
        }
    }

    /**
     * Static, so the posted runnable reaches the activity only through its own field, which run()
     * clears afterward.
     */
    static class DelayedNavigation implements Runnable {
        SplashActivity activity;
        boolean checkLaunchState;

        public DelayedNavigation(SplashActivity activity, boolean checkLaunchState) {
            this.activity = activity;
            this.checkLaunchState = checkLaunchState;
        }

        @Override
        public void run() {
            // Fallback timer: navigates only if the activity is alive and launch info has not
            // replaced it.
            if (checkLaunchState) {
                if (!ActivityNavigator.isActivityFinished(activity)) {
                    if (!activity.hasLaunchInfo) {
                        activity.startNextActivity();
                    }
                }
            } else {
                // Launch-info timer: navigates whenever the activity is still alive.
                if (!ActivityNavigator.isActivityFinished(activity)) {
                    activity.startNextActivity();
                }
            }

            activity = null;
        }
    }
}
