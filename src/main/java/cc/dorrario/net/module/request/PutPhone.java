package cc.dorrario.net.module.request;

/**
 * Phone change body. Field names are the JSON keys.
 */
public class PutPhone {

    /**
     * phone : string
     * vCode : string
     * pwd : string
     */

    public String phone, name;
    public String pwd;
    public String vCode;

}
