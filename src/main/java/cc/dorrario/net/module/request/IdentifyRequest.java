/*
 * Request body holding a phone number and an integer type.
 */
package cc.dorrario.net.module.request;

public class IdentifyRequest {

    /**
     * phone : string
     */

    public String phone;
    public int type;
}
