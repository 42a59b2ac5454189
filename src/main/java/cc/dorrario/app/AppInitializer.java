/*
 * Sets up the app's third-party services: share platforms, analytics, the Fresco image pipeline
 * and the file downloader. Each init method returns this, so callers chain them on one instance.
 * AppContext.onCreate runs them in the order analytics, image loader, share, downloader.
 */
package cc.dorrario.app;

import android.app.Application;
import android.content.Context;

import cc.dorrario.app.net.ImageNetworkFetcher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

public class AppInitializer
{
  public Context context;

  public AppInitializer(Context context)
  {
    this.context = context;
  }

  public AppInitializer initSocialShare()
  {
    PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
    PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    return this;
  }

  public AppInitializer initAnalytics()
  {
    MobclickAgent.setCatchUncaughtExceptions(true);
    MobclickAgent.setDebugMode(false);
    MobclickAgent.setCheckDevice(true);
    return this;
  }

  public AppInitializer initImageLoader()
  {
    // Fresco image fetches over the network go through ImageNetworkFetcher. Its native code (.so) is
    // not loaded on a JVM host, so images are held in Java buffers.
    ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this.context).setNetworkFetcher(new ImageNetworkFetcher(this.context)).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build();
    // Fresco must be initialized before any drawee view is used, which is why the caller does this
    // from Application.onCreate.
    Fresco.initialize(this.context,config);
    return this;
  }

  public AppInitializer initDownloader()
  {
    // The cast requires the constructor's context to be the Application itself; any other Context,
    // such as an Activity, throws ClassCastException here.
    FileDownloader.init((Application)this.context);
    return this;
  }
}
