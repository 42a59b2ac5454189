package cc.dorrario.net.module.request;

/**
 * Basic guide answers. Field names are the JSON keys.
 */
public class PostBasic {

    private int gender; // 0 男 1 女

    public void setGender(int gender) {
        this.gender = gender;
    }
}
