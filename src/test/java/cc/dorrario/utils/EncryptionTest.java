package cc.dorrario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import cc.dorrario.AppTestRunner;

@RunWith(AppTestRunner.class)
public class EncryptionTest {

    @Test
    public void keysComeFromTheNativeLibraryAndFollowTheirInput() {
        String key = Encryption.genKey("http://host/path1700000000token");
        assertEquals(16, key.length());
        assertEquals(key, Encryption.genKey("http://host/path1700000000token"));
        assertNotEquals(key, Encryption.genKey("http://host/path1700000001token"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Encryption.md5("abc"));
    }
}
