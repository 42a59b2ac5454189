package cc.dorrario.net.module.request;

/**
 * Body for registering a user by phone. Field names are the JSON keys.
 */
public class PostUser {

    private String phone;
    private String name;
    private String portrait;
    private String pwd;
    public String vCode;
    private String channel;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
