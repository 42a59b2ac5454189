/*
 * Response carrying a chat identifier and its password as two public strings.
 */
package cc.dorrario.net.module.response;

public class GetChatInfo {
    public String chatId;
    public String chatPwd;
}
