/*
 * Response giving a share title, content text and share URL.
 */
package cc.dorrario.net.module.response;

public class GetSharePlan {

    public String title;
    public String content;
    public String shareUrl;
}
