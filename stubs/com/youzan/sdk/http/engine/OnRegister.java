// Stand-in for the Youzan SDK's user registration callback.
package com.youzan.sdk.http.engine;

public interface OnRegister {
    void onFailed(QueryError error);

    void onSuccess();
}
