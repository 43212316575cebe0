package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startChecksForUpdateAtTheServer() throws Exception {
        AppActivity app = TestApp.start();
        assertEquals("localhost:18443", AppActivity.gurl[1]);
        assertTrue(TestApp.server.requests.contains("f=mIndex {\"CurVer\":1}"));
        assertTrue(TestApp.dialog(app).startsWith("更新提示: "));
    }
}
