/*
 * Runs the sign-in flows and sends their results back to the attached view. Each flow reads its
 * form values from the view, calls ApiClient on an io thread and reports to the view on the main
 * thread. Login, guest, registration and device login share one chain: check the token response,
 * clear the stored session, save the new token, then let syncUser store the current user and its
 * push settings locally. Only login and guest go on to sync actions through PlanRepository. Each
 * request keeps its Subscription in a field, so both the progress dialog's cancel listener and
 * detachView can stop it.
 */
package cc.dorrario.auth.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import cc.dorrario.R;
import cc.dorrario.download.PlanRepository;
import cc.dorrario.mvp.view.LoginView;
import cc.dorrario.mvp.view.BaseView;
import cc.dorrario.mvp.view.ResetPasswordView;
import cc.dorrario.mvp.view.IdentifyCodeView;
import cc.dorrario.mvp.view.RegisterView;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.Push;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.APIError;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.common.Token;
import cc.dorrario.net.module.request.Device;
import cc.dorrario.net.module.request.IdentifyRequest;
import cc.dorrario.net.module.request.PostGuest;
import cc.dorrario.net.module.request.PostLogin;
import cc.dorrario.net.module.request.PostUser;
import cc.dorrario.net.module.request.PutPassword;
import cc.dorrario.net.module.request.PutPush;
import cc.dorrario.net.module.response.Status;
import cc.dorrario.utils.SystemUtils;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter for login, registration, guest and device login, password reset and verification
 * codes. Each public method casts the attached view to the interface it needs (LoginView,
 * RegisterView, ResetPasswordView or IdentifyCodeView), so calling it with any other view throws
 * ClassCastException.
 */
public class AuthPresenter extends BasePresenter<BaseView> {

    /**
     * Request codes that onRequestPermissionsResult matches to replay a flow. Being final ints
     * with constant initializers makes them constant expressions, which the switch needs for its
     * case labels.
     */
    private final int loginRequestCode = 1;
    private final int registerRequestCode = 2;
    private final int guestRequestCode = 3;
    private final int deviceRequestCode = 4;

    /**
     * Handle of the running login request, shared by login and loginAsGuest, so starting one
     * replaces the other's handle in this field.
     */
    private Subscription loginSubscription;
    private Subscription registerSubscription;
    private Subscription deviceLoginSubscription;
    private Subscription resetSubscription;
    /**
     * Package-private, unlike the other handles; startCountdown replaces it and detachView clears
     * it.
     */
    Subscription countdownSubscription;

    public AuthPresenter(BaseView view) {
        super(view);
    }

    /**
     * Stores the token through the AuthPreferences singleton; used by the guest, register and
     * device flows.
     */
    private void saveToken(Token token) {
        AuthPreferences.getInstance().saveToken(token);
    }

