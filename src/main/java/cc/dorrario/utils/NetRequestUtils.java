/*
 * Reports a named event to the backend in the background, without waiting for the result or using
 * it.
 */
package cc.dorrario.utils;

import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.response.Empty;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NetRequestUtils {

  public static void postEvent(String eventName) {
    ApiClient.getApiService().postEvent(eventName).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onNext(Object o) {
        handleResponse((Response<Empty>) o);
      }

      public void handleResponse(Response<Empty> response) {
      }
    });
  }
}
