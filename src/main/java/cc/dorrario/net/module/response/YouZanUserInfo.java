/*
 * Holds user profile fields: nickname, user name, integer gender, portrait, phone and user ID.
 */
package cc.dorrario.net.module.response;

public class YouZanUserInfo {

    public String nickName;
    public String userName;
    public int gender;
    public String portrait; // 头像
    public String phone;
    public String userId;
}
