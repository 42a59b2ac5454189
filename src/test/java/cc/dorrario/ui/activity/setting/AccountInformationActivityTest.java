/*
 * Robolectric tests of the account settings screen against the test server, covering avatar
 * upload, nickname change through NickNameActivity, row navigation for a phone account, and
 * logout. Static helpers sign in as a guest, fetch the server's current view of the user and open
 * the screen; the other test classes in this package reuse them. Each test compares three things:
 * what the screen shows, what the server user holds and what the locally stored User row holds.
 * TestHost.await is used wherever the app updates one of them asynchronously.
 */
package cc.dorrario.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AppContext;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiService;
import cc.dorrario.net.module.request.Device;
import cc.dorrario.net.module.request.PutNickNameOrPortrait;
import cc.dorrario.ui.activity.IdentifyCodeActivity;
import cc.dorrario.ui.activity.IntroActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AccountInformationActivityTest {

    /** A guest session of its own device (the key names the device), stored as the app stores it. */
    static User signInAsGuest(String device) {
        ApiService api = ApiClient.getApiService();
        // The uuid is set before Device.getInstance() is read for registration, and a distinct
        // value per test gives each test its own guest.
        AppContext.getInstance().setDeviceUuid(device);
        // toBlocking().first() blocks for the single response; its body is the token saved as the
        // session.
        AuthPreferences.getInstance().saveToken(api.registerDevice(Device.getInstance()).toBlocking().first().body());
        User user = api.getUser().toBlocking().first().body();
        // Saved locally so that screens find the user as they would after a real sign-in.
        user.save();
        return user;
    }

    /**
     * A fresh GET from the server rather than the stored row, used to check what the server
     * actually accepted.
     */
    static User serverUser() {
        return ApiClient.getApiService().getUser().toBlocking().first().body();
    }

    static AccountInformationActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(AccountInformationActivity.class, new Intent(app, AccountInformationActivity.class)).setup().get();
    }

    /** A picked photo is uploaded (POST image/0), saved as the portrait (PUT users) and stored. */
    @Test
    public void changeAvatar() throws Exception {
        TestAccounts.signIn("13900050010");
        AccountInformationActivity activity = open();
        assertEquals("13900050010", ((TextView) activity.findViewById(R.id.setting_user_account)).getText().toString());

        // The pick-photo context item only starts an ACTION_PICK intent; the upload waits for its
        // result.
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_pick_photo));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40x40 PNG written to the cache dir is returned below as the picked image's URI.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestHost.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        String portrait = serverUser().getPortrait();
        assertTrue(portrait.contains("/images/"));
        // The server portrait is read first; the local User row catches up later, so it is awaited
        // rather than asserted.
        TestHost.await(() -> portrait.equals(User.first(User.class).getPortrait()));

        // Left while a photo is being uploaded: the answer no longer reaches the unbound avatar view.
        ActivityController<AccountInformationActivity> left = Robolectric.buildActivity(AccountInformationActivity.class).setup();
        // The first action starts an upload directly through onImageSelected, skipping the picker;
        // the second takes the activity through pause, stop and destroy.
        TestHost.answerAfterLeaving(() -> left.get().onImageSelected(Uri.fromFile(photo)), () -> left.pause().stop().destroy());
    }

    /** NickNameActivity saves the name (PUT users); a taken name (2002) or an empty one keeps the screen. */
    @Test
    public void changeNickName() throws Exception {
        TestAccounts.signIn("13900050011");
        PutNickNameOrPortrait taken = new PutNickNameOrPortrait();
        taken.name = "阿杰0011";
        ApiClient.getApiService().updateNickNameOrPortrait(taken).toBlocking().first();
        // Account 0011 takes the name first, so 0012's later attempt collides with it. Deleting
        // the local rows leaves only 0012's User after the next sign-in.
        User.deleteAll(User.class);
        TestAccounts.signIn("13900050012");
        AccountInformationActivity activity = open();
        activity.findViewById(R.id.setting_nick_name_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The fresh account's default name is passed to NickNameActivity as an extra.
        assertEquals("user13900050012", intent.getStringExtra("extra_user_name"));

        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, intent).setup().get();
        EditText edit = (EditText) nick.findViewById(R.id.nick_name);
        TextView save = (TextView) nick.findViewById(R.id.next_button);
        assertEquals("user13900050012", edit.getText().toString());
        edit.setText("");
        // Empty text keeps save disabled, so no request can be sent.
        assertFalse(save.isEnabled());
        edit.setText("阿杰0011");
        save.performClick();
        // Save is re-enabled when the refused request returns, which marks the end of the round
        // trip.
        TestHost.await(save::isEnabled);
        assertEquals("该昵称已存在，请更换", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());

        edit.setText("小明0012");
        save.performClick();
        TestHost.await(nick::isFinishing);
        assertEquals("小明0012", serverUser().getName());
        // The result is delivered to the settings screen by hand, as the framework would do after
        // NickNameActivity finishes.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        assertEquals("小明0012", ((TextView) activity.findViewById(R.id.setting_nick_name)).getText().toString());
        TestHost.await(() -> "小明0012".equals(User.first(User.class).getName()));
    }

    /** Rows by account kind (password reset for a phone account), bindings entry, logout. */
    @Test
    public void rowsAndLogout() throws Exception {
        TestAccounts.signIn("13900050013");
        AccountInformationActivity activity = open();
        Application app = RuntimeEnvironment.getApplication();
        activity.findViewById(R.id.setting_user_account_layout).performClick();
        // Tapping the account row starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        activity.findViewById(R.id.setting_account_password).performClick();
        // For a phone account the password row opens IdentifyCodeActivity in reset mode.
        Intent reset = shadowOf(app).getNextStartedActivity();
        assertEquals(IdentifyCodeActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("reset_password_identify_code", reset.getStringExtra("identify_code_type"));
        activity.findViewById(R.id.setting_bind_account).performClick();
        assertEquals(BindSnsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tv_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets logout's posted work run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Logout clears both the stored User and the saved token.
        assertNull(User.first(User.class));
        assertNull(AuthPreferences.getInstance().getToken().token);
    }
}