    public void login() {
        final LoginView loginView = (LoginView) view;
        loginView.showProgressDialog("正在登陆", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
                    loginSubscription.unsubscribe();
                }
            }
        });
        // Any stored token is sent with the credentials; an empty string is sent when none is
        // saved.
        String token = AuthPreferences.getInstance().getString(AuthPreferences.keyToken, "");
        PostLogin postLogin = new PostLogin();
        postLogin.phone = loginView.getPhone();
        postLogin.pwd = loginView.getPassword();
        postLogin.token = token;
        postLogin.device = Device.getInstance();

        // The steps run in order: login, then syncUser, then syncActions, each starting only after
        // the one before has emitted.
        loginSubscription = ApiClient
                .getApiService()
                .login(postLogin)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Response<Token>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Response<Token> tokenResponse) {
                        // A failed response throws here, so the session is left as it was and the
                        // error goes straight to onError.
                        ApiException.checkResponse(tokenResponse);
                        // clearSession runs before saveToken, so whatever it removes can never
                        // include the token saved on the next line.
                        AuthPreferences.getInstance().clearSession();
                        AuthPreferences.getInstance().saveToken(tokenResponse.body());
                        // The body is read twice; both reads come after checkResponse has accepted
                        // the response.
                        return syncUser(tokenResponse.body().userId);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        // The Boolean from syncUser is ignored; the value that reaches onNext
                        // comes from syncActions.
                        return PlanRepository.getInstance().syncActions();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // onNext has already dismissed the dialog, so on success it is dismissed
                        // twice.
                        loginView.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginView.dismissProgressDialog();
                        // Only ApiException gives the user feedback; any other throwable, such as
                        // a network failure, just closes the dialog.
                        if (e instanceof ApiException) {
                            APIError apiError = ((ApiException) e).error;
                            // The NO_TRAIN code goes to onLoginRejected instead of a toast; every
                            // other API error shows its message.
                            if (apiError.getCode() == APIError.NO_TRAIN) {
                                loginView.onLoginRejected();
                            } else {
                                view.showToast(apiError.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        loginView.dismissProgressDialog();
                        loginView.onLoginSuccess();
                    }
                });
    }

    /**
     * Works with any view and casts to LoginView only where it needs to. getContext still casts
     * the view to Activity, so the view must be an Activity.
     */
    public void loginAsGuest() {
        view.showProgressDialog("正在登陆", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
                    loginSubscription.unsubscribe();
                }
            }
        });
        PostGuest postGuest = new PostGuest();
        // getContext returns the view cast to Activity; a view that is not an Activity throws
        // ClassCastException before any request is made.
        postGuest.setChannel(SystemUtils.getChannel(getContext()));

        loginSubscription = ApiClient
                .getApiService()
                .createGuest(postGuest)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Response<Token>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Response<Token> tokenResponse) {
                        ApiException.checkResponse(tokenResponse);
                        // Uses the same order as login: the old session is cleared before the
                        // guest token is saved.
                        AuthPreferences.getInstance().clearSession();

                        saveToken(tokenResponse.body());
                        return syncUser(tokenResponse.body().userId);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        return PlanRepository.getInstance().syncActions();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    // Left empty because onNext and onError already dismiss the dialog.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that are not ApiException, or any error on a view that is not a
                        // LoginView, only close the dialog.
                        view.dismissProgressDialog();
                        if (e instanceof ApiException) {
                            // Views that are not a LoginView only get the dialog dismissed.
                            if (ApiException.codeOf(e) == APIError.NO_TRAIN && view instanceof LoginView) {
                                ((LoginView) view).onLoginRejected();
                            }
                        }

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        view.dismissProgressDialog();
                        if (view instanceof LoginView) {
                            ((LoginView) view).onLoginSuccess();
                        }
                    }
                });
    }

    /**
     * Needs a RegisterView; the cast happens before anything else, so a wrong view throws before a
     * dialog is shown.
     */
    public void register() {
        final RegisterView registerView = (RegisterView) view;
        registerView.showProgressDialog(R.string.str_waiting_for_register, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (registerSubscription != null && !registerSubscription.isUnsubscribed()) {
                    registerSubscription.unsubscribe();
                }
            }
        });
        PostUser register = new PostUser();
        // The view's getters supply the form: getPassword() is sent as the password and
        // getCode() as the verification code.
        register.setPhone(registerView.getPhone());
        register.setName(registerView.getNickname());
        register.setPortrait(registerView.getPortrait());
        register.setPwd(registerView.getPassword());
        register.vCode = registerView.getCode();
        register.setChannel(SystemUtils.getChannel(getContext()));

        // Has no syncActions step, so actions are not fetched after registering.
        registerSubscription = ApiClient
                .getApiService()
                .createUser(register)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Response<Token>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Response<Token> tokenResponse) {
                        ApiException.checkResponse(tokenResponse);
                        // The same order as the login flows: clear the session, then save the
                        // token.
                        AuthPreferences.getInstance().clearSession();

                        Token token = tokenResponse.body();
                        saveToken(token);
                        return syncUser(token.userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // These callbacks check view for null, but onNext calls registerView,
                        // which was captured when register was called.
                        if (view != null) {
                            view.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.dismissProgressDialog();
                        }
                        if (view != null && e instanceof ApiException) {
                            String message = ApiException.messageOf(e);
                            view.showToast(message);
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Unlike login, success does not sync actions; it only calls onRegistered.
                        registerView.onRegistered();
                    }
                });
    }

    /**
     * Exchanges the Device singleton for a token with no phone or password, then syncs the user
     * the same way register does. It reports through onRegistered as well.
     */
    public void loginWithDevice() {
        final RegisterView registerView = (RegisterView) view;
        registerView.showProgressDialog(R.string.str_waiting_for_register, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (deviceLoginSubscription != null && !deviceLoginSubscription.isUnsubscribed()) {
                    deviceLoginSubscription.unsubscribe();
                }
            }
        });

        // The handle is kept so the cancel listener and detachView can stop this request.
        deviceLoginSubscription = ApiClient
                .getApiService()
                .registerDevice(Device.getInstance())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Response<Token>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Response<Token> tokenResponse) {
                        ApiException.checkResponse(tokenResponse);
                        AuthPreferences.getInstance().clearSession();

                        Token token = tokenResponse.body();
                        saveToken(token);
                        return syncUser(token.userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        view.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike register, every throwable produces a toast from
                        // ApiException.messageOf, not only ApiException.
                        view.dismissProgressDialog();
                        String message = ApiException.messageOf(e);
                        view.showToast(message);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        registerView.onRegistered();
                    }
                });
    }

    /**
     * The return type is Context, but the cast is to Activity, so any view that is not an Activity
     * fails here.
     */
    private Context getContext() {
        return (Activity) view;
    }

    // Fetches the current user and stores it, together with its push settings, locally
    private Observable<Boolean> syncUser(String id) {
        // Emits a single TRUE once the user and push rows are saved, and throws through
        // checkResponse if the user request fails.
        return ApiClient
                .getApiService()
                .getUser()
                .flatMap(new Func1<Response<User>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Response<User> userResponse) {
                        ApiException.checkResponse(userResponse);

                        User newUser = userResponse.body();
                        // Keeps one local user row: the fetched user takes the id of the first
                        // stored user, so save overwrites that row. For example, with a stored
                        // user at id 7, newUser gets id 7 and row 7 is replaced instead of a
                        // second row being added.
                        User oldUser = User.first(User.class);
                        if (oldUser != null) {
                            newUser.setId(oldUser.getId());
                            newUser.save();
                        } else {
                            newUser.save();
                        }

                        // Push settings are stored only when the server sends them; a null push
                        // leaves any stored Push row as it is.
                        PutPush pPush = newUser.getPush();
                        if (pPush != null) {
                            Push push = new Push();
                            push.setStatus(pPush.on);
                            push.setHour(pPush.hour);
                            push.setMinute(pPush.minute);

                            // Uses the same id reuse as the user row, so only the first stored
                            // Push row is updated.
                            Push first = Push.first(Push.class);
                            if (first != null) {
                                push.setId(first.getId());
                            }
                            push.save();
                        }
                        return Observable.just(Boolean.TRUE);
                    }
                });
    }

    /**
     * The dialog is shown before the cast on the next lines, so a view that is not a
     * ResetPasswordView shows the dialog and then throws.
     */
    public void resetPassword() {
        view.showProgressDialog(R.string.str_waiting, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (resetSubscription != null && !resetSubscription.isUnsubscribed()) {
                    resetSubscription.unsubscribe();
                }
            }
        });
        final ResetPasswordView resetView = (ResetPasswordView) view;
        PutPassword putPassword = new PutPassword();
        putPassword.phone = resetView.getPhone();
        // getPassword() is sent as the new password and getCode() as the verification code.
        putPassword.pwd = resetView.getPassword();
        putPassword.vCode = resetView.getCode();

        // Has no flatMap, so the response is checked in onNext on the main thread instead of on
        // the io thread.
        resetSubscription = ApiClient
                .getApiService()
                .updatePassword(putPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<Status>>() {
                    @Override
                    public void onCompleted() {
                        view.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissProgressDialog();
                        String message = ApiException.messageOf(e);
                        // Toasts only when messageOf gives a non-empty message; the dialog is
                        // dismissed in every case.
                        if (!TextUtils.isEmpty(message)) {
                            view.showToast(message);
                        }
                    }

                    @Override
                    public void onNext(Response<Status> statusResponse) {
                        ApiException.checkResponse(statusResponse);
                        // checkResponse throws first on a failed response, so the dismiss and
                        // onPasswordReset that follow run only on success.
                        view.dismissProgressDialog();
                        // The view hears of the reset only after the reset request succeeds.
                        resetView.onPasswordReset();
                    }
                });
    }

    /**
     * Handle of the running code request, cancelled from the voice dialog or from detachView.
     */
    private Subscription codeSubscription;

    /**
     * Needs an IdentifyCodeView. Only when fromVoice is true is a cancelable dialog shown, and
     * sendCode always passes false.
     */
    private void sendIdentifyCode(int type, boolean fromVoice) {
        final IdentifyCodeView codeView = (IdentifyCodeView) view;
        if (fromVoice) {
            codeView.showProgressDialog(R.string.str_waiting_for_code, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (codeSubscription != null && !codeSubscription.isUnsubscribed()) {
                        codeSubscription.unsubscribe();
                    }
                }
            });
        }
        // Read once before the request starts; onCompleted later uses this value even if the
        // view's answer has changed by then.
        boolean countDown = codeView.shouldCountDown();
        String phone = codeView.getPhone();

        IdentifyRequest request = new IdentifyRequest();
        // Both type and phone are passed through from the caller and the view without being
        // checked here.
        request.type = type;
        request.phone = phone;

        codeSubscription = ApiClient
                .getApiService()
                .requestVerificationCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<Status>>() {
                    @Override
                    public void onCompleted() {
                        // When the view asks for it, the 60-second countdown starts; otherwise sending
                        // is enabled at once.
                        if (countDown) {
                            startCountdown();
                        } else {
                            codeView.enableSendCode();
                        }
                        // The dialog is dismissed after the countdown or re-enable step; without a
                        // voice request no dialog was shown.
                        codeView.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        codeView.dismissProgressDialog();
                        codeView.enableSendCode();
                        // handleError dismisses the dialog again for ApiException and toasts
                        // unless the error code is -1.
                        handleError(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Response<Status> statusResponse) {
                        // A throw here is passed to onError by the subscriber wrapper, so onCodeSent
                        // is skipped and the view gets enableSendCode and handleError instead.
                        ApiException.checkResponse(statusResponse);
                        codeView.onCodeSent();
                    }
                });
    }

    // Ticks from 60 down to 1, once per second, until completed or unsubscribed
    public void startCountdown() {
        // Stops an earlier countdown so two loops never drive onCountdownTick at once.
        if (countdownSubscription != null) {
            // Unsubscribing stops further ticks; the old loop ends at its next check after a
            // sleep.
            countdownSubscription.unsubscribe();
        }
        final IdentifyCodeView codeView = (IdentifyCodeView) view;
        // The loop runs on a computation thread and each tick is delivered on the main thread. For
        // example, 60 is emitted at once and 1 about 59 seconds later, and onCompleted follows one
        // sleep after that, so the whole countdown takes about 60 seconds.
        countdownSubscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The tick count is fixed at 60 here; the view cannot change it.
                final int count = 60;
                for (int i = count; i > 0; i--) {
                    subscriber.onNext(i);
                    // Sleeps on a computation thread, not the main thread. The check follows the
                    // sleep, so a stopped countdown may run up to one more second. It asks its own
                    // subscriber: the field may not hold this countdown's subscription yet.
                    SystemClock.sleep(1000);
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // Sending is enabled again both when the countdown ends and when it fails.
                        codeView.enableSendCode();
                    }

                    @Override
                    public void onError(Throwable e) {
                        codeView.enableSendCode();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Each value runs from 60 down to 1; no tick with 0 is sent.
                        codeView.onCountdownTick(integer);
                    }
                });
    }

    /**
     * Replays the flow that asked for the permission once it is granted; an unknown code is
     * ignored even when the permission is granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; an interrupted request delivers no result and counts as
        // refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case loginRequestCode:
                    login();
                    break;
                case registerRequestCode:
                    register();
                    break;
                case guestRequestCode:
                    loginAsGuest();
                    break;
                case deviceRequestCode:
                    loginWithDevice();
                    break;
            }
        } else {
            // Any refusal, or an empty result array, shows the no-permission toast, whatever the
            // request code.
            view.showToast(R.string.str_no_permission);
        }
    }

    /**
     * Always sends without the voice dialog; the type is passed through to the request as it is.
     */
    public void sendCode(int type) {
        sendIdentifyCode(type, false);
    }

    /**
     * Stops all six requests so none of their callbacks reach the view after it is detached, then
     * clears four of the handles before the base class detaches the view.
     */
    @Override
    public void detachView(BaseView view) {
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        if (codeSubscription != null && !codeSubscription.isUnsubscribed()) {
            codeSubscription.unsubscribe();
        }
        if (deviceLoginSubscription != null && !deviceLoginSubscription.isUnsubscribed()) {
            deviceLoginSubscription.unsubscribe();
        }
        if (resetSubscription != null && !resetSubscription.isUnsubscribed()) {
            resetSubscription.unsubscribe();
        }
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        if (registerSubscription != null && !registerSubscription.isUnsubscribed()) {
            registerSubscription.unsubscribe();
        }
        // After this, startCountdown's null check finds no earlier countdown to stop.
        countdownSubscription = null;
        loginSubscription = null;
        codeSubscription = null;
        deviceLoginSubscription = null;
        super.detachView(view);
    }

    /**
     * Only ApiException gets a dismiss and a toast; a code of -1 suppresses the toast. Any other
     * throwable is ignored here.
     */
    protected void handleError(Throwable e) {
        if (e instanceof ApiException) {
            view.dismissProgressDialog();
            ApiException apiException = (ApiException) e;
            if (apiException.error.getCode() != -1) {
                view.showToast(apiException.error.getMessage());
            }
        }
    }
}
