/*
 * Logs the current user into the Youzan SDK and keeps a cached copy of their profile. login reads
 * a stored user id. If none is stored, it fetches the profile from the API, saves it in the
 * youzan_user_info preferences and registers it; otherwise it registers straight from the cached
 * values. Both paths set the app-wide login flag from the SDK result, then either notify the
 * callback or, when there is none, call postTrade. logout clears the flag, the SDK session and the
 * stored id, so the next login fetches again.
 */
package cc.dorrario.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import cc.dorrario.base.AppContext;
import cc.dorrario.download.LoadCallback;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.Empty;
import cc.dorrario.net.module.response.YouZanUserInfo;

import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class YouzanHelper {
  public static void login(Context context, LoadCallback loadCallback) {
    // An empty value means the profile was never saved or logout removed the id.
    SharedPreferences preferences = context.getSharedPreferences("youzan_user_info", Context.MODE_PRIVATE);
    String userId = preferences.getString("userId", "");
    if (TextUtils.isEmpty(userId)) {
      fetchUserInfo(context, loadCallback);
    } else {
      registerLocal(preferences, loadCallback);
    }
  }



  private static void fetchUserInfo(Context context, LoadCallback loadCallback) {
    // The request runs on the IO scheduler, and its callbacks run on the main thread, so the Toast
    // in onError and the registration step run there.
    ApiClient.getApiService().getYouZanUserInfo().subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Subscriber<Response<YouZanUserInfo>>() {
        @Override
        public void onNext(Response<YouZanUserInfo> response) {
          handleResponse(response);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
          // On a network or parsing failure, shows the message derived from the error and reports
          // failure to the callback if one was given.
          Toast.makeText(context, ApiException.messageOf(e), Toast.LENGTH_SHORT).show();
          if (loadCallback != null) {
            loadCallback.onError();
          }
        }

        public void handleResponse(Response<YouZanUserInfo> response) {
          // The profile is saved before registration, so a later login reuses it even if this
          // registration fails.
          if (response.isSuccess() && response.body() != null) {
            YouZanUserInfo userInfo = response.body();

            saveUserInfo(userInfo, context);
            YouzanUser youzanUser = new YouzanUser();
            if (userInfo != null) {
              youzanUser.setUserId(userInfo.userId);
              youzanUser.setAvatar(userInfo.portrait);
              youzanUser.setGender(userInfo.gender);
              youzanUser.setNickName(userInfo.nickName);
              youzanUser.setTelephone(userInfo.phone);
              youzanUser.setUserName(userInfo.userName);
            }
            YouzanSDK.asyncRegisterUser(youzanUser, new OnRegister() {
              @Override
              public void onFailed(QueryError queryError) {
                AppContext.getInstance().setYouzanLogin(false);
                Logger.logDebug("有赞信息", TextUtils.isEmpty(queryError.getMsg()) ? "有赞登录失败" : queryError.getMsg());
                if (loadCallback != null) {
                  loadCallback.onError();
                }
              }

              @Override
              public void onSuccess() {
                AppContext.getInstance().setYouzanLogin(true);
                Logger.logDebug("有赞信息", "有赞登录成功");
                if (loadCallback != null) {
                  loadCallback.onSuccess();
                } else {
                  postTrade();
                }
              }
            });
          } else {
            // For an unsuccessful or empty response, the error check runs before the callback is
            // told of the failure. No profile is saved in this case.
            ApiException.checkResponse(response);
            if (loadCallback != null) {
              loadCallback.onError();
            }
          }
        }
      });
  }

  private static void saveUserInfo(YouZanUserInfo userInfo, Context context) {
    if (userInfo != null) {
      SharedPreferences preferences = context.getSharedPreferences("youzan_user_info",
        Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      // These keys must match those read in registerLocal and removed in logout. Only userId
      // decides which path login takes.
      editor.putString("userId", userInfo.userId);
      editor.putString("portrait", userInfo.portrait);
      editor.putInt("gender", userInfo.gender);
      editor.putString("nickName", userInfo.nickName);
      editor.putString("phone", userInfo.phone);
      editor.putString("userName", userInfo.userName);
      editor.apply();
    }
  }

  private static void registerLocal(SharedPreferences preferences, LoadCallback loadCallback) {
    YouzanUser youzanUser = new YouzanUser();
    if (preferences != null) {
      youzanUser.setUserId(preferences.getString("userId", ""));
      youzanUser.setAvatar(preferences.getString("portrait", ""));
      // Missing values default to empty strings, and gender defaults to -1.
      youzanUser.setGender(preferences.getInt("gender", -1));
      youzanUser.setNickName(preferences.getString("nickName", ""));
      youzanUser.setTelephone(preferences.getString("phone", ""));
      youzanUser.setUserName(preferences.getString("userName", ""));

    }
    // Handles the outcome as after a fetch: the global login flag mirrors the result, and with a
    // null callback a success triggers postTrade.
    YouzanSDK.asyncRegisterUser(youzanUser, new OnRegister() {
      @Override
      public void onFailed(QueryError queryError) {
        AppContext.getInstance().setYouzanLogin(false);
        Logger.logDebug("有赞信息", TextUtils.isEmpty(queryError.getMsg()) ? "有赞登录失败" : queryError.getMsg());
        if (loadCallback != null) {
          loadCallback.onError();
        }
      }

      @Override
      public void onSuccess() {
        AppContext.getInstance().setYouzanLogin(true);
        Logger.logDebug("有赞信息", "有赞登录成功");
        if (loadCallback != null) {
          loadCallback.onSuccess();
        } else {
          postTrade();
        }
      }
    });
  }

  public static void postTrade() {
    // Sends the request on the IO scheduler and ignores both the response and any error.
    ApiClient.getApiService().postTrade().subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Subscriber<Response<Empty>>() {
        @Override
        public void onNext(Response<Empty> response) {
          handleResponse(response);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
        }

        public void handleResponse(Response<Empty> response) {

        }
      });
  }

  /**
   * Only userId is removed; the other cached fields stay. Because login checks just userId, the
   * next login refetches the profile and overwrites them.
   */
  public static void logout(Context context) {
    AppContext.getInstance().setYouzanLogin(false);
    YouzanSDK.userLogout(context);
    SharedPreferences sharedPreferences=context.getSharedPreferences("youzan_user_info", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor=sharedPreferences.edit();
    editor.remove("userId");
    editor.apply();
  }
}
