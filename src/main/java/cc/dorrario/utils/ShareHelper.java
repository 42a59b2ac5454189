/*
 * Maps a numeric share type to a social platform and runs a share action with the title, text,
 * link and image from a share-info object, reporting progress through the given listener. Types
 * with no mapping do nothing.
 */
package cc.dorrario.utils;

import android.app.Activity;
import android.content.Context;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetShareInfo;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareHelper {
  public static void share(Context context, GetShareInfo shareInfo, int shareType, UMShareListener callback) {
    SHARE_MEDIA shareMedia = toShareMedia(shareType);
    if (shareMedia != null) {
      // For SINA the image is the bundled share icon resource; other platforms use the image from
      // shareInfo. The context is cast to Activity, so a non-Activity context throws
      // ClassCastException.
      if (shareMedia == SHARE_MEDIA.SINA) {
        new ShareAction((Activity) context)
          .setCallback(callback)
          .withText(shareInfo.content)
          .withTargetUrl(shareInfo.url)
          .withMedia(new UMImage(context, R.mipmap.share_icon))
          .withTitle(shareInfo.title)
          .setPlatform(shareMedia)
          .share();
      } else {
        new ShareAction((Activity) context)
          .setCallback(callback)
          .withText(shareInfo.content)
          .withTargetUrl(shareInfo.url)
          .withMedia(new UMImage(context, shareInfo.img))
          .withTitle(shareInfo.title)
          .setPlatform(shareMedia)
          .share();
      }
    }
  }

  public static SHARE_MEDIA toShareMedia(int shareType) {
    SHARE_MEDIA shareMedia = null;
    // Only 3 to 6 map to a platform; any other value leaves null.
    switch (shareType) {
      case 3:
        shareMedia = SHARE_MEDIA.QQ;
        break;
      case 4:
        shareMedia = SHARE_MEDIA.SINA;
        break;
      case 5:
        shareMedia = SHARE_MEDIA.WEIXIN;
        break;
      case 6:
        shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        break;
    }
    return shareMedia;
  }


}
