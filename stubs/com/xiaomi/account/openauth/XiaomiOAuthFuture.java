// Stand-in for the Xiaomi account OAuth SDK's pending result.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public class XiaomiOAuthFuture<V> {
    private final V result;
    private final Exception error;

    XiaomiOAuthFuture(V result, Exception error) {
        this.result = result;
        this.error = error;
    }

    /** The result, or the failure: OperationCanceledException, IOException or XMAuthericationException. */
    public V getResult() throws OperationCanceledException, IOException, XMAuthericationException {
        if (error instanceof OperationCanceledException) throw (OperationCanceledException) error;
        if (error instanceof IOException) throw (IOException) error;
        if (error instanceof XMAuthericationException) throw (XMAuthericationException) error;
        return result;
    }
}
