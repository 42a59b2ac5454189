// Stand-in for the Hyphenate chat SDK's folders for chat files (under the app's files folder).
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

/**
 * Each getter makes a folder under root, which is the temp folder until initDirs runs.
 */
public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();
    private File root = new File(System.getProperty("java.io.tmpdir"), "hyphenate");

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public void initDirs(Context context) {
        File base = context.getExternalFilesDir(null);
        root = new File(base != null ? base : context.getFilesDir(), "hyphenate");
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    public File getVideoPath() {
        return dir("video");
    }

    private File dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }
}
