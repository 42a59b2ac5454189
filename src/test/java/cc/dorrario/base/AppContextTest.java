/*
 * Checks that the Application's onCreate sets up each part the app relies on, touching each once:
 * the singleton, preferences, database, storage folders, Fresco, FileDownloader, the chat client
 * and notifications. It also checks that the database opens and accepts writes again after
 * onTerminate has closed it.
 */
package cc.dorrario.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cc.dorrario.AppTestRunner;
import cc.dorrario.db.DbManager;
import cc.dorrario.db.entity.Push;
import cc.dorrario.net.module.common.Token;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.hyphenate.chat.EMClient;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppContextTest {

    /** The Application of the manifest starts every part that the app then uses. */
    @Test
    public void onCreateStartsEveryPart() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getInstance());

        // Saving a token and reading it back through the same singleton shows the preferences are
        // usable.
        Token token = new Token();
        token.userId = "u1";
        token.token = "t1";
        AuthPreferences.getInstance().saveToken(token);
        assertEquals("u1", AuthPreferences.getInstance().getToken().userId);

        Push push = new Push();
        push.save();
        // The count of 1 needs the Push table to be empty when the test starts.
        assertEquals(1, Push.count(Push.class));

        assertTrue(StoragePaths.getCacheDir().isDirectory());
        assertNotNull(Fresco.getImagePipeline());
        String media = new java.io.File(StoragePaths.getMediaDir(), "none.mp4").getPath();
        // Status 0 for a file never downloaded shows that FileDownloader answers; the id is built
        // from the URL and path the same way the library builds it.
        assertEquals(0, FileDownloader.getImpl().getStatus(FileDownloadUtils.generateId("http://127.0.0.1/none.mp4", media), media));
        assertNotNull(EMClient.getInstance().chatManager());
        assertNotNull(app.getNotificationHelper());
    }

    /** The database that the app closes at onTerminate opens again at the next init. */
    @Test
    public void databaseOpensAgainAfterRelease() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // onTerminate closes the database; init must open it anew, and the explicit transaction
        // checks that writes also work inside one.
        app.onTerminate();
        DbManager.init(app);
        DbManager.beginTransaction();
        new Push().save();
        DbManager.markTransactionSuccessful();
        DbManager.endTransaction();
        assertEquals(1, Push.count(Push.class));
    }
}
