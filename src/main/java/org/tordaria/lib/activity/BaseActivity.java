/*
 * Keeps process-wide registries of activities for every subclass: one stack holds each activity
 * from onCreate until onDestroy, another each one between onResume and onStop. Static helpers read
 * the top entry and the sizes and finish activities in bulk, all working on these two shared
 * static stacks.
 */
package org.tordaria.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Stack;

import org.tordaria.lib.util.LogUtil;

public class BaseActivity extends AppCompatActivity{
    private static Stack<Activity> activityStack = new Stack<>();
    private static Stack<Activity> activeActivityStack = new Stack<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entries are added in creation order, so the top is the most recently created live
        // activity, not necessarily the one in front.
        activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        LogUtil.I("on activity exit: " + this.getClass().getName());
        super.onDestroy();
        activityStack.remove(this);
    }

    @Override
    protected void onResume() {
        // onResume may run again after onPause without onStop
        if (!activeActivityStack.contains(this)) {
            activeActivityStack.add(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Removing here makes getActiveActivitySize count only activities resumed and not yet
        // stopped.
        activeActivityStack.remove(this);
        super.onStop();
    }

    public static BaseActivity getTopActivity(){
        // Throws EmptyStackException when no activity is registered; the cast assumes every entry
        // is a BaseActivity.
        return (BaseActivity) activityStack.peek();
    }

    public static int getActivitySize(){
        return activityStack.size();
    }

    public static int getActiveActivitySize(){
        return activeActivityStack.size();
    }

    /** 在activityStack中关闭所有activity */
    public static void finishAll() {
        while( !activityStack.empty() ){
            // Popping before finish empties the stack at once; the later onDestroy remove finds
            // nothing to remove.
            Activity activity = activityStack.pop();
            activity.finish();
        }
    }

    /** 在activityStack中关闭除target类以外的所有activity */
    public static void finishAllExceptByClass(Class<? extends Activity> target){
        // Kept activities are popped into a second stack and pushed back afterwards, which
        // restores their original relative order.
        Stack<Activity> exceptActivities = new Stack<>();
        while( !activityStack.empty() ){
            Activity activity = activityStack.peek();
            if( activity.getClass().equals(target) ){
                exceptActivities.push(activityStack.pop());
            }else{
                activity = activityStack.pop();
                activity.finish();
            }

        }
        while( !exceptActivities.empty() ) activityStack.push(exceptActivities.pop());
    }

    /**
     * 在activityStack里关闭当前Activity以外的所有Activity
     */
    protected void finishAllExceptCurrentActivity(){
        if( getActivitySize() == 0 ) return;
        // Taking this out first keeps it from being finished, and pushing it back makes it the
        // sole, top entry.
        activityStack.remove(this);
        finishAll();
        activityStack.push(this);
    }
}
