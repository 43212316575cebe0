/*
 * Downloads a list of image URLs into the public pictures folder. getIntentData packs the list
 * into an intent; onHandleIntent then runs on the IntentService worker thread, fetching each URL
 * in turn through save and posting progress, per-image failure and final completion events, which
 * AppActivity turns into dialogs and toasts. A DownloadImgCancelEvent on the bus sets a flag that
 * stops the loop before the next image.
 */
package org.cocos2dx.javascript.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.cocos2dx.javascript.event.DownloadImageCompleteEvent;
import org.cocos2dx.javascript.event.DownloadImageEvent;
import org.cocos2dx.javascript.event.DownloadImageFailureEvent;
import org.cocos2dx.javascript.event.DownloadImgCancelEvent;

/**
 * Saves each image URL into the pictures folder on a worker thread, one after the other, until
 * the list ends or the user cancels; reports completion only when every image was saved.
 */
public class DownloadImageService extends IntentService {
    private static final String EXTRA_URLS = "urls";

    /**
     * Written by onEvent on the posting thread and read by the worker loop, hence volatile; once
     * set it stays set for this service instance.
     */
    private volatile boolean mCancelled = false;

    public DownloadImageService() {
        super("DownloadImageService");
    }

    public static Intent getIntentData(Context context, ArrayList<String> urlList) {
        Intent intent = new Intent(context, DownloadImageService.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urlList);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(DownloadImgCancelEvent event) {
        mCancelled = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> urlList = intent.getStringArrayListExtra(EXTRA_URLS);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        boolean failed = false;
        // A failed image doesn't stop the loop. With three URLs where the second fails, the bus
        // sees progress 1/3, 2/3, a failure for 2, then 3/3, and no completion event.
        for (int i = 0; i < urlList.size() && !mCancelled; i++) {
            String url = urlList.get(i);
            EventBus.getDefault().post(new DownloadImageEvent(i + 1, urlList.size(), url));
            try {
                // The file is named by the URL's last path segment, so two URLs ending in the same
                // name write the same file, the later replacing the earlier; a URL with no path
                // gives a null name, which File rejects and the catch counts as a failure.
                save(url, new File(dir, Uri.parse(url).getLastPathSegment()));
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                EventBus.getDefault().post(new DownloadImageFailureEvent(i + 1, url));
            }
        }
        if (!mCancelled && !failed)
            EventBus.getDefault().post(new DownloadImageCompleteEvent());
    }

    void save(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException, which onHandleIntent reports as a
            // failure for this URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
