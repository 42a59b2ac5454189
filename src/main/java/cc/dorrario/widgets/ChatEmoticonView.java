/*
 * Shows a big emoticon message in a chat row. It picks the right- or left-aligned image layout by
 * sender side, looks up the image view, and loads the emoticon picture by its id with Glide,
 * showing the launcher icon until it arrives.
 */
package cc.dorrario.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.adapter.MessageAdapter;

public class ChatEmoticonView extends ChatRowView {
    private ImageView emoticonImage;
    private Context context;

    public ChatEmoticonView(Context context, MessageAdapter adapter, boolean isSender) {
        super(context, adapter, isSender);
        this.context = context;
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater, boolean isSender) {
        final int layout = isSender ? R.layout.item_chat_image_right : R.layout.item_chat_image_left;
        inflater.inflate(layout, this);
    }

    @Override
    protected void bindContent(boolean content) {
        // When the message has no expression id, nothing is loaded and the image view keeps
        // whatever it already showed.
        String emoticonId = message.getStringAttribute("em_expression_id", null);
        if (!TextUtils.isEmpty(emoticonId)) {
            // The base comes from the media.base.url system property, with a built-in default, and
            // the emoticon id is appended after the IM/emoticons/ path.
            String emoticonUrl = System.getProperty("media.base.url", "http://media.example:8686/") + "IM/emoticons/" + emoticonId;
            com.bumptech.glide.Glide.with(context).load(emoticonUrl).placeholder(R.mipmap.ic_launcher).into(emoticonImage);
        }
    }

    @Override
    protected void initViews() {
        emoticonImage = (ImageView) findViewById(R.id.chat_image);
    }
}
