/*
 * Shows a bottom share panel that sends a title, text, target URL and image to one of four social
 * platforms through the Umeng ShareAction API. The constructor inflates the layout, wires every
 * option to onClick, and loads default share content from resources; the setters can replace it
 * before an option is tapped. Each tap builds a fresh ShareAction from the current fields, and the
 * shared listener reports the outcome with a toast, closing the panel only on success. The context
 * must be an Activity, because onClick and dismiss cast it to one.
 */
package cc.dorrario.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cc.dorrario.R;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;

    private UMShareListener shareListener;

    private String shareTitle;

    private String shareContent;

    private String shareUrl;

    private UMImage shareImage;

    /**
     * Display labels per SHARE_MEDIA, used only to prefix the outcome toasts; a platform missing
     * from the map would print "null".
     */
    private Map<SHARE_MEDIA, String> platformNames = new HashMap<>();

    /**
     * The context is cast to Activity in onClick and dismiss, so it must be one.
     */
    public SharePopupWindow(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.board_share, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus a non-null background drawable let the popup close on an outside touch or
        // the back key on older platform versions.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        view.findViewById(R.id.wechat_layout).setOnClickListener(this);
        view.findViewById(R.id.wechat_circle_layout).setOnClickListener(this);
        view.findViewById(R.id.qq_layout).setOnClickListener(this);
        view.findViewById(R.id.weibo_layout).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);

        platformNames.put(SHARE_MEDIA.WEIXIN, "微信");
        platformNames.put(SHARE_MEDIA.WEIXIN_CIRCLE, "朋友圈");
        platformNames.put(SHARE_MEDIA.QQ, "QQ");
        platformNames.put(SHARE_MEDIA.SINA, "新浪微博");

        // Defaults from resources; the setters overwrite them, and the values in place when an
        // option is tapped are the ones sent.
        shareTitle = this.context.getString(R.string.share_title);
        shareContent = this.context.getString(R.string.share_content);
        shareUrl = this.context.getString(R.string.share_url);
        shareImage = new UMImage(this.context, R.mipmap.share_icon);

        // One listener is shared by every share action; only a success closes the panel, while
        // failure or cancel keep it open so the user can pick again.
        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(SharePopupWindow.this.context, platformNames.get(share_media) + "分享成功", Toast.LENGTH_SHORT)
                        .show();
                dismiss();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(SharePopupWindow.this.context, platformNames.get(share_media) + "分享失败", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(SharePopupWindow.this.context, platformNames.get(share_media) + "分享取消", Toast.LENGTH_SHORT)
                        .show();
            }
        };
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Replaces the resource-based default image with one loaded from the given URL.
     */
    public void setShareImage(String imageUrl) {
        this.shareImage = new UMImage(context, imageUrl);
    }

    /**
     * The circle option omits withTitle, unlike the other three platforms; any unmatched view id
     * falls through to dismiss like the cancel button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_layout:
                new ShareAction((Activity) context).setCallback(shareListener)
                        .withText(shareContent)
                        .withTargetUrl(shareUrl)
                        .withMedia(shareImage)
                        .withTitle(shareTitle)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .share();
                break;
            case R.id.wechat_circle_layout:
                new ShareAction((Activity) context).setCallback(shareListener)
                        .withText(shareContent)
                        .withTargetUrl(shareUrl)
                        .withMedia(shareImage)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .share();
                break;
            case R.id.qq_layout:
                new ShareAction((Activity) context).setCallback(shareListener)
                        .withText(shareContent)
                        .withTargetUrl(shareUrl)
                        .withMedia(shareImage)
                        .withTitle(shareTitle)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .share();
                break;
            case R.id.weibo_layout:
                new ShareAction((Activity) context).setCallback(shareListener)
                        .withText(shareContent)
                        .withTargetUrl(shareUrl)
                        .withMedia(shareImage)
                        .withTitle(shareTitle)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .share();
                break;
            case R.id.cancel_button:
            default:
                dismiss();
                break;
        }
    }

    /**
     * Resets the host window's alpha to fully opaque after the popup closes, so callers dimming
     * the window on show need no cleanup of their own.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(params);
    }
}
