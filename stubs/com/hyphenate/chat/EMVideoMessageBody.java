// Stand-in for the Hyphenate chat SDK's video message body.
package com.hyphenate.chat;

import java.io.File;

/**
 * Keeps the values it is given, and counts the thumbnail as downloaded only if its file exists
 * when the body is built.
 */
public class EMVideoMessageBody extends EMFileMessageBody {
    String localThumb;
    String thumbnailUrl;
    EMDownloadStatus thumbnailStatus;
    private final int duration;
    private final long fileLength;

    public EMVideoMessageBody(String videoPath, String thumbPath, int duration, long fileLength) {
        super(videoPath);
        this.localThumb = thumbPath;
        this.duration = duration;
        this.fileLength = fileLength;
        thumbnailStatus = thumbPath != null && new File(thumbPath).exists() ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.PENDING;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public void setThumbnailUrl(String url) {
        thumbnailUrl = url;
    }

    /** Duration in seconds. */
    public int getDuration() {
        return duration;
    }

    public long getVideoFileLength() {
        return fileLength;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailStatus;
    }
}
