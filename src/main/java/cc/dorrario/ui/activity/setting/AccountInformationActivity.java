/*
 * Account settings screen. onCreate binds the views, registers with EventBus and fills the views
 * from the first locally stored User, and accountClick sends row taps to the avatar context menu,
 * NickNameActivity, IdentifyCodeActivity or BindSnsActivity. A picked photo goes from PhotoPicker
 * to onImageSelected and uploadAvatar, which uploads the image on an io thread, sends the returned
 * URL as the new portrait and shows the result on the main thread. Nickname and portrait changes
 * are posted as UserEvent, which this activity also receives in onEventMainThread to refresh and
 * save the user. onDestroy cancels a running upload and unregisters.
 */
package cc.dorrario.ui.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import cc.dorrario.R;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.request.PutNickNameOrPortrait;
import cc.dorrario.net.module.response.ImageUrl;
import cc.dorrario.net.module.response.Status;
import cc.dorrario.ui.activity.IdentifyCodeActivity;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.utils.BitmapUtils;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.DisplayUtils;
import cc.dorrario.utils.PhotoPicker;
import cc.dorrario.utils.YouzanHelper;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import okhttp3.RequestBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Account information setting.
 */
public class AccountInformationActivity extends ToolbarActivity implements PhotoPicker.Callback {
    final int requestCode = 100;
    @Bind(R.id.setting_nick_name)
    TextView userNameTextView;
    @Bind(R.id.sd_setting_avatar)
    SimpleDraweeView avatarView;
    @Bind(R.id.setting_user_account)
    TextView userAccountTextView;
    @Bind(R.id.tv_exit)
    TextView exitTextView;

