package cc.dorrario.ui.activity;

import cc.dorrario.base.AuthPreferences;
import cc.dorrario.net.module.common.Token;
import cc.dorrario.utils.Encryption;
import cc.dorrario.utils.SystemUtils;

import java.util.Map;

/**
 * A web page of the app's own site (activities, non-shop links): the page is requested with the
 * user's identity, in the same Authorization form the API requests use.
 */
public class WebUserInfoActivity extends WebActivity {

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Token token = AuthPreferences.getInstance().getToken();
        if (token.userId != null) {
            headers.put("Authorization",
                    Encryption.basicAuth(token.userId, SystemUtils.getDeviceKey(this)).replace("\n", ""));
        }
        return headers;
    }
}
