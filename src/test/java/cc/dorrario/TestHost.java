package cc.dorrario;

import backend.BackendServer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.facebook.soloader.SoLoader;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does on a JVM before each app start: a new process for the app (its singletons from
 * the previous start, which hold that start's context, files and database, are dropped), Fresco's native
 * loader in test mode (there are no Android .so files here), a phone id, and the backend stand-in, started once and
 * named to the app through the api.base.url and media.base.url settings.
 */
public class TestHost {
    public static BackendServer server;

    private static final String[][] SINGLETONS = {
            {"cc.dorrario.db.DbManager", "instance"},
            {"cc.dorrario.net.ApiClient", "retrofit", "apiService"},
            {"cc.dorrario.base.ActivityStack", "activities"},
            {"cc.dorrario.download.PlanRepository", "instance"},
            {"cc.dorrario.training.presenter.impl.SessionFactory", "sessionRef"},
            {"cc.dorrario.media.audio.MediaPlayerHolder", "sPool"},
            {"cc.dorrario.widgets.MediaPlayerPool", "pool"},
            {"cc.dorrario.widgets.VoiceRecorder", "instance"},
    };

    /**
     * Lets the main looper run (work on RxJava's threads goes on meanwhile) until the condition holds;
     * fails after 60 seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Runs the step with the backend held, so that its request waits, and leaves the screen; then lets the answer
     * come for a second. What the answer throws or hands to RxJava's error handler fails the test here (the app's
     * crash handler would end the process).
     */
    public static void answerAfterLeaving(Runnable step, Runnable leave) throws Exception {
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override public void handleError(Throwable e) {
                errors.add(e);
            }
        });
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> { throw new AssertionError(e); });
        try {
            synchronized (server) {
                step.run();
                leave.run();
            }
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
            RxJavaPlugins.getInstance().reset();
        }
        assertEquals(Collections.emptyList(), errors);
    }

    /** The device the app runs on: a phone whose id the app may read. */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        app.registerActivityLifecycleCallbacks(new AppClassLoaderForResources());
        // storage with free space (FileDownloader checks it before writing)
        ShadowStatFs.registerStats(app.getExternalFilesDir(null).getParentFile(), 1 << 20, 1 << 19, 1 << 19);
        // Robolectric binds no services by itself: FileDownloader's download service runs in the app's process,
        // created once (a second one would take over FileDownloader's static callback route from the first).
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Intent download = new Intent(app, FileDownloadService.SeparateProcessService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(download.getComponent(),
                    Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(download));
        }
    }

    /**
     * AppCompatActivity's TintResources is built with the Resources constructor that takes the system class
     * loader for drawable classes; on a device that loader holds the framework, here it is not the sandbox's, so
     * framework drawables named by class (a ProgressDialog's spinner) fail. Each activity's Resources gets the
     * app's loader before onCreate.
     */
    static class AppClassLoaderForResources implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityPreCreated(Activity activity, Bundle state) {
            try {
                java.lang.reflect.Field loader = Resources.class.getDeclaredField("mClassLoader");
                loader.setAccessible(true);
                loader.set(activity.getResources(), activity.getClassLoader());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    public static void prepare() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Class<?> type = Class.forName(singleton[0], false, TestHost.class.getClassLoader());
            for (int i = 1; i < singleton.length; i++) {
                java.lang.reflect.Field field = type.getDeclaredField(singleton[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        SoLoader.setInTestMode();
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("api.base.url", server.url() + "/");
            System.setProperty("media.base.url", server.url() + "/");
        }
    }
}
