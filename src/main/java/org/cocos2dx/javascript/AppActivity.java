/*
 * Starts the app: onCreate loads the host list from resources into the static gurl, sets up the
 * request manager and two helpers, subscribes this activity to the event bus and to
 * download-complete broadcasts, then asks the server whether an update exists. Update and
 * image-save events posted elsewhere come back here and are handed to UpdateHelper or
 * SaveImgFromUrlHelper on the main thread. The storage permission answer either starts the update
 * download or explains the refusal, and onDestroy undoes both subscriptions.
 */
package org.cocos2dx.javascript;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.obvitor.dphone.R;

import de.greenrobot.event.EventBus;

import org.cocos2dx.javascript.data.Global;
import org.cocos2dx.javascript.event.DownloadChangEvent;
import org.cocos2dx.javascript.event.DownloadImageCompleteEvent;
import org.cocos2dx.javascript.event.DownloadImageEvent;
import org.cocos2dx.javascript.event.DownloadImageFailureEvent;
import org.cocos2dx.javascript.event.SaveImgFromUrlEvent;
import org.cocos2dx.javascript.event.UpdateEvent;
import org.cocos2dx.javascript.helper.SaveImgFromUrlHelper;
import org.cocos2dx.javascript.helper.UpdateHelper;
import org.cocos2dx.javascript.net.GameRequestManager;
import org.tordaria.lib.activity.BaseActivity;
import org.tordaria.lib.util.ToastUtil;

/**
 * The start: reads the server hosts, sets up the network layer and the helpers, and checks for an
 * update.
 */
public class AppActivity extends BaseActivity {
    /**
     * Server hosts: [0] pay params, [1] update, [3] notify host, [4] WeChat login.
     */
    public static String[] gurl;

    UpdateHelper mUpdateHelper;
    SaveImgFromUrlHelper mSaveImgFromUrlHelper;

    /**
     * Fires for every finished download in the system, so it acts only on the one UpdateHelper
     * started; -1 is the fallback when the intent carries no id.
     */
    BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != -1 && id == mUpdateHelper.getDownloadId()) {
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(id));
                // An empty cursor means the manager no longer knows the download, and then no
                // install dialog is shown; the cursor is closed either way.
                if (c.moveToFirst())
                    mUpdateHelper.showDownloadCompleteDialog(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                c.close();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gurl is static and is read before anything else here, so code that runs from the next
        // steps on finds the host list set.
        gurl = getResources().getStringArray(R.array.gurl);
        GameRequestManager.init(this);
        mUpdateHelper = new UpdateHelper(this);
        mSaveImgFromUrlHelper = new SaveImgFromUrlHelper(this);
        // Both subscriptions come before checkUpdate, so events and broadcasts that follow the
        // check already find this activity listening.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The download manager is another app, so from Android 13 the receiver says it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mDownloadCompleteReceiver, filter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(mDownloadCompleteReceiver, filter);
        mUpdateHelper.checkUpdate();
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate; a receiver or subscriber left registered would keep calling into a
        // destroyed activity.
        unregisterReceiver(mDownloadCompleteReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the base class. An empty grantResults, as when the
        // request is interrupted, counts as a refusal.
        if (requestCode == Global.REQUEST_WRITE_EX_CARD) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                mUpdateHelper.startDownload();
            else
                mUpdateHelper.showNoPermissionReasonDialog();
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread whatever thread posted, so these
     * handlers can show dialogs and toasts directly; DownloadImageService posts its events from a
     * worker thread.
     */
    public void onEventMainThread(UpdateEvent event) {
        mUpdateHelper.showUpdateDialog(event.fileRemoteUrl);
    }

    public void onEventMainThread(DownloadChangEvent event) {
        mUpdateHelper.setNum(event.Num);
    }

    public void onEventMainThread(SaveImgFromUrlEvent event) {
        mSaveImgFromUrlHelper.showDownloadCheckDialog(event.url);
    }

    public void onEventMainThread(DownloadImageEvent event) {
        mSaveImgFromUrlHelper.showDownloadProgressDialog(event.index, event.total);
    }

    public void onEventMainThread(DownloadImageFailureEvent event) {
        // One toast per failed image, naming its URL; the service carries on with the next one.
        ToastUtil.toastShort(this, "图片下载失败：" + event.url);
    }

    public void onEventMainThread(DownloadImageCompleteEvent event) {
        mSaveImgFromUrlHelper.onDownloadComplete();
    }
}
