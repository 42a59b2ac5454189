package cc.dorrario;

import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.entity.Profile;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiService;
import cc.dorrario.net.module.common.Token;
import cc.dorrario.net.module.request.IdentifyRequest;
import cc.dorrario.net.module.request.PostBasic;
import cc.dorrario.net.module.request.PostProfile;
import cc.dorrario.net.module.request.PostUser;

/**
 * Accounts on the backend stand-in for tests that start signed in: registered through the app's own
 * ApiService, with the session and the user stored as the sign-in screens store them.
 */
public class TestAccounts {

    /** A new account for the phone (use a phone no other test uses), signed in; no training profile yet. */
    public static User signIn(String phone) {
        ApiService api = ApiClient.getApiService();
        IdentifyRequest code = new IdentifyRequest();
        code.phone = phone;
        api.requestVerificationCode(code).toBlocking().first();
        PostUser user = new PostUser();
        user.setPhone(phone);
        user.setName("user" + phone);
        user.setPwd("secret1");
        user.vCode = TestHost.server.lastCode(phone);
        Token token = api.createUser(user).toBlocking().first().body();
        AuthPreferences.getInstance().saveToken(token);
        User stored = api.getUser().toBlocking().first().body();
        stored.save();
        return stored;
    }

    /** A signed-in account that has been through the guide, so that it has week plans. */
    public static User signInWithPlan(String phone) {
        return signInWithPlan(phone, true);
    }

    /** The same, with the fitness test skipped or kept (then today is the test day). */
    public static User signInWithPlan(String phone, boolean skipExam) {
        User user = signIn(phone);
        ApiService api = ApiClient.getApiService();
        PostBasic basic = new PostBasic();
        basic.setGender(1);
        api.postBasic(basic).toBlocking().first();
        PostProfile profile = new PostProfile(new Profile(), skipExam);
        profile.setHeight(170);
        profile.setWeight(65);
        api.postProfile(profile).toBlocking().first();
        return user;
    }
}
