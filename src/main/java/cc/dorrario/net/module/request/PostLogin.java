package cc.dorrario.net.module.request;

/**
 * Login body. Field names are the JSON keys, and the nested device is serialized as an object.
 */
public class PostLogin {

    /**
     * phone : string
     * pwd : string
     * token : string
     */

    public String phone;
    public String pwd;
    public String token;
    //记录登陆设备
    public Device device;

}
