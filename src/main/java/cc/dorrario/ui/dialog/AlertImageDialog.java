/*
 * Shows a popup image dialog whose picture is fetched through the Fresco image pipeline from the
 * alert entity's URL, with pinch-zoom via PhotoViewAttacher. onCreate builds the views and starts
 * loadImage; the subscriber decodes on a shared background executor and hops to the UI thread to
 * set the bitmap and keep its reference in imageRef. Tapping the image dismisses the dialog and
 * opens WebActivity when the alert has a non-empty action. dismiss releases the held image
 * reference and resets the host window's alpha to 1, so the context passed in must be an Activity.
 */
package cc.dorrario.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetConfig;
import cc.dorrario.ui.activity.WebActivity;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.Logger;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AlertImageDialog extends Dialog {

    private Context context;

    private GetConfig.AlertEntity alertEntity;

    private ImageView imageView;

    private PhotoViewAttacher imageZoomHelper;

    /**
     * Reference to the decoded image currently displayed; stays null until a bitmap result
     * arrives, and closeSafely accepts null, so dismissing before the load finishes is fine.
     */
    private CloseableReference<CloseableImage> imageRef;

    /**
     * One single-thread executor shared by every instance, so subscriber callbacks from all
     * dialogs run one at a time off the UI thread.
     */
    private static Executor imageExecutor;

    static {
        imageExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * The context is later cast to Activity in the load callbacks and in dismiss, so passing any
     * other Context throws ClassCastException there.
     */
    public AlertImageDialog(Context context, GetConfig.AlertEntity alertEntity, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.alertEntity = alertEntity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_home_alert);

        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        imageView = (ImageView) findViewById(R.id.dialog_image);
        // The attacher wraps the ImageView for zoom and owns tap detection, which is why the tap
        // listener is set on it rather than on the view.
        imageZoomHelper = new PhotoViewAttacher(imageView);

        // With a null entity the dialog still opens, showing only the close button and an empty
        // image.
        if (alertEntity != null) {
            loadImage(alertEntity.url);
            imageZoomHelper.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // Taps do nothing when action is null or empty; otherwise the dialog closes
                    // first, then the action string is handed to WebActivity as its URL extra.
                    if (!TextUtils.isEmpty(alertEntity.action)) {
                        dismiss();
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("extra_web_url", alertEntity.action);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Empty or null URLs skip the request entirely; otherwise the URL is passed through
     * DeepLinkParser.encodeUrl before building the request.
     */
    private void loadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(DeepLinkParser.encodeUrl(url)).build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                    .fetchDecodedImage(imageRequest, null);
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                                     @Override
                                     protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                         // Only the final result is used; intermediate results
                                         // reported before the source finishes are ignored.
                                         if (dataSource.isFinished()) {
                                             final CloseableReference<CloseableImage> ref = dataSource.getResult();
                                             final CloseableImage image = ref.get();
                                             // Only bitmap-backed images are shown; other
                                             // CloseableImage kinds are not displayed.
                                             if (image instanceof CloseableBitmap) {
                                                 final Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                                                 ((Activity) context).runOnUiThread(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         Logger.logDebug("photoActivity", "photo is load from net");
                                                         // Held while the bitmap is shown; dismiss closes it.
                                                         imageRef = ref;
                                                         imageView.setImageBitmap(bitmap);
                                                         // The attacher must be told the drawable changed so
                                                         // its zoom matrix is recomputed for the new bitmap
                                                         // size.
                                                         imageZoomHelper.update();
                                                     }
                                                 });
                                             }
                                         }
                                     }

                                     // Failure only shows a toast on the UI thread; the dialog
                                     // stays open with no image.
                                     @Override
                                     protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                         ((Activity) context).runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 Toast.makeText(context, R.string.str_loading_failure, Toast.LENGTH_SHORT).show();
                                             }
                                         });
                                     }
                                 }
                    , imageExecutor);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closed after super.dismiss, releasing the bitmap once the view is no longer shown.
        CloseableReference.closeSafely(imageRef);
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(params);
    }
}
