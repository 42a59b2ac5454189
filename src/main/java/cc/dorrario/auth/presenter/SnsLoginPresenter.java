/*
 * Handles sign-in, binding and unbinding of third-party accounts for a view. It gets a platform
 * identity (an SnsInfo) either from blocking Xiaomi OAuth calls run on an io thread or from a
 * UMShareAPI OAuth callback, then sends it to the server. login and bind call bindSns, replace the
 * stored token, reload the local User and Push rows and sync plan actions. bindWithoutToken only
 * calls updateSns, and unbind calls deleteSns. Each of these requests replaces one shared
 * subscription, so a new request cancels the one still running. If the server reports a duplicate
 * nickname, the flow goes to NickNameActivity, and onActivityResult retries the same request with
 * the new name.
 */
package cc.dorrario.auth.presenter;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;

import cc.dorrario.R;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.mvp.view.LoginView;
import cc.dorrario.mvp.view.BindSnsView;
import cc.dorrario.mvp.view.SnsLoginView;
import cc.dorrario.db.entity.Push;
import cc.dorrario.db.entity.SnsInfo;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.APIError;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.common.Token;
import cc.dorrario.net.module.request.PutPush;
import cc.dorrario.net.module.response.Empty;
import cc.dorrario.ui.activity.setting.NickNameActivity;
import cc.dorrario.utils.SystemUtils;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SnsLoginPresenter extends BasePresenter<SnsLoginView> {

    /**
     * Created in the constructor only when the view is an Activity, and set to null in detachView.
     * The UMShareAPI branches and onActivityResult use it directly, so they need an Activity view
     * that is still attached.
     */
    UMShareAPI shareApi;
    /**
     * Holds the request most recently started by login, bind, bindWithoutToken or unbind. Each of
     * these unsubscribes the previous one first, and detachView cancels whatever is left.
     */
    private Subscription subscription;
    /**
     * Set by promptNickName just before NickNameActivity opens. It is read back in
     * onActivityResult, where the returned nickname is written into it before the request is
     * retried.
     */
    private SnsInfo pendingSnsInfo;

    public SnsLoginPresenter(SnsLoginView view) {
        super(view);
        initShareApi();
    }

    private void initShareApi() {
        // Only an Activity view can supply the application context that UMShareAPI.get needs; for
        // any other view shareApi stays null.
        if (shareApi == null && view instanceof Activity) {
            shareApi = UMShareAPI.get(((Activity) view).getApplicationContext());
        }
    }

    /**
     * The cast is unchecked, so the OAuth starters and promptNickName need the view to be an
     * Activity.
     */
    public Activity getActivity() {
        return (Activity) view;
    }

    /**
     * Deletes every local User and Push row at once on the calling thread. It then returns an
     * Observable that fetches the current user and saves it, plus a Push row built from its push
     * settings, and emits true once even when the body is null. In the bindSns chains it runs only
     * after saveToken, on the io thread.
     */
    private Observable<Boolean> syncUserData(String userId) {
        List<User> list = User.listAll(User.class);
        if (list != null && list.size() > 0) User.deleteAll(User.class);
        List<Push> pushes = Push.listAll(Push.class);
        if (pushes != null && pushes.size() > 0) Push.deleteAll(Push.class);
        return ApiClient.getApiService().getUser()
                .flatMap(new Func1<Response<User>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Response<User> response) {
                        // If checkResponse throws, the exception reaches onError through the chain
                        // before anything is saved, so both tables stay empty.
                        ApiException.checkResponse(response);
                        User user = response.body();
                        if (user != null) {
                            user.save();
                            PutPush pp = user.getPush();
                            // A Push row is written only when the user carries push settings, so a
                            // user without them leaves the Push table empty after the deletions
                            // above.
                            if (pp != null) {
                                Push push = new Push();
                                push.setStatus(pp.on);
                                push.setHour(pp.hour);
                                push.setMinute(pp.minute);
                                push.save();
                            }
                        }
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Platform 6 goes through the Xiaomi OAuth calls. Any other value goes through UMShareAPI with
     * the SHARE_MEDIA from toShareMedia. Either way the resulting SnsInfo is handed to login.
     */
    public void startOauth(int platform) {
        SHARE_MEDIA sm = toShareMedia(platform);
        if (6 == platform) {
            fetchXiaomiSnsInfo().subscribe(new Subscriber<SnsInfo>() {
                @Override
                public void onCompleted() {
                    // The request that onNext started dismisses its own loading dialog.
                }

                @Override
                public void onError(Throwable e) {
                    // A failed Xiaomi fetch only dismisses the dialog; the view gets no message.
                    if (view != null)
                        view.dismissProgressDialog();
                }

                @Override
                public void onNext(SnsInfo snsInfo) {
                    handleSnsInfo(snsInfo);
                }

                public void handleSnsInfo(SnsInfo snsInfo) {
                    login(snsInfo);
                }
            });
        } else {
            // SnsAuthListener receives the presenter and the platform; this override turns the
            // callback fields, plus the app channel, into an SnsInfo.
            shareApi.doOauthVerify(getActivity(), sm, new SnsAuthListener(this, platform) {
                @Override
                void onSnsUserInfo(String openId, String accessToken, String nick, String iconUrl, int platform) {
                    SnsInfo snsInfo = new SnsInfo(openId, accessToken, nick, iconUrl, platform, SystemUtils.getChannel(getActivity()));
                    login(snsInfo);
                }
            });
        }
    }

    /**
     * Cancels any running request, shows the login dialog, and chains four steps on the io thread:
     * bindSns; then clearing stored user data and session and saving the token; then syncUserData;
     * then PlanRepository.syncActions. The outcome returns on the main thread to a
     * ResultSubscriber. It calls onLoginSuccess for a view that is not a BindSnsView.
     */
    public void login(final SnsInfo snsInfo) {
        if (view == null) return;
        // Unsubscribing first stops an earlier login or bind from delivering a second result to
        // the view.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        view.showLoadingDialog(R.string.str_logining);
        subscription = ApiClient.getApiService().bindSns(snsInfo)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Response<Token>, Observable<Token>>() {
                    @Override
                    public Observable<Token> call(Response<Token> response) {
                        ApiException.checkResponse(response);
                        // Clearing comes after checkResponse, so if the check throws, the previous
                        // session and token stay in place.
                        AuthPreferences.getInstance().clearUserData();
                        AuthPreferences.getInstance().clearSession();
                        AuthPreferences.getInstance().saveToken(response.body());
                        return Observable.just(response.body());
                    }
                })
                .flatMap(new Func1<Token, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Token token) {
                        // The User and Push deletions inside syncUserData happen here, after the
                        // new token is stored.
                        return syncUserData(token.userId);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        // A failure here still ends in ResultSubscriber.onError, even though the
                        // token and user rows are already saved.
                        return PlanRepository.getInstance().syncActions();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(snsInfo, SnsLoginPresenter.this));
    }

    /**
     * Runs the blocking Xiaomi calls inside Observable.create on an io thread and delivers the
     * result on the main thread. Every subscribe starts a new authorization.
     */
    private Observable<SnsInfo> fetchXiaomiSnsInfo() {
        return Observable.create(new Observable.OnSubscribe<SnsInfo>() {
            @Override
            public void call(Subscriber<? super SnsInfo> subscriber) {
                fetchSnsInfo(subscriber);
            }

            public void fetchSnsInfo(Subscriber<? super SnsInfo> subscriber) {
                // getResult below waits for the outcome. A cancel surfaces as
                // OperationCanceledException and, like the other caught exceptions, is passed to
                // onError.
                XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize().setAppId(2882303761517463917L)
                        .setRedirectUrl("http://www.sportsapp.example")//接入方appkey对应绑定的callback地址
                        .setScope(new int[]{1, 3})//请求的权限列表
                        .startGetAccessToken(getActivity());
                try {
                    //获取用户昵称,头像信息
                    XiaomiOAuthResults oauthResults = future.getResult();
                    String accessToken = oauthResults.getAccessToken();
                    // Two more open API calls reuse the same access token, MAC key and algorithm.
                    // /user/openidV2 supplies the openId and /user/profile supplies the icon and
                    // nick, each read from the JSON "data" object.
                    XiaomiOAuthFuture<String> apiFuture = new XiaomiOAuthorize().callOpenApi(getActivity(), 2882303761517463917L, "/user/openidV2",
                            oauthResults.getAccessToken(), oauthResults.getMacKey(), oauthResults.getMacAlgorithm());
                    String openidStr = apiFuture.getResult();
                    // A missing "data" object or key throws JSONException, which goes to onError,
                    // so no partial SnsInfo is emitted.
                    JSONObject openid_j = new JSONObject(openidStr).getJSONObject("data");
                    String openId = openid_j.getString("openId");

                    apiFuture = new XiaomiOAuthorize().callOpenApi(getActivity(), 2882303761517463917L, "/user/profile",
                            oauthResults.getAccessToken(), oauthResults.getMacKey(), oauthResults.getMacAlgorithm());
                    String openidStr_p = apiFuture.getResult();
                    JSONObject openid_p = new JSONObject(openidStr_p).getJSONObject("data");
                    String iconUrl = openid_p.getString("miliaoIcon_120");
                    String nick = openid_p.getString("miliaoNick");

                    // Type 6 matches the Xiaomi branch in the start methods and one of the request
                    // codes that onActivityResult accepts.
                    subscriber.onNext(new SnsInfo(openId, accessToken, nick, iconUrl, 6, SystemUtils.getChannel(getActivity())));
                    subscriber.onCompleted();
                } catch (OperationCanceledException | XMAuthericationException | IOException | JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Gets the identity from the same two sources as startOauth, but sends the SnsInfo to bind
     * instead of login.
     */
    public void startBind(int platform) {
        SHARE_MEDIA sm = toShareMedia(platform);
        if (6 == platform) {
            fetchXiaomiSnsInfo().subscribe(new Subscriber<SnsInfo>() {
                @Override
                public void onCompleted() {
                    // The request that onNext started dismisses its own loading dialog.
                }

                @Override
                public void onError(Throwable e) {
                    if (view != null)
                        view.dismissProgressDialog();
                }

                @Override
                public void onNext(SnsInfo snsInfo) {
                    handleSnsInfo(snsInfo);
                }

                public void handleSnsInfo(SnsInfo snsInfo) {
                    bind(snsInfo);
                }
            });
        } else {
            shareApi.doOauthVerify(getActivity(), sm, new SnsAuthListener(this, platform) {
                @Override
                void onSnsUserInfo(String openId, String accessToken, String nick, String iconUrl, int platform) {
                    SnsInfo snsInfo = new SnsInfo(openId, accessToken, nick, iconUrl, platform, SystemUtils.getChannel(getActivity()));
                    bind(snsInfo);
                }
            });
        }
    }

    /**
     * This uses the same bindSns request as login and differs only in the dialog text. Stored
     * data is cleared and the token saved in the second step, still after the response check.
     */
    public void bind(final SnsInfo snsInfo) {
        if (view == null) return;
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        view.showLoadingDialog(R.string.str_waiting_for_register);
        subscription = ApiClient.getApiService().bindSns(snsInfo)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Response<Token>, Observable<Token>>() {
                    @Override
                    public Observable<Token> call(Response<Token> response) {
                        ApiException.checkResponse(response);
                        return Observable.just(response.body());
                    }
                })
                .flatMap(new Func1<Token, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Token token) {
                        AuthPreferences.getInstance().clearUserData();
                        AuthPreferences.getInstance().clearSession();
                        AuthPreferences.getInstance().saveToken(token);
                        return syncUserData(token.userId);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        return PlanRepository.getInstance().syncActions();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(snsInfo, SnsLoginPresenter.this));
    }

    /**
     * Calls updateSns and leaves the stored token and local User/Push rows untouched.
     */
    public void bindWithoutToken(final SnsInfo snsInfo) {
        if (view == null) return;
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        view.showLoadingDialog(R.string.str_waiting_for_register);
        // The Empty body only signals success: ResultSubscriber then calls onSnsBound for a
        // BindSnsView, or onLoginSuccess otherwise.
        subscription = ApiClient.getApiService().updateSns(snsInfo)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Response<Empty>, Observable<Empty>>() {
                    @Override
                    public Observable<Empty> call(Response<Empty> response) {
                        ApiException.checkResponse(response);
                        return Observable.just(response.body());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(snsInfo, SnsLoginPresenter.this));
    }

    /**
     * Only platform 5 is checked, against the com.tencent.mm package; every other platform is
     * treated as installed.
     */
    private boolean isAppInstalled(int platform) {
        if (platform == 5) {
            return SystemUtils.isPackageInstalled(getActivity(), "com.tencent.mm");
        }
        return true;
    }

    /**
     * snsInfo.type is used both as the extra and as the request code. For platforms 3 to 6 the
     * returning result therefore falls in the partnerCallback range of onActivityResult.
     */
    private void promptNickName(SnsInfo snsInfo) {
        pendingSnsInfo = snsInfo;
        Activity ctx = getActivity();
        Intent intent = new Intent(ctx, NickNameActivity.class);
        intent.putExtra("extra_just_return", snsInfo.type);
        ctx.startActivityForResult(intent, snsInfo.type);
    }

    /**
     * Meant for a BindSnsView. If the platform app is missing, the view gets showBindState at once
     * and no OAuth starts. Otherwise the identity is fetched as in startOauth and sent through
     * bindWithoutToken.
     */
    public void startOauthIfInstalled(int platform) {
        if (!isAppInstalled(platform)) {
            ((BindSnsView) view).showBindState(platform);
            return;
        }

        if (6 == platform) {
            fetchXiaomiSnsInfo().subscribe(new Subscriber<SnsInfo>() {
                @Override
                public void onCompleted() {
                    // The request that onNext started dismisses its own loading dialog.
                }

                @Override
                public void onError(Throwable e) {
                    // Unlike startOauth and startBind, a failed Xiaomi fetch here also calls
                    // showBindState for the platform.
                    if (view != null) {
                        view.dismissProgressDialog();
                        ((BindSnsView) view).showBindState(platform);
                    }
                }

                @Override
                public void onNext(SnsInfo snsInfo) {
                    handleSnsInfo(snsInfo);
                }

                public void handleSnsInfo(SnsInfo snsInfo) {
                    bindWithoutToken(snsInfo);
                }
            });
        } else {
            SHARE_MEDIA sm = toShareMedia(platform);
            shareApi.doOauthVerify(getActivity(), sm, new SnsAuthListener(this, platform) {
                @Override
                void onSnsUserInfo(String openId, String accessToken, String nick, String iconUrl, int platform) {
                    SnsInfo snsInfo = new SnsInfo(openId, accessToken, nick, iconUrl, platform, SystemUtils.getChannel(getActivity()));
                    bindWithoutToken(snsInfo);
                }

                @Override
                void handleCancel() {
                    // After the base handling, the view is told to showBindState for this
                    // platform.
                    super.handleCancel();
                    ((BindSnsView) SnsLoginPresenter.this.view).showBindState(this.platform);
                }

                // As with handleCancel, the base error reporting runs first, then showBindState
                // for this platform.
                @Override
                void reportError(String message) {
                    super.reportError(message);
                    ((BindSnsView) SnsLoginPresenter.this.view).showBindState(this.platform);
                }
            });
        }
    }

    /**
     * Sends deleteSns for the platform type. Success and errors are handled inline here rather
     * than by ResultSubscriber, and success calls onSnsUnbound.
     */
    public void unbind(final int type) {
        if (view == null) return;
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        view.showLoadingDialog(R.string.str_waiting_for_unbinding);
        subscription = ApiClient.getApiService().deleteSns(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissProgressDialog();
                        // Errors that arrive after unsubscribe, or that are not ApiException, only
                        // dismiss the dialog. Only code 2006 shows a toast and showBindState.
                        if (isUnsubscribed() || !(e instanceof ApiException)) return;
                        APIError error = ((ApiException) e).error;
                        if (error.getCode() == APIError.MUST_BIND_PHONE) {
                            view.showToast(error.getMessage());
                            ((BindSnsView) view).showBindState(type);
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleUnbound((Response<Empty>) response);
                    }

                    public void handleUnbound(Response<Empty> response) {
                        view.dismissProgressDialog();
                        // The dialog is dismissed before this check, so it closes even when the
                        // request was cancelled in the meantime.
                        if (isUnsubscribed()) return;
                        // If checkResponse throws inside onNext, RxJava passes the exception to
                        // onError above, which applies the same error-code handling.
                        ApiException.checkResponse(response);
                        ((BindSnsView) view).onSnsUnbound(type);
                    }
                });
    }

    /**
     * Maps 3, 4 and 5 to QQ, SINA and WEIXIN. Any other value, including the Xiaomi code 6,
     * returns null.
     */
    private SHARE_MEDIA toShareMedia(int type) {
        SHARE_MEDIA sm = null;
        switch (type) {
            case 4:
                sm = SHARE_MEDIA.SINA;
                break;
            case 5:
                sm = SHARE_MEDIA.WEIXIN;
                break;
            case 3:
                sm = SHARE_MEDIA.QQ;
                break;
        }
        return sm;
    }

    /**
     * Every result is forwarded to UMShareAPI first so its OAuth callbacks fire. Only RESULT_OK
     * for request codes 3 to 6 then triggers the nickname retry.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareApi.onActivityResult(requestCode, resultCode, data);

        boolean partnerCallback = requestCode == 3
                || requestCode == 4
                || requestCode == 5
                || 6 == requestCode;

        // The nickname returned by NickNameActivity overwrites snsInfo.name and the request is
        // retried. The flow is chosen by view type: LoginView logs in, BindSnsView binds without
        // a token, and anything else binds.
        if (partnerCallback && resultCode == Activity.RESULT_OK && view != null) {
            // Example: a QQ login rejected with NICK_HAS_EXIST opens NickNameActivity with request
            // code 3. On RESULT_OK, the same SnsInfo from promptNickName goes back into login
            // under its new name.
            SnsInfo snsInfo = pendingSnsInfo;
            snsInfo.name = data.getStringExtra("extra_user_name");
            if (view instanceof LoginView) {
                login(snsInfo);
            } else if (view instanceof BindSnsView) {
                bindWithoutToken(snsInfo);
            } else {
                bind(snsInfo);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Drops shareApi and cancels the stored request, so no request result from login, bind,
     * bindWithoutToken or unbind reaches the detached view.
     */
    @Override
    public void detachView(SnsLoginView snsLoginView) {
        super.detachView(snsLoginView);
        shareApi = null;
        if (subscription != null)
            subscription.unsubscribe();
    }

    /**
     * Receives the final outcome of login, bind and bindWithoutToken. It captures the view when it
     * is built and drops its references after onCompleted or onError. The two-argument constructor
     * sets bindMode to false.
     */
    private static class ResultSubscriber<T> extends Subscriber<T> {
        private SnsInfo snsInfo;
        private boolean bindMode;
        private SnsLoginView view;
        private SnsLoginPresenter presenter;

        public ResultSubscriber(SnsInfo snsInfo, SnsLoginPresenter presenter) {
            this(snsInfo, presenter, false);
        }

        public ResultSubscriber(SnsInfo snsInfo, SnsLoginPresenter presenter, boolean bindMode) {
            this.snsInfo = snsInfo;
            this.view = presenter.getView();
            this.bindMode = bindMode;
            this.presenter = presenter;
        }

        @Override
        public void onCompleted() {
            // Releasing the view, presenter and SnsInfo here lets them be collected once the
            // request ends.
            view = null;
            presenter = null;
            snsInfo = null;
        }

        @Override
        public void onError(Throwable e) {
            view.dismissProgressDialog();
            // When codeOf returns -1, the error only dismisses the dialog and shows no toast.
            int code = ApiException.codeOf(e);
            if (code != -1) {
                boolean canceled = false;
                if (APIError.NICK_HAS_EXIST == code) {
                    // The same SnsInfo goes to promptNickName for a retry, and the toast below is
                    // still shown.
                    presenter.promptNickName(snsInfo);
                } else if ((APIError.SNS_HAS_BIND_TO_OTHER == code || APIError.MUST_BIND_PHONE == code) && view instanceof BindSnsView) {
                    ((BindSnsView) view).showBindState(snsInfo.type);
                } else if (APIError.NO_TRAIN == code) {
                    // 2033 reports a rejected login and is the only code that suppresses the toast.
                    canceled = true;
                    view.onLoginRejected();
                }
                if (!canceled) view.showToast(ApiException.messageOf(e));
            }
            view = null;
            snsInfo = null;
            presenter = null;
        }

        @Override
        public void onNext(T response) {
            // The dialog is dismissed before the unsubscribe check, so it closes even for a
            // request cancelled by a newer one.
            view.dismissProgressDialog();
            if (isUnsubscribed()) return;
            // A BindSnsView gets onSnsBound for the platform type (onSnsUnbound only in
            // bindMode). Any other view gets onLoginSuccess.
            if (view instanceof BindSnsView) {
                if (bindMode)
                    ((BindSnsView) view).onSnsUnbound(snsInfo.type);
                else
                    ((BindSnsView) view).onSnsBound(snsInfo.type);
            } else {
                view.onLoginSuccess();
            }
        }
    }
}
