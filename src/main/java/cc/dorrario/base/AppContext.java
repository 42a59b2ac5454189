package cc.dorrario.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cc.dorrario.app.AppInitializer;
import cc.dorrario.db.DbManager;
import cc.dorrario.utils.EMChatUtils;
import cc.dorrario.utils.PushUtils;
import cc.dorrario.widgets.NotificationHelper;

import com.hyphenate.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;
import com.youzan.sdk.YouzanSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Application subclass that starts the app's services in onCreate and holds process-wide state: an
 * in-memory list of chat messages, a stored device UUID and a few flags. Other classes reach it
 * through the static getInstance, which returns null until onCreate has run.
 */
public class AppContext extends Application
{
  private static AppContext instance;
  private List<EMMessage> messages;
  private SharedPreferences prefs;
  private NotificationHelper notificationHelper;
  private boolean started;
  private String sourceTag;
  private boolean youzanLogin;

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Set first so the services initialized below, and any code they trigger, can already call
    // getInstance.
    instance = this;
    PushUtils.init(this);
    YouzanSDK.init(this, "YOUR_YOUZAN_CLIENT_ID");
    EMChatUtils.init(this);
    this.notificationHelper = new NotificationHelper();
    this.notificationHelper.init(this);
    this.prefs = getSharedPreferences("device_uuid_value", Context.MODE_PRIVATE);
    StoragePaths.init(this);
    CrashHandler.install();
    DbManager.init(this);
    // AuthPreferences.init must run before any AuthPreferences read or write, because its static
    // preferences field stays null until then.
    AuthPreferences.init(this);
    this.messages = new ArrayList();
    new AppInitializer(this).initAnalytics().initImageLoader().initSocialShare().initDownloader();
  }

  public static AppContext getInstance()
  {
    return instance;
  }

  @Override
  protected void attachBaseContext(Context base)
  {
    super.attachBaseContext(base);
    // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
    // files can be loaded by the time onCreate starts the services.
    android.support.multidex.MultiDex.install(this);
  }

  public static void exit()
  {
    // Analytics data is saved first, then every tracked activity is finished, and only then is the
    // process killed. System.exit is reached only if killProcess returns.
    MobclickAgent.onKillProcess(getInstance());
    ActivityStack.getInstance().finishAll();
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }

  @Override
  public void onTerminate()
  {
    super.onTerminate();
    DbManager.release();
  }

  public List<EMMessage> getMessages()
  {
    // Returns the live list, not a copy, so changes made by callers affect the stored messages.
    return this.messages;
  }

  public void addMessage(EMMessage message)
  {
    this.messages.add(message);
  }

  public void clearMessages()
  {
    this.messages.clear();
  }

  public String getDeviceUuid()
  {
    // Returns an empty string when no UUID has been saved.
    return this.prefs.getString("device_uuid", "");
  }

  public void setDeviceUuid(String uuid)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("device_uuid", uuid);
    editor.apply();
  }

  public NotificationHelper getNotificationHelper()
  {
    return this.notificationHelper;
  }

  public boolean isStarted()
  {
    return started;
  }

  public void setStarted(boolean started)
  {
    this.started = started;
  }

  public void setSourceTag(String sourceTag)
  {
    this.sourceTag = sourceTag;
  }

  public void setYouzanLogin(boolean youzanLogin)
  {
    this.youzanLogin = youzanLogin;
  }
}
