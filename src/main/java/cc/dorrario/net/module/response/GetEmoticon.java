/*
 * Response for one emoticon group: a name and icon, plus emoticons each with an image, a thumbnail
 * and an integer width and height.
 */
package cc.dorrario.net.module.response;

import java.util.List;

public class GetEmoticon {
    public String name;
    public String icon;
    public List<EmoticonEntity> emoticons;

    public class EmoticonEntity {
        public String _id;
        public String img;
        public String thumb;
        public int width;
        public int height;
    }
}
