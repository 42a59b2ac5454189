/*
 * Turns links into Intents for app screens: encodeUrl escapes a raw string into a Uri,
 * buildWebIntent picks a web screen for a plain link, and parseDeepLink routes a lean-scheme Uri
 * by its host and copies query values into extras. Unmatched input yields null, so callers must
 * check the result before starting it.
 */
package cc.dorrario.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cc.dorrario.ui.activity.ChatActivity;
import cc.dorrario.ui.activity.MainActivity;
import cc.dorrario.ui.activity.TodayDataActivity;
import cc.dorrario.ui.activity.TodayDietRecordActivity;
import cc.dorrario.ui.activity.TrainableListActivity;
import cc.dorrario.ui.activity.WebActivity;
import cc.dorrario.ui.activity.WebUserInfoActivity;

public final class DeepLinkParser {

  public static Uri encodeUrl(String uriStr) {
    if (uriStr == null) {
      uriStr = "";
    }
    // Characters in the allow list, including URL separators and existing % escapes, are kept as
    // they are; others, such as spaces, are percent-encoded. A null input is treated as an empty
    // string.
    return Uri.parse(Uri.encode(uriStr, "@#&=*+-_.,:!?()/~'%"));
  }

  public static Intent buildWebIntent(String link, Context context) {
    Intent intent = null;
    if (link != null) {
      // Links containing the fixed host go to WebActivity with the boolean flag extra set. Any
      // other non-null link goes to WebUserInfoActivity.
      if (link.contains("wap.koudaitong.com")) {
        intent = new Intent(context, WebActivity.class);
        intent.putExtra("extra_is_youzan", true);
        intent.putExtra("extra_web_url", link);
      } else {
        intent = new Intent(context, WebUserInfoActivity.class);
        intent.putExtra("extra_web_url", link);
      }
    }
    return intent;
  }

  public static Intent parseDeepLink(Uri uri, Context context) {
    if (uri == null) {
      // no deep link
      return null;
    }
    // Null parts become empty strings, so the equals and contains checks below cannot throw.
    String scheme = uri.getScheme() == null ? "" : uri.getScheme();
    String host = uri.getHost() == null ? "" : uri.getHost();
    String query = uri.getQuery() == null ? "" : uri.getQuery();

    if (scheme.equals("lean")) {
      Intent intent;
      if (host.equals("cs")) {
        intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_conversation_id", "cs");
        return intent;
      } else if (host.equals("activity") && query.contains("=")) {
        // Takes everything after the first '=': the query url=a&b=c gives a&b=c.
        String url = query.substring(query.indexOf("=") + 1);
        intent = new Intent(context, WebUserInfoActivity.class);
        intent.putExtra("extra_web_url", url);
        return intent;
      } else if (host.equals("group") && query.contains("=")) {
        String id = query.substring(query.indexOf("=") + 1);
        intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_conversation_id", id);
        return intent;
      } else if (host.equals("goods") && query.contains("type=service") && query.contains("uri=")) {
        // Adding 4 skips the characters of uri=, so the query type=service&uri=x gives x.
        String url = query.substring(query.lastIndexOf("uri=") + 4);
        intent = new Intent(context, WebActivity.class);
        intent.putExtra("extra_is_youzan", true);
        intent.putExtra("extra_web_url", url);
        return intent;
      } else if (host.equals("callback") && query.contains("=")) {
        String event = query.substring(query.indexOf("=") + 1);
        intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("zhao_hui_event", event);
        return intent;
      } else if (host.equals("data") && query.contains("date=") && query.contains("trainId=")) {
        // These values come from getQueryParameter, which decodes them. A missing or unparsable
        // date leaves 0.
        String today = uri.getQueryParameter("date");
        String trainId = uri.getQueryParameter("trainId");
        int todayValue = 0;
        try {
          todayValue = Integer.parseInt(today);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        intent = new Intent(context, TodayDataActivity.class);
        intent.putExtra("today_date", todayValue);
        intent.putExtra("today_data_train_id", trainId);
        // These are substring tests on the raw query, checking type=1 before type=0. If neither
        // matches, no type extra is set.
        if (query.contains("type=1")) {
          intent.putExtra("today_data_type", "today_data_diet");
        } else if (query.contains("type=0")) {
          intent.putExtra("today_data_type", "today_data_practice");
        }
        return intent;
      } else if (host.equals("meal") && query.contains("date=")) {
        // Only the presence of date= is checked; the Intent carries no extras.
        return new Intent(context, TodayDietRecordActivity.class);

      } else if (host.equals("train") && query.contains("date=") && query.contains("type=")) {
        String date = uri.getQueryParameter("date");
        String typeStr = uri.getQueryParameter("type");
        // The parsed type is shifted by 4, so type=3 gives 7 and type=4 gives 8. A parse failure
        // skips the addition and leaves type at 0.
        int type = 0;
        try {
          type = Integer.parseInt(typeStr);
          type += 4;
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        int dateValue = 0;
        try {
          dateValue = Integer.parseInt(date);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        // A value of 7 opens MainActivity with extra_delete_rest set. A value of 8 opens the list
        // with training disabled. Any other value, including 0, opens the list with training
        // enabled.
        if (type == 7) {// 删除休息日
          intent = new Intent(context, MainActivity.class);
          intent.putExtra("extra_delete_rest", true);
          return intent;
        } else if (type == 8) {
          intent = new Intent(context, TrainableListActivity.class);
          intent.putExtra("extra_date", dateValue);
          intent.putExtra("extra_can_train", false);
          intent.putExtra("extra_plan_type", type);
          return intent;
        } else {
          intent = new Intent(context, TrainableListActivity.class);
          intent.putExtra("extra_date", dateValue);
          intent.putExtra("extra_can_train", true);
          intent.putExtra("extra_plan_type", type);
          return intent;
        }
      }
    }
    return null;
  }

}
