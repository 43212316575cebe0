/*
 * Checks BaseActivity's static stack of activities: each activity created joins it, the newest is
 * the top, the active count falls when one stops, and the finish helpers finish the chosen
 * activities and drop them from the stack.
 */
package org.tordaria.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvitor.dphone.wxapi.WXPayEntryActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.RunningApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Test
    public void stackTracksAndFinishesActivities() throws Exception {
        // Activities from earlier tests would otherwise still be on the static stack, and the
        // active count is taken as a baseline rather than assumed to be zero.
        BaseActivity.finishAll(); // what earlier tests left
        int active = BaseActivity.getActiveActivitySize();
        AppActivity app = RunningApp.start();
        ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        assertEquals(2, BaseActivity.getActivitySize());
        assertSame(pay.get(), BaseActivity.getTopActivity());
        assertEquals(active + 2, BaseActivity.getActiveActivitySize());
        // Stopping the WeChat entry activity lowers the active count by one while it stays on the
        // stack.
        pay.pause().stop();
        assertEquals(active + 1, BaseActivity.getActiveActivitySize());

        // Finishing removes the activity from the stack, so AppActivity becomes the top again.
        BaseActivity.finishAllExceptByClass(AppActivity.class);
        assertTrue(pay.get().isFinishing());
        assertFalse(app.isFinishing());
        assertSame(app, BaseActivity.getTopActivity());

        WXPayEntryActivity second = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // Called on the newest activity, this finishes every other one and leaves only it on the
        // stack.
        second.finishAllExceptCurrentActivity();
        assertTrue(app.isFinishing());
        assertSame(second, BaseActivity.getTopActivity());
        assertEquals(1, BaseActivity.getActivitySize());

        BaseActivity.finishAll();
        assertTrue(second.isFinishing());
        assertEquals(0, BaseActivity.getActivitySize());
    }
}
