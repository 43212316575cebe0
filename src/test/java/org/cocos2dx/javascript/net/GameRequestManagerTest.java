/*
 * Checks GameRequestManager.requestGson against the test server: a command is posted, the answer
 * decoded into a BaseResponse, and a filter set with setRespFilter runs beforeResponse first,
 * where returning true skips both the callback and afterResponse. With no reachable server the
 * callback gets code -500 and a network toast is shown.
 */
package org.cocos2dx.javascript.net;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.RunningApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameRequestManagerTest {
    @Test
    public void postsTheCommandAndRunsTheFilterAroundTheCallback() throws Exception {
        RunningApp.start();
        List<String> seen = new ArrayList<>();
        // A one-element array lets the anonymous filter read a value the test changes between the
        // two requests.
        boolean[] skip = {true};
        GameRequestManager.getInstance().setRespFilter(new GameRequestManager.RespFilterCallback() {
            @Override
            public boolean beforeResponse(BaseCommand cmd, BaseResponse resp) {
                seen.add("before " + resp.code);
                return skip[0];
            }

            @Override
            public void afterResponse(BaseCommand cmd, BaseResponse resp) {
                seen.add("after " + resp.code);
            }
        });
        GetWXAssTokenCmd cmd = new GetWXAssTokenCmd();
        cmd.code = "N1";
        // The callback records the data and returns false; ArrayList.add returns true, so && false
        // only fixes the return value.
        GameRequestManager.NetCallback callback = (c, resp) -> seen.add("callback " + resp.data) && false;
        GameRequestManager.getInstance().requestGson(cmd, callback);
        // With skip true the first answer stops at the filter, so only one entry appears.
        RunningApp.idleUntil(() -> seen.size() == 1);
        skip[0] = false;
        GameRequestManager.getInstance().requestGson(cmd, callback);
        RunningApp.idleUntil(() -> seen.size() == 4);

        String data = "{\"access_token\":\"access-N1\",\"refresh_token\":\"refresh-N1\",\"openid\":\"openid-N1\"}";
        assertEquals(Arrays.asList("before 0", "before 0", "callback " + data, "after 0"), seen);
        // Both requests are the same, so index 1 checks the command's encoding: the name getToken
        // followed by its code field as JSON.
        assertEquals("n=app&a=getToken {\"code\":\"N1\"}", RunningApp.server.requests.get(1));
    }

    @Test
    public void noServerGivesCode500AndToast() throws Exception {
        RunningApp.start();
        // Nothing listens on port 1 of localhost, so the connection fails.
        AppActivity.gurl[4] = "localhost:1";
        List<Integer> codes = new ArrayList<>();
        GameRequestManager.getInstance().requestGson(new GetWXAssTokenCmd(), (cmd, resp) -> codes.add(resp.code) && false);
        RunningApp.idleUntil(() -> !codes.isEmpty());
        assertEquals(Arrays.asList(-500), codes);
        assertEquals("网络连接不可用，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
