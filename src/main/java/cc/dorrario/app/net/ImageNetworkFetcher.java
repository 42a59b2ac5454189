/*
 * Downloads Fresco image requests over OkHttp and hands the response stream to Fresco's callback.
 * The constructor builds one client whose disk cache sits in an "images" folder under the app
 * cache dir. createFetchState makes the plain per-request state, and fetch starts an asynchronous
 * call for its URI. A callback registered on the producer context cancels that call when Fresco
 * cancels the request, and the call's failure path then reports a cancellation rather than an
 * error.
 */
package cc.dorrario.app.net;

import android.content.Context;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fresco network fetcher that loads images with OkHttp, caching responses under the app cache
 * dir. A cancelled image request cancels its call.
 */
public class ImageNetworkFetcher extends BaseNetworkFetcher<FetchState>
{
  private static final long MAX_CACHE_SIZE = 50 * 1024 * 1024;
  private final OkHttpClient client;

  public ImageNetworkFetcher(Context context)
  {
    this.client = new OkHttpClient.Builder().cache(new Cache(new File(context.getCacheDir(), "images"), MAX_CACHE_SIZE)).build();
  }

  @Override
  public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext)
  {
    return new FetchState(consumer, producerContext);
  }

  @Override
  public void fetch(FetchState fetchState, final Callback callback)
  {
    final Call call = this.client.newCall(new Request.Builder().url(fetchState.getUri().toString()).build());
    fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks()
    {
      @Override
      public void onCancellationRequested()
      {
        call.cancel();
      }
    });
    call.enqueue(new okhttp3.Callback()
    {
      @Override
      public void onResponse(Call call, Response response) throws IOException
      {
        try
        {
          // A non-2xx status becomes a failure that carries the code, for example "Unexpected HTTP
          // code 404". Otherwise the body stream goes to Fresco with its length, which OkHttp
          // gives as -1 when it is unknown.
          if (!response.isSuccessful())
            callback.onFailure(new IOException("Unexpected HTTP code " + response.code()));
          else
            callback.onResponse(response.body().byteStream(), (int) response.body().contentLength());
        }
        catch (Exception e)
        {
          callback.onFailure(e);
        }
        finally
        {
          response.body().close();
        }
      }

      @Override
      public void onFailure(Call call, IOException e)
      {
        // A call cancelled through the context callback arrives here as a failed call, so it is
        // checked first and reported as onCancellation, not onFailure.
        if (call.isCanceled())
          callback.onCancellation();
        else
          callback.onFailure(e);
      }
    });
  }
}
