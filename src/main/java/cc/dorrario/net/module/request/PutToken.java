/*
 * Request body carrying an expired token, a user id and a UUID.
 */
package cc.dorrario.net.module.request;

public class PutToken {

public String expiredToken;
public String userId;
public String UUID;

}
