/*
 * Renders emoticons for a grid. Each cell inflates a big or normal layout according to the type
 * fixed at construction. It then takes its image from the delete sentinel first, a bundled
 * drawable second, or a remote thumbnail last.
 */
package cc.dorrario.widgets.emoticon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cc.dorrario.R;

import java.util.List;

public class EmoticonAdapter extends ArrayAdapter<Emoticon> {

    private Emoticon.EmoticonType type;

    public EmoticonAdapter(Context context, int textViewResourceId, List<Emoticon> objects, Emoticon.EmoticonType type) {
        super(context, textViewResourceId, objects);
        this.type = type;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are. This works because every cell of one adapter uses
        // the same layout, chosen by type.
        if (convertView == null) {
            if (type == Emoticon.EmoticonType.BIG_EXPRESSION) {
                convertView = View.inflate(getContext(), R.layout.layout_big_emoticon, null);
            } else {
                convertView = View.inflate(getContext(), R.layout.layout_emoticon, null);
            }
        }
        ImageView emoticonImage = (ImageView) convertView.findViewById(R.id.iv_expression);

        Emoticon emoticon = getItem(position);
        if ("em_delete_delete_expression".equals(emoticon.getText())) {
            emoticonImage.setImageResource(R.mipmap.ease_delete_expression);
        } else {
            // A nonzero resId wins over thumbUrl; if both are unset, no image is assigned to the
            // cell here.
            if (emoticon.getResId() != 0) {
                emoticonImage.setImageResource(emoticon.getResId());
            } else if (emoticon.getThumbUrl() != null) {
                com.bumptech.glide.Glide.with(getContext())
                        .load(emoticon.getThumbUrl())
                        .placeholder(R.mipmap.ease_default_expression)
                        .into(emoticonImage);
            }
        }
        return convertView;
    }
}
