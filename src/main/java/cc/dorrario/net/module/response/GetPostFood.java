/*
 * Response holding only one _id string.
 */
package cc.dorrario.net.module.response;

public class GetPostFood {

    /**
     * _id : 111111111111111111111111
     */

    public String _id;
}