    /**
     * First locally stored user, read once in onCreate; when it is null the views keep their
     * layout values and accountClick ignores every tap.
     */
    private User user;
    private PhotoPicker photoPicker;
    /**
     * Written on the io thread inside flatMap once the image upload succeeds, then read on the
     * main thread in onUploadResult for the view and the event.
     */
    private String portraitUrl;
    /**
     * Kept so onDestroy can stop an upload that is still running; a second upload replaces the
     * reference to the first.
     */
    private Subscription uploadSubscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_information);
        ButterKnife.bind(this);
        // Needed for onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        user = User.first(User.class);
        if (user != null) {
            // Turns 10 dp of drawable padding into pixels, e.g. 30 at density 3.0.
            float density = DisplayUtils.getDensity(this);
            String portrait = user.getPortrait();
            // Without a portrait URL nothing is loaded, and the avatar keeps its layout image.
            if (!TextUtils.isEmpty(portrait)) {
                avatarView.setImageURI(DeepLinkParser.encodeUrl(portrait));
            }
            userNameTextView.setText(user.getName());
            userAccountTextView.setText(user.getPhone());
            // The arrow marks the phone row as tappable, matching the accountClick branch that
            // opens the bind flow only when the phone can be updated.
            if (user.isCanUpdatePhone()) {
                userAccountTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.mipmap.data_right_arrow), null);
                userAccountTextView.setCompoundDrawablePadding((int) (10 * density));
            }
        }

        photoPicker = new PhotoPicker(this);
        // Lets the avatar row show the select_photo menu built in onCreateContextMenu; a tap on
        // the row also opens it through accountClick.
        registerForContextMenu(findViewById(R.id.user_face_avatar_layout));

        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new android.support.v7.app.AlertDialog.Builder(v.getContext())
                        .setMessage("确认退出?")
                        .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only clears the login through AuthPreferences; the dialog has no
                                // negative button, and this activity is not finished here.
                                AuthPreferences.getInstance().logout();
                            }
                        }).show();
            }
        });
    }

    /**
     * Tap handler for the setting rows, chosen by view id; unknown ids do nothing.
     */
    public void accountClick(View view) {
        if (user == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.user_face_avatar_layout:
                view.showContextMenu();
                break;
            case R.id.setting_nick_name_layout:
                Intent intent = new Intent(AccountInformationActivity.this, NickNameActivity.class);
                // The same key carries the edited name back in onActivityResult, and that method
                // checks for request code 1000.
                intent.putExtra("extra_user_name", user != null ? user.getName() : "");
                startActivityForResult(intent, 1000);
                break;
            case R.id.setting_user_account_layout:
                // The phone and password rows depend on isCanUpdatePhone in opposite ways: phone
                // binding runs only when it is true and password reset only when it is false, each
                // opening IdentifyCodeActivity with its own identify_code_type.
                if (user.isCanUpdatePhone()) {
                    Intent bindIntent = new Intent(AccountInformationActivity.this, IdentifyCodeActivity.class);
                    bindIntent.putExtra("identify_code_type", "bind_identify_code");
                    startActivity(bindIntent);
                }
                break;
            case R.id.setting_account_password:
                if (!user.isCanUpdatePhone()) {
                    Intent resetIntent = new Intent(AccountInformationActivity.this, IdentifyCodeActivity.class);
                    resetIntent.putExtra("identify_code_type", "reset_password_identify_code");
                    startActivity(resetIntent);
                }

                break;
            case R.id.setting_bind_account:
                startActivity(new Intent(AccountInformationActivity.this, BindSnsActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.user_face_avatar_layout) {
            MenuInflater inflater = new MenuInflater(this);
            inflater.inflate(R.menu.select_photo, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every context item goes to the picker, and returning true marks it as handled.
        photoPicker.handleMenuItem(this, item);
        return true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result reaches the picker whatever its request code. The nickname branch then needs
        // request code 1000 and non-null data, and it does not check resultCode.
        photoPicker.handleActivityResult(this, requestCode, resultCode, data);
        if (requestCode == 1000 && data != null) {
            String name = data.getStringExtra("extra_user_name");
            UserEvent userEvent = new UserEvent();
            userEvent.name = name;
            // This activity is registered, so the post also reaches its own onEventMainThread,
            // which refreshes the user; the event's phone stays null, so the account text is left
            // alone.
            EventBus.getDefault().post(userEvent);
            userNameTextView.setText(name);
        }
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText(getString(R.string.str_account_information));
    }

    @Override
    public boolean isUriValid(Uri uri) {
        // Only a null uri is rejected.
        return uri != null;
    }

    @Override
    public void onImageSelected(Uri uri) {
        if (uri != null) {
            final String path = PhotoPicker.getPath(this, uri);
            // decodeFile returns null when the file cannot be decoded. One retry follows 1000 ms
            // later on a Handler tied to the current thread's looper, and a second null ends in
            // uploadAvatar's error toast.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                // retry once after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        uploadAvatar(bitmap);
                    }
                }, 1000);
            } else {
                uploadAvatar(bitmap);
            }
        }
    }

    private void uploadAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            // update place holder to show the selected photo immediately
            // and reset when request callback was received.
            DraweeController draweeController = avatarView.getController();
            if (draweeController != null) {
                // Applies only when the view already has a controller with a
                // GenericDraweeHierarchy; otherwise the upload still runs without the preview.
                GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) draweeController.getHierarchy();
                if (hierarchy != null) {
                    hierarchy.setPlaceholderImage(new BitmapDrawable(getResources(), bitmap));
                    hierarchy.setFadeDuration(0);
                }
            }
            RequestBody requestBody = BitmapUtils.buildImageRequestBody(bitmap);
            // The image upload runs on the io scheduler. flatMap chains the portrait update only
            // after a successful upload; otherwise it emits an ApiException built from the parsed
            // error body, which reaches onError as a toast. Results are delivered on the main
            // thread.
            uploadSubscription = ApiClient.getApiService().uploadImage(0, requestBody)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Response<ImageUrl>, Observable<Response<Status>>>() {
                        @Override
                        public Observable<Response<Status>> call(Response<ImageUrl> imageUrlResponse) {
                            Observable<Response<Status>> observable;
                            if (imageUrlResponse.isSuccess()) {
                                portraitUrl = imageUrlResponse.body().url;
                                PutNickNameOrPortrait putNickNameOrPortrait = new PutNickNameOrPortrait();
                                putNickNameOrPortrait.portrait = portraitUrl;
                                Log.i("position", "if");
                                observable = ApiClient.getApiService().updateNickNameOrPortrait(putNickNameOrPortrait);
                            } else {
                                Log.i("position", "else");
                                observable = Observable.error(ApiException.fromError(ApiClient.parseError(imageUrlResponse)));
                            }
                            return observable;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<Status>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast(ApiException.messageOf(e));
                        }

                        @Override
                        public void onNext(Response<Status> statusResponse) {
                            onUploadResult(statusResponse);
                        }

                        // The avatar and the portrait event follow portraitUrl whatever the update
                        // status; only the toast depends on response.isSuccess().
                        public void onUploadResult(Response<Status> response) {
                            avatarView.setImageURI(DeepLinkParser.encodeUrl(portraitUrl));
                            UserEvent userEvent = new UserEvent();
                            userEvent.portrait = portraitUrl;
                            EventBus.getDefault().post(userEvent);
                            if (response.isSuccess()) {
                                showToast("上传头像成功");
                            } else {
                                showToast("上传头像失败");
                            }
                        }
                    });
        } else {
            showToast("图片出问题了");
        }

    }

    /**
     * Fetches the user and stores it locally; a failed response goes to
     * ApiException.checkResponse, and an error in the stream shows a toast.
     */
    private void refreshUser() {
        ApiClient.getApiService().getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<User>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(ApiException.messageOf(e));
                    }

                    @Override
                    public void onNext(Response<User> userResponse) {
                        onUserResult(userResponse);
                    }

                    public void onUserResult(Response<User> response) {
                        if (response.isSuccess()) {
                            User user = response.body();
                            User oldUser = User.first(User.class);
                            if (oldUser != null) {
                                // The fetched user takes the stored row's id before saving, so it
                                // is saved under the same id as the row User.first returned.
                                user.setId(oldUser.getId());
                                user.save();
                            } else {
                                user.save();
                            }
                        } else {
                            ApiException.checkResponse(response);
                        }
                    }
                });
    }

    /**
     * Called on the main thread for every UserEvent, including the ones this activity posts after
     * a nickname edit or an avatar upload. Each event logs out through YouzanHelper and refreshes
     * the user, and only a non-empty phone updates the account text.
     */
    public void onEventMainThread(UserEvent event) {
        if (event != null) {
            YouzanHelper.logout(this);
            refreshUser();
            if (!TextUtils.isEmpty(event.phone)) {
                userAccountTextView.setText(event.phone);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the upload first keeps its callbacks away from views that ButterKnife.unbind
        // nulls below.
        if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
            uploadSubscription.unsubscribe();
        }
        super.onDestroy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Change notice carried over EventBus; the posters in this class set one field and leave the
     * others null, and onEventMainThread reads only phone.
     */
    public static class UserEvent {
        public String name;
        public String portrait;//上传头像成功以后的URl
        public String phone;
    }
}
