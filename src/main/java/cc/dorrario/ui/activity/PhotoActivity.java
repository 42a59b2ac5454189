/*
 * Loads one image with Glide into a zoomable view that closes on a single tap. A passed Uri is
 * used first. Failing that, a localUrl naming a file that exists becomes a file Uri. Only if
 * neither gives a Uri is remotePath fetched. With none of the three, the view stays empty. The
 * zoom attacher is refreshed when the picture arrives and released in onDestroy.
 */
package cc.dorrario.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.base.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen zoomable image: a local file ("uri" or an existing "localUrl") or a remote one
 * ("remotePath"; chat images also pass their download "secret"). A tap closes it.
 */
public class PhotoActivity extends BaseActivity {

    private PhotoViewAttacher attacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ImageView imageView = (ImageView) findViewById(R.id.photo_image);
        // The attacher is kept in a field because the Glide target refreshes it later and
        // onDestroy releases it.
        attacher = new PhotoViewAttacher(imageView);
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });

        Uri uri = getIntent().getParcelableExtra("uri");
        String localUrl = getIntent().getStringExtra("localUrl");
        String remotePath = getIntent().getStringExtra("remotePath");
        String secret = getIntent().getStringExtra("secret");
        // A localUrl whose file is missing is skipped, so the remote path is tried instead.
        if (uri == null && !TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
            uri = Uri.fromFile(new File(localUrl));
        }
        // the zoom follows the picture once it is shown
        GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                // Without this refresh, the attacher keeps the layout it worked out for the empty
                // view, and zoom and pan would not fit the loaded picture.
                attacher.update();
            }
        };
        if (uri != null) {
            Glide.with(this).load(uri).into(target);
        } else if (!TextUtils.isEmpty(remotePath)) {
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            // An empty or absent secret sends no share-secret header, so the remote request
            // carries no extra header.
            if (!TextUtils.isEmpty(secret)) {
                headers.addHeader("share-secret", secret);
            }
            Glide.with(this).load(new GlideUrl(remotePath, headers.build())).into(target);
        }
    }

    @Override
    protected void onDestroy() {
        // The attacher is cleaned up before the base teardown, which releases its hold on the
        // image view.
        attacher.cleanup();
        super.onDestroy();
    }
}
