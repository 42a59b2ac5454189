package cc.dorrario.net.module.request;

/**
 * Basic guide answers. Field names are the JSON keys.
 */
public class PostBasic {

    private int gender; // 0 男 1 女
    private int birthYear;

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }
}
