package cc.dorrario.net.module.request;

/**
 * Body for a guest login. Field names are the JSON keys.
 */
public class PostGuest {

    private String channel;

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
