package cc.dorrario.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cc.dorrario.AppTestRunner;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AppContext;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.net.module.common.Token;
import cc.dorrario.net.module.request.PutNickNameOrPortrait;
import cc.dorrario.utils.Encryption;
import cc.dorrario.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ApiClientTest {

    @Test
    public void callsReachTheServerSignedAndTheirBodiesAreParsed() {
        TestAccounts.signIn("13900000001");
        assertEquals("user13900000001", ApiClient.getApiService().getUser().toBlocking().first().body().getName());

        // X-key must equal Encryption.genKey over the request URL, the X-Request-Time the client
        // sent and the session token, joined in that order. The time is read back from the server
        // instead of predicting the client's clock.
        Token token = AuthPreferences.getInstance().getToken();
        String time = TestHost.server.lastHeader("X-Request-Time");
        assertEquals(Encryption.genKey(TestHost.server.url() + "/users" + time + token.token), TestHost.server.lastHeader("X-key"));
        // Authorization is basic auth of the user id and the device key, with line breaks removed
        // before comparing.
        assertEquals(Encryption.basicAuth(token.userId, SystemUtils.getDeviceKey(AppContext.getInstance())).replace("\n", ""),
                TestHost.server.lastHeader("Authorization"));
    }

    @Test
    public void errorBodiesBecomeApiErrorsWithTheAppsOwnMessages() {
        TestAccounts.signIn("13900000002");
        // Two accounts: the second one, now signed in, tries to take the first one's name.
        TestAccounts.signIn("13900000003");
        PutNickNameOrPortrait taken = new PutNickNameOrPortrait();
        taken.name = "user13900000002";
        try {
            // checkResponse must throw for the refused response; reaching fail means it did not.
            ApiException.checkResponse(ApiClient.getApiService().updateNickNameOrPortrait(taken).toBlocking().first());
            fail("a taken nickname must be refused");
        } catch (ApiException e) {
            assertEquals(APIError.NICK_HAS_EXIST, ApiException.codeOf(e));
            assertEquals("该昵称已存在，请更换", ApiException.messageOf(e));
        }
    }
}
