package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.widget.TextView;

import com.obvitor.dphone.R;

import de.greenrobot.event.EventBus;

import gameserver.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.activity.PayActivity_;
import org.cocos2dx.javascript.event.PayFailureEvent;
import org.cocos2dx.javascript.event.PaySuccessEvent;
import org.cocos2dx.javascript.event.PayWaitingEvent;
import org.cocos2dx.javascript.fragment.TitleDialogFragment;
import org.cocos2dx.javascript.net.BaseCommand;
import org.cocos2dx.javascript.net.BaseResponse;
import org.cocos2dx.javascript.net.GameRequestManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test harness: the game server stand-in, and the app as it starts from AppActivity. */
public class RunningApp {
    public static GameServer server;
    public static File files;
    /** The server's answers as the app received them, in order. */
    public static final List<BaseResponse> answers = new ArrayList<>();

    /** Starts the server once, on the port of the app's gurl setting; a fresh event bus. */
    public static GameServer server() throws Exception {
        if (server == null) {
            String host = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.gurl)[0];
            files = Files.createTempDirectory("files").toFile();
            server = new GameServer(Integer.parseInt(host.substring(host.indexOf(':') + 1)), files);
        }
        server.requests.clear();
        // The bus outlives a test, while Robolectric clears the main looper that it posts to.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        return server;
    }

    /** The app from its start; its answers are recorded from here on. */
    public static AppActivity launch() throws Exception {
        server();
        answers.clear();
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        GameRequestManager.getInstance().setRespFilter(new GameRequestManager.RespFilterCallback() {
            @Override
            public boolean beforeResponse(BaseCommand cmd, BaseResponse resp) {
                answers.add(resp);
                return false;
            }

            @Override
            public void afterResponse(BaseCommand cmd, BaseResponse resp) {
            }
        });
        return app;
    }

    /** launch(), then waits for the start's update offer (the stand-in is newer) and clears answers. */
    public static AppActivity start() throws Exception {
        AppActivity app = launch();
        idleUntil(() -> !dialog(app).isEmpty());
        answers.clear();
        return app;
    }

    /** The pay screen as the game starts it, after the app's start. */
    public static PayActivity_ pay(int uid, float fee, int payType, int cardType) throws Exception {
        AppActivity app = start();
        PayActivity_.intent(app).mUid(uid).mTotalFree(fee).mPayType(payType).mCardType(cardType).start();
        return Robolectric.buildActivity(PayActivity_.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Records the pay result events as "kind code message". */
    public static class PayEvents {
        public final List<String> seen = new ArrayList<>();

        public PayEvents() {
            EventBus.getDefault().register(this);
        }

        public void onEvent(PaySuccessEvent e) {
            seen.add("success " + e.code + " " + e.message);
        }

        public void onEvent(PayWaitingEvent e) {
            seen.add("waiting " + e.code + " " + e.message);
        }

        public void onEvent(PayFailureEvent e) {
            seen.add("failure " + e.code + " " + e.message);
        }
    }

    /** Runs the main looper until the app has received n answers in all since its start. */
    public static void awaitAnswers(int n) throws InterruptedException {
        idleUntil(() -> answers.size() >= n);
    }

    /** Runs the main looper until done holds (network answers arrive there). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out; server saw " + server.requests + ", app got " + answers.size());
            Thread.sleep(20);
        }
    }

    static TitleDialogFragment dialogFragment(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getFragmentManager().findFragmentByTag(TitleDialogFragment.class.getName());
        return f == null || f.getView() == null ? null : (TitleDialogFragment) f;
    }

    /** "title: text" of the newest dialog shown, or "" when none is. */
    public static String dialog(Activity activity) {
        TitleDialogFragment f = dialogFragment(activity);
        if (f == null)
            return "";
        return ((TextView) f.getView().findViewById(R.id.tv_title)).getText() + ": "
                + ((TextView) f.getView().findViewById(R.id.tv_text)).getText();
    }

    /** Clicks the sure button of the newest dialog. */
    public static void sure(Activity activity) {
        dialogFragment(activity).getView().findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
