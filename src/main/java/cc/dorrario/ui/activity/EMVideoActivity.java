/*
 * Picks one video source from the intent extras, attaches a MediaController for pause and seek,
 * and starts playback; when there is no usable source it shows a toast and finishes.
 */
package cc.dorrario.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.base.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a chat video: the downloaded file ("localpath") when present, else the remote file
 * ("remotepath") fetched with its download "secret".
 */
public class EMVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_em_video);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));

        String localPath = getIntent().getStringExtra("localpath");
        String remotePath = getIntent().getStringExtra("remotepath");
        String secret = getIntent().getStringExtra("secret");
        // The local file is used only if it exists on disk, so an empty or stale path falls
        // through to the remote one.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            videoView.setVideoURI(Uri.fromFile(new File(localPath)));
        } else if (!TextUtils.isEmpty(remotePath)) {
            Map<String, String> headers = new HashMap<>();
            // The secret is sent as a request header only when one is given; otherwise the remote
            // path is requested without headers.
            if (!TextUtils.isEmpty(secret)) {
                headers.put("share-secret", secret);
            }
            videoView.setVideoURI(Uri.parse(remotePath), headers);
        } else {
            showToast("视频不存在");
            finish();
            // The return stops start() from running on an activity that is finishing.
            return;
        }
        videoView.start();
    }
}
