/*
 * Response combining a list of GetConversation entries with one config holding banner and cs
 * strings and their version strings.
 */
package cc.dorrario.net.module.response;

import java.util.List;

public class GetConversationAndConfig {

    public Config config;
    public List<GetConversation> conversations;

    public static class Config {
        public String banner;
        public String bannerUrl;
        public String bannerVersion;
        public String cs;
        public String csVersion;
    }
}
