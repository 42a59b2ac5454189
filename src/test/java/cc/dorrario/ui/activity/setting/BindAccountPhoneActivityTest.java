/*
 * Robolectric tests of phone binding, which happens in two steps. IdentifyCodeActivity in bind
 * mode checks the phone and starts BindAccountPhoneActivity; that screen takes the code, password
 * and nickname and submits the binding. identify() and bind() run these steps in order for both
 * tests. The server's lastCode lets a test read the real code that was issued. One test binds a
 * guest account; the other shows refusals for an already bound phone and for a wrong code.
 */
package cc.dorrario.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.db.entity.User;
import cc.dorrario.ui.activity.IdentifyCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BindAccountPhoneActivityTest {

    /** IdentifyCodeActivity in bind mode as the settings' guest dialog opens it; returns it with the phone typed in. */
    static IdentifyCodeActivity identify(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentifyCodeActivity.class);
        intent.putExtra("identify_code_type", "bind_identify_code");
        IdentifyCodeActivity activity = Robolectric.buildActivity(IdentifyCodeActivity.class, intent).setup().get();
        // Bind mode hides operation_layout.
        assertEquals(View.GONE, activity.findViewById(R.id.operation_layout).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_view_phone)).setText(phone);
        return activity;
    }

    static BindAccountPhoneActivity bind(IdentifyCodeActivity identify) throws Exception {
        // Next checks the phone with the server; on success the activity starts the bind screen
        // and finishes, so waiting for finishing is enough before reading the started intent.
        identify.findViewById(R.id.identify_next_button).performClick();
        TestHost.await(identify::isFinishing);
        Intent intent = shadowOf(identify).getNextStartedActivity();
        assertEquals(BindAccountPhoneActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BindAccountPhoneActivity.class, intent).setup().get();
    }

    /** A guest gets a bind code (type 2) and binds the phone with code, password and nickname (PUT sns/phone). */
    @Test
    public void guestBindsPhone() throws Exception {
        AccountInformationActivityTest.signInAsGuest("d13900050020");
        IdentifyCodeActivity identify = identify("1390005002");
        TextView next = (TextView) identify.findViewById(R.id.identify_next_button);
        // The ten-digit number leaves next disabled; the eleven-digit one set below enables it.
        assertFalse(next.isEnabled());
        ((EditText) identify.findViewById(R.id.edit_view_phone)).setText("13900050020");
        assertTrue(next.isEnabled());

        BindAccountPhoneActivity activity = bind(identify);
        TextView resend = (TextView) activity.findViewById(R.id.send_code_time);
        // Resend starts out disabled, so the test waits until it is enabled before clicking.
        TestHost.await(resend::isEnabled);
        // Type 2 is the bind code; the stored code must differ after resend, showing that a new
        // code was issued.
        String code = TestHost.server.lastCode("13900050020", 2);
        resend.performClick();
        TestHost.await(() -> !code.equals(TestHost.server.lastCode("13900050020", 2)));

        ((EditText) activity.findViewById(R.id.code_number)).setText(TestHost.server.lastCode("13900050020", 2));
        ((EditText) activity.findViewById(R.id.bind_password)).setText("secret1");
        TextView submit = (TextView) activity.findViewById(R.id.next_button);
        // Submit stays off until the nickname is filled, even with code and password set.
        assertFalse(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.nick_name)).setText("新人0020");
        submit.performClick();
        TestHost.await(activity::isFinishing);
        assertEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());
        User user = AccountInformationActivityTest.serverUser();
        // Binding turns the guest into a regular account with the given phone and name.
        assertFalse(user.isGuest());
        assertEquals("13900050020", user.getPhone());
        assertEquals("新人0020", user.getName());
    }

    /** A phone of another account is refused at the code step; a wrong code is refused and the form stays, with the account's own nickname kept. */
    @Test
    public void refusedPhoneAndCode() throws Exception {
        TestAccounts.signIn("13900050021");
        User.deleteAll(User.class);
        // Account 0021 now owns phone 13900050021; the session then switches to a new Weibo-only
        // account (type 4) that has no phone.
        BindSnsActivityTest.signInWithSns(4, "wb13900050022", "微博0022");
        IdentifyCodeActivity identify = identify("13900050021");
        identify.findViewById(R.id.identify_next_button).performClick();
        TestHost.await(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        // A refused phone keeps the code step open.
        assertFalse(identify.isFinishing());

        ((EditText) identify.findViewById(R.id.edit_view_phone)).setText("13900050022");
        BindAccountPhoneActivity activity = bind(identify);
        // The nickname field is prefilled with the account's own name.
        assertEquals("微博0022", ((EditText) activity.findViewById(R.id.nick_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.code_number)).setText("0");
        ((EditText) activity.findViewById(R.id.bind_password)).setText("secret1");
        TextView submit = (TextView) activity.findViewById(R.id.next_button);
        // The prefilled nickname already enables submit, unlike in the guest case.
        assertTrue(submit.isEnabled());
        submit.performClick();
        TestHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.await(submit::isEnabled);
        assertFalse(activity.isFinishing());
        // The account may still update its phone, so the refused bind changed nothing on the
        // server.
        assertTrue(AccountInformationActivityTest.serverUser().isCanUpdatePhone());
    }
}
