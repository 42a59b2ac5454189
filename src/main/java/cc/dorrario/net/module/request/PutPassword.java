package cc.dorrario.net.module.request;

/**
 * Password change body. It needs the phone, a verification code and the new password.
 */
public class PutPassword {

/**
 * phone : string
 * vCode : string
 * pwd : string
 */

public String phone;
public String pwd;
public String vCode;

}
