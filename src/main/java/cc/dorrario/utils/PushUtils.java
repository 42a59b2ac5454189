/*
 * Initializes the push SDK for this context and then gives the device two fixed tags, so that
 * pushes can be aimed at it by tag.
 */
package cc.dorrario.utils;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

public class PushUtils {

  public static void init(Context context) {
    PushManager.getInstance().initialize(context);
    setPushTags(context);
  }

  private static void setPushTags(Context context) {
    //设置用户标签，可以通过标签推送
    PushManager pushManager = PushManager.getInstance();
    // Both tag names are hard-coded, so targeting other groups needs new names here.
    Tag tag1 = new Tag();
    tag1.setName("android_2.1.2");
    Tag tag2 = new Tag();
    tag2.setName("android");
    Tag[] tags = {tag1, tag2};
    pushManager.setTag(context, tags);
  }
}
