package cc.dorrario.utils;

import static org.junit.Assert.assertEquals;

import cc.dorrario.AppTestRunner;
import cc.dorrario.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class NetRequestUtilsTest {

    /** Events are reported in the background (POST events/{name}), signed in or not; an empty name is refused and dropped quietly. */
    @Test
    public void reportsEventsAndDropsRefusedOnes() throws Exception {
        int before = TestHost.server.events().size();
        NetRequestUtils.postEvent("");
        NetRequestUtils.postEvent("open_shop_13900080010");
        TestHost.await(() -> TestHost.server.events().contains("open_shop_13900080010"));
        assertEquals(before + 1, TestHost.server.events().size());
    }
}
