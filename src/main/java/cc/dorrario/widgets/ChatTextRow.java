/*
 * Shows a text message in one of two forms. A bubble is a card whose title, body and image come
 * from message attributes and which opens the message text as a web link. A plain message has its
 * URLs turned into red clickable spans and its emoticons parsed. bindContent picks the form from
 * hasBubble, which ChatRowView sets before calling it, and hides both forms when the shared
 * content view already shows the text.
 */
package cc.dorrario.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.adapter.MessageAdapter;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.NetRequestUtils;
import cc.dorrario.widgets.emoticon.EmoticonParser;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatTextRow extends ChatRowView {

    private TextView textView;
    private View bubbleLayout;
    private SimpleDraweeView bubbleImage;
    private TextView bubbleTitle;
    private TextView bubbleContent;
    private Context context;

    public ChatTextRow(Context context, MessageAdapter adapter,
                       boolean isSend) {
        super(context, adapter, isSend);
        this.context = context;
    }

    @Override
    protected void bindContent(boolean content) {
        if (content) {
            if (hasBubble) {
                textView.setVisibility(View.GONE);
                bubbleLayout.setVisibility(View.VISIBLE);
                try {
                    final String text = ((EMTextMessageBody) message.getBody()).getMessage();
                    // A missing attribute throws here, before any setText, so the card keeps
                    // whatever it showed before.
                    String title = message.getStringAttribute("title");
                    String contentText = message.getStringAttribute("content");
                    String url = message.getStringAttribute("img");
                    bubbleTitle.setText(title);
                    bubbleContent.setText(contentText);
                    bubbleImage.setImageURI(DeepLinkParser.encodeUrl(url));
                    bubbleLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the message's own text as a web link; nothing starts if no
                            // intent can be built.
                            Intent intent = DeepLinkParser.buildWebIntent(text, context);
                            if (null != intent) {
                                context.startActivity(intent);
                            }
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

            } else {
                EMTextMessageBody emTextMessageBody = (EMTextMessageBody) message.getBody();
                // URLs are marked before emoticon parsing. LinkMovementMethod is what lets the
                // ClickableSpans receive taps.
                Spannable span = EmoticonParser.parse(context, linkify(emTextMessageBody.getMessage()));
                textView.setText(span, TextView.BufferType.SPANNABLE);
                textView.setHintTextColor(getResources().getColor(R.color.cl_red));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setVisibility(View.VISIBLE);
                bubbleLayout.setVisibility(View.GONE);
            }
        } else {
            // Used when ChatRowView already shows this text in its shared content view.
            textView.setVisibility(View.GONE);
            bubbleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a copy of the text with a clickable span and a red color span over each URL-like
     * run.
     */
    private CharSequence linkify(String marked) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(marked);

        // Matches either a 3 to 9 letter scheme with a colon, or a host ending in a dot or
        // preceded by user@, followed by host characters and an optional path, query and fragment.
        String URL_REGEX = "((([A-Za-z]{3,9}:(?:\\/\\/)?)(?:[\\-;:&=\\+\\$,\\w]+@)?[A-Za-z0-9\\.\\-]+|(?:\\w*\\.|[\\-;:&=\\+\\$,\\w]+@)[A-Za-z0-9\\.\\-]+)((?:\\/[\\+~%\\/\\.\\w\\-_]*)?\\??(?:[\\-\\+=&;%@\\.\\w_]*)#?(?:[\\.\\!\\/\\\\\\w]*))?)";
        Pattern p = Pattern.compile(URL_REGEX);
        Matcher m = p.matcher(stringBuilder);

        // Adding spans does not change the text, so match offsets stay valid while the loop runs.
        while (m.find())
            applyLinkSpan(stringBuilder, m);

        return stringBuilder;
    }

    private void applyLinkSpan(SpannableStringBuilder stringBuilder, Matcher m) {

        int start = m.start();
        int end = m.end();

        final String url = m.group();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (url != null && Uri.parse(url) != null) {
                    Uri uri = Uri.parse(url);
                    // A deep link is tried first; links whose host contains "goods" also post a
                    // tracking event.
                    Intent intent = DeepLinkParser.parseDeepLink(uri, context);
                    if (null != intent) {
                        String host = uri.getHost();
                        if (!TextUtils.isEmpty(host)) {
                            if (host.contains("goods")) {
                                NetRequestUtils.postEvent("click_link_in_custom_service");
                            }
                        }
                        context.startActivity(intent);
                    } else {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            intent = DeepLinkParser.buildWebIntent(url, context);
                        } else {
                            intent = DeepLinkParser.buildWebIntent("http://" + url, context);
                        }
                        if (null != intent) {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        };

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.cl_red));

        // EXCLUSIVE_INCLUSIVE spans grow to cover text inserted at their end but not at their
        // start.
        stringBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    @Override
    protected void initViews() {
        textView = (TextView) findViewById(R.id.chat_msg_text);
        bubbleLayout = findViewById(R.id.bubble_layout);
        bubbleImage = (SimpleDraweeView) findViewById(R.id.bubble_image);
        bubbleTitle = (TextView) findViewById(R.id.bubble_title);
        bubbleContent = (TextView) findViewById(R.id.bubble_content);
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater, boolean isSend) {
        if (isSend) {
            inflater.inflate(R.layout.item_chat_text_right, this);
        } else {
            inflater.inflate(R.layout.item_chat_text_left, this);
        }
    }
}
