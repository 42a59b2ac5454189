/*
 * Response wrapping a single image URL string.
 */
package cc.dorrario.net.module.response;

public class ImageUrl {
    public String url;
}
