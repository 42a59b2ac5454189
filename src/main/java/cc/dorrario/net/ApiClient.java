/*
 * Lazily builds one shared Retrofit service that all API calls go through. getApiService triggers
 * initRetrofit, which builds OkHttp with the header and cache interceptors, creates the Gson
 * instance, and stores both the Retrofit object and the generated ApiService in static fields.
 * parseError reuses that Retrofit object so error bodies are read with the same Gson settings.
 * parseError therefore only works after getApiService has run at least once.
 */
package cc.dorrario.net;

import android.net.Uri;

import cc.dorrario.base.StoragePaths;
import cc.dorrario.net.adapter.UriDeserializer;
import cc.dorrario.net.adapter.UriSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * API客户端
 */
public class ApiClient {
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int WRITE_TIMEOUT = 20000;
    /**
     * 2^30 bytes, so a 1 GiB disk cache in the app's cache directory.
     */
    private static final int MAX_CACHE_SIZE = 1073741824;
    private static final String baseUrl = "http://api.service.example:8686/";

    private static Gson gson;
    private static Retrofit retrofit;
    private static ApiService apiService;

    /**
     * 初始化Retrofit
     */
    private static void initRetrofit() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // The read timeout uses WRITE_TIMEOUT, 20 s. The two application interceptors run in
        // order: headers first, then cache control. Logging is a network interceptor, so it only
        // sees requests that actually reach the network, not cache hits.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(new Cache(StoragePaths.getCacheDir(), MAX_CACHE_SIZE))
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new CacheInterceptor())
                .addNetworkInterceptor(loggingInterceptor);

        OkHttpClient okHttpClient = builder.build();
        initGson();
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * 设置Gson序列化
     */
    private static void initGson() {
        // Keeps an existing Gson instance and only builds one on the first call. The date pattern
        // includes milliseconds and a numeric zone offset such as +0800.
        if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .registerTypeAdapter(Uri.class, new UriDeserializer())
                    .registerTypeAdapter(Uri.class, new UriSerializer())
                    .create();
        }
    }

    /**
     * 获取ApiService
     */
    public static ApiService getApiService() {
        // The lock makes concurrent first calls build the client only once.
        synchronized (ApiService.class) {
            if (apiService == null) {
                initRetrofit();
            }
        }
        return apiService;
    }

    /**
     * 根据响应类中的错误码返回播报错误信息
     */
    public static <T> APIError parseError(Response<T> response) {
        // Returns null when the failed response has no error body. Returns an empty APIError (code
        // 0) when reading the body throws.
        Converter<ResponseBody, APIError> converter = retrofit.responseBodyConverter(APIError.class, new Annotation[0]);
        APIError error = null;

        try {
            if (response.errorBody() != null) {
                error = converter.convert(response.errorBody());
            }
        } catch (IOException e) {
            /* handle io exception */
            error = new APIError();
        }
        return error;
    }
}
