/*
 * Request body naming a group id and a list of mentioned ids.
 */
package cc.dorrario.net.module.request;

import java.util.List;

public class PostAt {

    public List<String> ats;
    public String groupId;
}
