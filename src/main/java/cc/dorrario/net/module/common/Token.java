/*
 * Holds a token string, its expiry time and the owning user id.
 */
package cc.dorrario.net.module.common;

import java.util.Date;

public class Token {
    public String token;
    public Date expireTime;
    public String userId;
}
