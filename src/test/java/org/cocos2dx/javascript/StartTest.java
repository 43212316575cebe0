/*
 * Checks that starting the app reads the update host, sends the version check with CurVer 1 and
 * ends with the update prompt dialog.
 */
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
        AppActivity app = RunningApp.start();
        assertEquals("localhost:18443", AppActivity.gurl[1]);
        assertTrue(RunningApp.server.requests.contains("f=mIndex {\"CurVer\":1}"));
        assertTrue(RunningApp.dialog(app).startsWith("更新提示: "));
    }
}
