/*
 * Response giving a launch action string, its URL and an integer duration.
 */
package cc.dorrario.net.module.response;

public class GetLaunchInfo {
    public int duration;
    public String action;
    public String url;
}
