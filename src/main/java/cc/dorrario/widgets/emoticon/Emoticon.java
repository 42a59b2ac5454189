/*
 * Holds one emoticon: either a bundled drawable with its text code, or a downloaded image
 * described by a server entity. The two constructors fill separate fields, and EmoticonAdapter
 * tells the kinds apart by whether the resource id is zero.
 */
package cc.dorrario.widgets.emoticon;

import cc.dorrario.net.module.response.GetEmoticon;

public class Emoticon {

    private String id;
    private int resId;
    private int width;
    private int height;
    private String thumbUrl;
    private String thumb;
    private String img;
    private String text;
    private EmoticonType type;

    public Emoticon() {}

    public Emoticon(int iconResId, String text, EmoticonType type) {
        this.resId = iconResId;
        this.text = text;
        this.type = type;
    }

    /**
     * Leaves resId at 0 and text null. That zero resId is what sends EmoticonAdapter to load
     * thumbUrl through Glide instead of a bundled drawable.
     */
    public Emoticon(GetEmoticon.EmoticonEntity resource) {
        this.thumb = resource.thumb;
        this.thumbUrl = resource.thumb;
        this.img = resource.img;
        this.id = resource._id;
        this.type = EmoticonType.BIG_EXPRESSION;
        this.width = resource.width;
        this.height = resource.height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public EmoticonType getType() {
        return type;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getId() {
        return id;
    }

    public enum EmoticonType {
        NORMAL, BIG_EXPRESSION;
    }
}
