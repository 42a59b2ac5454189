/*
 * Static helpers that start the app's screens: each builds an explicit Intent for one activity,
 * pins it to the caller's own package and starts it from the given Context. Two extra checks
 * report the platform version and whether an activity is still usable. The main and guide screens
 * can also wipe the existing task, so the back stack then holds only the new screen.
 */
package cc.dorrario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cc.dorrario.ui.activity.DataCenterActivity;
import cc.dorrario.ui.activity.IdentifyCodeActivity;
import cc.dorrario.ui.activity.LoginActivity;
import cc.dorrario.ui.activity.MainActivity;
import cc.dorrario.ui.activity.MainGuideActivity;
import cc.dorrario.ui.activity.MyPlanActivity;
import cc.dorrario.ui.activity.setting.SettingsActivity;

public class ActivityNavigator {

  public static void openDataCenter(Context context) {
    Intent intent = new Intent(context, DataCenterActivity.class);
    intent.setPackage(context.getPackageName());
    context.startActivity(intent);
  }

  /**
   * With noTrace true, NEW_TASK together with CLEAR_TASK removes every activity in the current
   * task before MainActivity starts, so Back cannot return to the screen that called this. With
   * false, the screen is simply pushed onto the existing stack.
   */
  public static void openMain(Context context, boolean noTrace) {
    Intent intent = new Intent(context, MainActivity.class);
    if (noTrace) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    intent.setPackage(context.getPackageName());
    context.startActivity(intent);
  }

  public static void openSettings(Context context) {
    Intent intent = new Intent(context, SettingsActivity.class);
    intent.setPackage(context.getPackageName());
    context.startActivity(intent);
  }

  public static void openMainGuide(Context context, boolean noTrace) {
    Intent intent = new Intent(context, MainGuideActivity.class);
    if (noTrace) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    intent.setPackage(context.getPackageName());
    context.startActivity(intent);
  }

  public static void openLogin(Context context) {
    Intent intent = new Intent(context, LoginActivity.class);
    intent.setPackage(context.getPackageName());
    context.startActivity(intent);
  }

  public static void openMyPlan(Context context) {
    Intent intent = new Intent(context, MyPlanActivity.class);
    intent.setPackage(context.getPackageName());
    context.startActivity(intent);
  }

  public static void openIdentifyCode(Context context) {
    Intent intent = new Intent(context, IdentifyCodeActivity.class);
    intent.setPackage(context.getPackageName());
    context.startActivity(intent);
  }

  public static boolean isSdkAtLeast(int versionCode) {
    return Build.VERSION.SDK_INT >= versionCode;
  }

  /**
   * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on isFinishing
   * alone. On newer devices either state counts as finished.
   */
  public static boolean isActivityFinished(Activity activity) {
    return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1) ?
      activity.isDestroyed() || activity.isFinishing() :
      activity.isFinishing();
  }
}
