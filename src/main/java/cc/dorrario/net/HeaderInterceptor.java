/*
 * Adds identity, signature and client-version headers to every request, and logs the user out when
 * the server answers 403. The X-key signature covers the URL, body text, request time and stored
 * token. The same time string is also sent as X-Request-Time, so the two values match.
 */
package cc.dorrario.net;

import cc.dorrario.base.AppContext;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.net.module.common.Token;
import cc.dorrario.utils.DateUtils;
import cc.dorrario.utils.Encryption;
import cc.dorrario.utils.SystemUtils;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * 设置请求的http header
 */
class HeaderInterceptor implements Interceptor {
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // 获取请求时间
        String requestTime = DateUtils.format(new Date());

        // 获取 post 参数
        String pp = "";
        RequestBody originBody = original.body();
        // A GET has a null body, so the body part of the key stays an empty string.
        if (originBody != null) {
            Buffer temp = new Buffer();
            original.body().writeTo(temp);
            pp = temp.readUtf8();
        }

        // 从本地保存获取用户userId和token;
        Token token = AuthPreferences.getInstance().getToken();
        String userToken = token.token;

        // key由 url, 参数, 请求时间, 身份令牌拼接后生成
        String key = Encryption.genKey(original.url() + pp + requestTime + userToken);
        String authorization = Encryption.basicAuth(token.userId, SystemUtils.getDeviceKey(AppContext.getInstance()));
        Request.Builder builder = original.newBuilder();
        // header() replaces any existing value with the same name instead of adding a second one.
        builder.header("X-key", key);
        // OkHttp rejects header values that contain line breaks, so any newline in the encoded
        // credentials is removed.
        builder.header("Authorization", authorization.replace("\n", ""));
        builder.header("X-LianLian-Version", "" + SystemUtils.getVersionCode(AppContext.getInstance()));
        builder.header("X-API-Version", "2.1.2");
        builder.header("X-Data-version", "1");
        builder.header("X-Request-Time", requestTime);
        builder.header("X-TimeZoneOffset", String.valueOf(DateUtils.getTimeZoneOffset()));
        builder.header("X-Channel", SystemUtils.getChannel(AppContext.getInstance()));

        Request request = builder.build();
        Response response = chain.proceed(request);
        // After logout the 403 response is still returned unchanged, so the caller also sees the
        // failure.
        if (response.code() == 403) {
            AuthPreferences.getInstance().logout();
        }
        return response;
    }
}
