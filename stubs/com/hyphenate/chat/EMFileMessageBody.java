// Stand-in for the Hyphenate chat SDK's base of file (image, voice, video) message bodies.
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus {DOWNLOADING, SUCCESSED, FAILED, PENDING}

    String localUrl;
    String remoteUrl;
    String secret;
    EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
        // a body built on an existing file has nothing left to download
        if (localUrl != null && new File(localUrl).exists()) downloadStatus = EMDownloadStatus.SUCCESSED;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }
}
