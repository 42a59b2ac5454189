/*
 * Finds bracketed codes in a text, looks each one up in a map from text to drawable resource, and
 * lays an ImageSpan over every match the map knows. Unknown bracketed text is left as it is. The
 * map is filled from EmoticonTable's defaults on first use, under the class lock, and then shared
 * by every later parse call.
 */
package cc.dorrario.widgets.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the built-in emoticon codes ("[微笑]" etc. from EmoticonTable) as images.
 */
public class EmoticonParser {

    /**
     * Matches one pair of square brackets with at least one non-bracket character between them, so
     * "[[a]" yields only "[a]" and "[]" matches nothing.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static Map<String, Integer> codes;

    /**
     * Synchronized so that two first callers don't both fill the map; if two table entries share a
     * text, the later one's resource id wins.
     */
    private static synchronized Map<String, Integer> codes() {
        if (codes == null) {
            codes = new HashMap<>();
            for (Emoticon emoticon : EmoticonTable.getDefaults()) {
                codes.put(emoticon.getText(), emoticon.getResId());
            }
        }
        return codes;
    }

    /**
     * Covers each known code with an ImageSpan. Spans already on the text (links) are kept,
     * since a Spannable is changed in place.
     */
    public static Spannable parse(Context context, CharSequence text) {
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableStringBuilder(text);
        // The side of the square in pixels is 20 dp times the screen density, so 40 px at density
        // 2.0; the cast truncates any fraction.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher matcher = CODE.matcher(spannable);
        while (matcher.find()) {
            // A code missing from the table gets no span, and its bracketed text stays visible.
            Integer resId = codes().get(matcher.group());
            if (resId != null) {
                Drawable drawable = ContextCompat.getDrawable(context, resId);
                // ImageSpan sizes itself from the drawable's bounds, so every emoticon is drawn as
                // a size by size square whatever the resource's own size.
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * A String is never Spannable, so this always returns a new SpannableStringBuilder.
     */
    public static CharSequence toSpannable(Context context, String text) {
        return parse(context, text);
    }
}
