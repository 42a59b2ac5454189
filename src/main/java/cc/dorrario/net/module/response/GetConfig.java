/*
 * Response wrapping one alert entry: an action, URL, integer duration and etag string.
 */
package cc.dorrario.net.module.response;

public class GetConfig {
    public AlertEntity alert;

    public static class AlertEntity {
        public String action;
        public String url;
        public int duration;
        public String etag;
    }
}
