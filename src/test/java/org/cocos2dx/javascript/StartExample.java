package org.cocos2dx.javascript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the server stand-in and the app from AppActivity; prints what shows. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        AppActivity app = RunningApp.launch();
        System.out.println("Started " + app.getClass().getSimpleName() + ", servers " + String.join(", ", AppActivity.gurl));
        RunningApp.idleUntil(() -> !RunningApp.dialog(app).isEmpty());
        System.out.println("Shows: " + RunningApp.dialog(app));
    }
}
