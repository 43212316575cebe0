/*
 * Checks saving images from URLs: an EventBus event asks for confirmation, confirming starts
 * DownloadImageService, and a DownloadImgDialogFragment shows progress as a count over the total,
 * such as 1/2, until the work ends or is cancelled. Tests build the started service by hand with
 * Robolectric, feed it files from the local test server or from a socket that never answers, and
 * wait on toasts, the dialog's progress text and the service's stopSelf id. Saved images land in
 * the public Pictures directory under the URL's file name.
 */
package org.cocos2dx.javascript.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.obvitor.dphone.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.RunningApp;
import org.cocos2dx.javascript.event.SaveImgFromUrlEvent;
import org.cocos2dx.javascript.fragment.DownloadImgDialogFragment;
import org.cocos2dx.javascript.service.DownloadImageService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveImgFromUrlTest {
    static File picture(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
    }

    @Test
    public void savesTheImageFromItsUrl() throws Exception {
        AppActivity app = RunningApp.start();
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
        // Files written into RunningApp.files are served by the test server under /files/.
        Files.write(new File(RunningApp.files, "save.png").toPath(), image);
        saveAfterAsking(app, "https://localhost:18443/files/save.png");
        // Waits on the success toast before reading the file, since the download is not done when
        // the service start returns.
        RunningApp.idleUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(image, Files.readAllBytes(picture("save.png").toPath()));
        // An empty string means the dialog is gone once the only image is saved.
        assertEquals("", progress(app));
    }

    @Test
    public void aMissingImageReportsItsFailureAndKeepsTheDialog() throws Exception {
        AppActivity app = RunningApp.start();
        String missing = "https://localhost:18443/files/missing.png";
        ServiceController<DownloadImageService> service = saveAfterAsking(app, missing);
        // A stopSelf id of 1 means the service has stopped for its only start, so every URL has
        // been tried.
        RunningApp.idleUntil(() -> shadowOf(service.get()).getStopSelfId() == 1);
        // After a failure the dialog stays open at 1/1, with exactly one toast naming the URL.
        assertEquals("1/1", progress(app));
        assertEquals("图片下载失败：" + missing, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(picture("missing.png").exists());
        cancel(app);
        assertEquals("", progress(app));
    }

    /**
     * Posts the save event, checks the confirm prompt, confirms, and builds the service from the
     * intent the activity started; startCommand(0, 1) gives it start id 1, which the tests later
     * match against getStopSelfId.
     */
    static ServiceController<DownloadImageService> saveAfterAsking(AppActivity app, String url) {
        SaveImgFromUrlEvent event = new SaveImgFromUrlEvent();
        event.url = url;
        EventBus.getDefault().post(event);
        assertEquals("系统提示: 是否保存图片到本地", RunningApp.dialog(app));
        RunningApp.sure(app);
        return Robolectric.buildService(DownloadImageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Taps the dialog's cancel button; the dialog fragment must be showing, or findFragmentByTag
     * returns null and this throws.
     */
    static void cancel(AppActivity app) {
        app.getFragmentManager().findFragmentByTag(DownloadImgDialogFragment.class.getName())
                .getView().findViewById(R.id.rcb_cancel_download).performClick();
    }

    @Test
    public void cancelStopsBeforeTheNextUrl() throws Exception {
        AppActivity app = RunningApp.start();
        Files.write(new File(RunningApp.files, "second.png").toPath(), new byte[]{1});
        String first;
        ServiceController<DownloadImageService> service;
        // The first image's server takes the connection and answers nothing until it closes.
        try (ServerSocket stalled = new ServerSocket(0)) {
            first = "http://localhost:" + stalled.getLocalPort() + "/first.png";
            ArrayList<String> urls = new ArrayList<>(Arrays.asList(first, "https://localhost:18443/files/second.png"));
            service = Robolectric.buildService(DownloadImageService.class, DownloadImageService.getIntentData(app, urls))
                    .create().startCommand(0, 1);
            // Cancel is tapped while the first download is held open, and only then are the socket
            // and server closed, so the first download fails after the cancel is already in place.
            try (Socket firstDownload = stalled.accept()) {
                RunningApp.idleUntil(() -> progress(app).equals("1/2"));
                cancel(app);
            }
        }
        // The service stops after the first URL's failure without fetching the second, so the only
        // toast is that failure and second.png is never written.
        RunningApp.idleUntil(() -> shadowOf(service.get()).getStopSelfId() == 1);
        assertEquals("图片下载失败：" + first, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(picture("second.png").exists());
    }

    static String progress(AppActivity app) {
        // Idling first applies pending fragment and text updates; with no dialog or no view yet
        // the result is an empty string.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = app.getFragmentManager().findFragmentByTag(DownloadImgDialogFragment.class.getName());
        return f == null || f.getView() == null ? "" : ((TextView) f.getView().findViewById(R.id.tv_process)).getText().toString();
    }
}
