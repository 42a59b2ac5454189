/*
 * Response holding one token string as a plain public field.
 */
package cc.dorrario.net.module.response;

public class GetAccessToken {
    public String token;
}
