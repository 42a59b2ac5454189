// Stand-in for the Hyphenate chat SDK's image message body.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    String thumbnailLocalPath;
    String thumbnailUrl;
    EMDownloadStatus thumbnailStatus;

    public EMImageMessageBody(File imageFile) {
        super(imageFile == null ? null : imageFile.getAbsolutePath());
        // the picture serves as its own thumbnail until a separate one is set or downloaded
        thumbnailLocalPath = localUrl;
        thumbnailStatus = downloadStatus;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String path) {
        thumbnailLocalPath = path;
        thumbnailStatus = path != null && new File(path).exists() ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.PENDING;
    }

    public void setThumbnailUrl(String url) {
        thumbnailUrl = url;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailStatus;
    }
}
