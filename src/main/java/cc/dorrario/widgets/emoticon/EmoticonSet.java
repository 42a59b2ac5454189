/*
 * Groups emoticons that share one tab. A bundled set is built from drawables and typed NORMAL; a
 * downloaded set is converted from a server response and typed BIG_EXPRESSION.
 */
package cc.dorrario.widgets.emoticon;

import cc.dorrario.net.module.response.GetEmoticon;

import java.util.ArrayList;
import java.util.List;

public class EmoticonSet {

    private String icon;
    private int iconResId;
    private Emoticon.EmoticonType type;
    private List<Emoticon> emoticons;

    public EmoticonSet() {}

    public EmoticonSet(int iconResId, List<Emoticon> emoticons) {
        this.iconResId = iconResId;
        this.emoticons = emoticons;
        this.type = Emoticon.EmoticonType.NORMAL;
    }

    public EmoticonSet(GetEmoticon emoticon) {
        // Only the icon URL is kept, so iconResId stays 0 for downloaded sets.
        this.icon = emoticon.icon;
        List<GetEmoticon.EmoticonEntity> entities = emoticon.emoticons;
        // An absent or empty entity list leaves emoticons null rather than empty, so callers of
        // getEmoticons must check for null.
        if (entities != null && entities.size() > 0) {
            List<Emoticon> emoticons = new ArrayList<>();
            for (GetEmoticon.EmoticonEntity entity : entities) {
                emoticons.add(new Emoticon(entity));
            }
            this.emoticons = emoticons;
        }
        this.type = Emoticon.EmoticonType.BIG_EXPRESSION;
    }

    public List<Emoticon> getEmoticons() {
        return emoticons;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIcon() {
        return icon;
    }

    public Emoticon.EmoticonType getType() {
        return type;
    }
}
