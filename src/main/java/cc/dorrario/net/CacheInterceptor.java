/*
 * Sets a cache policy on each request based on the current connection. On Wi-Fi every cached
 * response must be revalidated; on other networks a copy up to 5 s old is used; offline only the
 * cache is read. As an application interceptor, it rewrites the request before OkHttp's cache
 * consults it.
 */
package cc.dorrario.net;

import cc.dorrario.base.AppContext;
import cc.dorrario.utils.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置缓存
 */
class CacheInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        AppContext appContext = AppContext.getInstance();
        CacheControl cacheControl = null;
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            if (NetworkUtils.isWifiConnected(appContext)) {
                // 有网络但是用Wifi模式下, 始终获取实时数据
                cacheControl = new CacheControl.Builder()
                        .maxAge(0, TimeUnit.SECONDS)
                        .build();
            } else {
                // 缓存5秒
                cacheControl = new CacheControl.Builder()
                        .maxAge(5, TimeUnit.SECONDS)
                        .build();
            }
        } else {
            // If there is no cached copy, OkHttp returns a 504 without touching the network.
            cacheControl = new CacheControl.Builder()
                    .onlyIfCached()
                    .build();
        }

        Request request = chain.request()
                .newBuilder()
                .cacheControl(cacheControl)
                .build();
        return chain.proceed(request);
    }
}
