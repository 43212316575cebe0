/*
 * Runs the app-update flow for one activity. checkUpdate sends the installed version code to the
 * server and, when the reply lists an entry, posts an UpdateEvent with its URL. showUpdateDialog
 * stores that URL and offers to open it in a browser. startDownload can instead queue it with the
 * system DownloadManager and poll progress every 200 ms, posting DownloadChangEvent percentages
 * and showing a failure dialog. Each dialog callback's cancel button ends the process through
 * exitApp.
 */
package org.cocos2dx.javascript.helper;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.data.GetUpdateResponse;
import org.cocos2dx.javascript.data.Global;
import org.cocos2dx.javascript.event.DownloadChangEvent;
import org.cocos2dx.javascript.event.UpdateEvent;
import org.cocos2dx.javascript.fragment.DownloadImgDialogFragment;
import org.cocos2dx.javascript.fragment.DownloadingDialogFragment;
import org.cocos2dx.javascript.fragment.DownloadingDialogFragment_;
import org.cocos2dx.javascript.fragment.TitleDialogFragment;
import org.cocos2dx.javascript.net.BaseCommand;
import org.cocos2dx.javascript.net.BaseResponse;
import org.cocos2dx.javascript.net.GameRequestManager;
import org.cocos2dx.javascript.net.GetUpdateCmd;
import org.tordaria.lib.activity.BaseActivity;
import org.tordaria.lib.util.LogUtil;
import org.tordaria.lib.util.ToastUtil;

public class UpdateHelper
{
    private BaseActivity mActivity;

    public UpdateHelper(BaseActivity activity)
    {
        mActivity = activity;
    }

    DownloadImgDialogFragment mImgDialog;
    /**
     * Set by showUpdateDialog; both the browser button and startDownload read it, and
     * startDownload does nothing while it is null.
     */
    String mUpdateDownloadUrl;
    /**
     * Set by showDownloadCompleteDialog and read later by the install button.
     */
    String mLocalFileUri;

    /**
     * The URL is stored before the dialog appears because the button callback runs later and reads
     * the field. The dialog cannot be dismissed by back or an outside touch, so it closes only
     * through one of its buttons.
     */
    public void showUpdateDialog(String url)
    {
        mUpdateDownloadUrl = url;

        TitleDialogFragment mUpdateDialog = new TitleDialogFragment();
        Bundle bundle = TitleDialogFragment.getInitArg("更新提示", "检测到重大版本更新，是否下载更新，或卸载旧版本重新从官网下载！");
        mUpdateDialog.setArguments(bundle);
        mUpdateDialog.setCancelable(false);
        mUpdateDialog.setOnDialogCallback(new UpdateDialogCallback());
        mUpdateDialog.show(mActivity.getFragmentManager(), mUpdateDialog.getClass().getName());
    }

    /**
     * Called from the progress poll when DownloadManager reports failure; both buttons of this
     * dialog call exitApp.
     */
    public void showDownloadFaile(String error)
    {
        TitleDialogFragment mDownloadCompleteDialog = new TitleDialogFragment();
        Bundle bundle = TitleDialogFragment.getInitArg("下载失败", error);
        mDownloadCompleteDialog.setArguments(bundle);
        mDownloadCompleteDialog.setOnDialogCallback(new DownloadFaileCallback());
        mDownloadCompleteDialog.setCancelable(false);
        mDownloadCompleteDialog.show(mActivity.getFragmentManager(), mDownloadCompleteDialog.getClass().getName());
    }

    /**
     * Keeps the local file URI so the install button can open it with the APK MIME type;
     * cancelling exits the app.
     */
    public void showDownloadCompleteDialog(String localFileUri)
    {
        mLocalFileUri = localFileUri;

        TitleDialogFragment mDownloadCompleteDialog = new TitleDialogFragment();
        Bundle bundle = TitleDialogFragment.getInitArg("下载完成", "下载完成，是否开始安装");
        mDownloadCompleteDialog.setArguments(bundle);
        mDownloadCompleteDialog.setOnDialogCallback(new DownloadCompleteCallback());
        mDownloadCompleteDialog.setCancelable(false);
        mDownloadCompleteDialog.show(mActivity.getFragmentManager(), mDownloadCompleteDialog.getClass().getName());

    }
    /**
     * Explains why storage access is needed; confirming requests WRITE_EXTERNAL_STORAGE again,
     * while cancelling exits the app.
     */
    public void showNoPermissionReasonDialog()
    {
        final TitleDialogFragment showReason = new TitleDialogFragment();
        Bundle bundle = TitleDialogFragment.getInitArg("系统提示", "必须授予存储权限才能下载更新，是否重新授权");
        showReason.setArguments(bundle);
        showReason.setOnDialogCallback(new ShowReasonCallback());
        showReason.show(mActivity.getFragmentManager(), showReason.getClass().getName());
    }

    public void checkUpdate()
    {
        int versionCode = getVersionCode();
        Log.v("pay","versionCode=="+versionCode);
        // -1 means the package lookup failed, in which case no request is sent and nothing is
        // posted.
        if (versionCode != -1)
        {
            GetUpdateCmd cmd = new GetUpdateCmd();
            cmd.CurVer = versionCode;
            GameRequestManager.getInstance().requestGson(cmd, new GameRequestManager.NetCallback()
            {
                @Override
                public boolean onResponse(BaseCommand cmd, BaseResponse resp)
                {
                    LogUtil.I(resp.code + "");
                    LogUtil.I(resp.message);
                    LogUtil.I(resp.data);

                    // Any non-zero code is only logged; no event is posted for it.
                    if (resp.code == 0)
                    {
                        // Gson needs a TypeToken here because a generic List of GetUpdateResponse
                        // cannot be expressed as a class literal.
                        List<GetUpdateResponse> updateResponseList = resp.getData(new TypeToken<List<GetUpdateResponse>>()
                        {
                        }.getType());

                        // Only the first entry is used; an empty list posts nothing.
                        if (updateResponseList.size() > 0)
                        {
                            Log.i("Update", "UpdateURL: " + updateResponseList.get(0).getFileRemoteURL());
                            UpdateEvent event = new UpdateEvent(updateResponseList.get(0).getFileRemoteURL());
                            EventBus.getDefault().post(event);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Reads versionCode of this app's own package; NameNotFoundException is logged and turned into
     * -1, which checkUpdate treats as do not ask.
     */
    int getVersionCode()
    {
        int versionCode;
        try
        {
            PackageManager manager = mActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            versionCode = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            versionCode = -1;
        }

        return versionCode;
    }
    /**
     * Created on the first setNum call and reused for every later one.
     */
    DownloadingDialogFragment fragment;

    /**
     * -1 until startDownload enqueues a request; afterwards it holds the DownloadManager id of the
     * update download.
     */
    long mDownloadId = -1;
    public long getDownloadId()
    {
        return mDownloadId;
    }

    public void startDownload()
    {
        // Nothing happens until showUpdateDialog has stored a URL.
        if (mUpdateDownloadUrl != null)
        {
            // 判断能否下载
            int state = mActivity.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // The three disabled states of the downloads provider package lead to a dialog
            // offering its settings page; any other state, including default or enabled, goes on
            // to queue the download.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
            {
                TitleDialogFragment showReason = new TitleDialogFragment();
                Bundle bundle = TitleDialogFragment.getInitArg("系统提示", "没有开启下载管理器，是否去设置开启");
                showReason.setArguments(bundle);
                showReason.setOnDialogCallback(new CanNotDownloadCallback());
                showReason.show(mActivity.getFragmentManager(), showReason.getClass().getName());
            }
            else
            {
                ToastUtil.toastShort(mActivity, "开始下载");
                LogUtil.I("下载地址：" + mUpdateDownloadUrl);

                DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUpdateDownloadUrl));
                request.setTitle("593游戏大厅");
                request.setDescription("正在下载安装包");
                // Saves the download to the public Downloads folder under a fixed file name, so
                // every update uses the same file name.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "game593.apk");
                // Keeps the system notification visible while downloading and after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The returned id is kept for getDownloadId and handed to the poller, which
                // filters its queries by it.
                mDownloadId = downloadManager.enqueue(request);
                updateViews(mDownloadId, downloadManager);//开启新的现场去动态刷新  进度条
            }
        }
    }



    /**
     * Shows the non-cancellable progress dialog on the first call, then only updates its number.
     * The dialog appends a % sign, so the value should be a percentage.
     */
    public void setNum(long num)
    {
        if (fragment==null) {
            fragment = DownloadingDialogFragment_.builder().build();
            fragment.setCancelable(false);
            fragment.show(mActivity.getFragmentManager(), fragment.getClass().getName());
        }
        fragment.setNum(num);
    }

    /**
     * Both buttons end the app through exitApp.
     */
    class DownloadFaileCallback implements TitleDialogFragment.OnDialogCallback
    {
        @Override
        public void onSureBtnClick()
        {
            exitApp();
        }

        @Override
        public void onCancelBtnClick()
        {
            exitApp();
        }
    }

    /**
     * Confirming opens the downloads provider's settings and then exits, so the user must start
     * the app again after enabling it.
     */
    class CanNotDownloadCallback implements TitleDialogFragment.OnDialogCallback
    {
        @Override
        public void onSureBtnClick()
        {
            // 跳转到下载管理器的应用详情设置界面
            String packageName = "com.android.providers.downloads";
            // If no activity handles the app-details intent, the ActivityNotFoundException falls
            // back to the general application settings screen.
            try
            {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + packageName));
                mActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                mActivity.startActivity(intent);
            }

            // Runs right after the settings screen is launched, whichever intent succeeded.
            exitApp();
        }

        @Override
        public void onCancelBtnClick()
        {
            exitApp();
        }
    }

    class ShowReasonCallback implements TitleDialogFragment.OnDialogCallback
    {
        @Override
        public void onSureBtnClick()
        {
            // Android delivers the grant result to the activity's permission callback, matched by
            // the REQUEST_WRITE_EX_CARD code.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Global.REQUEST_WRITE_EX_CARD);
        }

        @Override
        public void onCancelBtnClick()
        {
            exitApp();
        }
    }

    class DownloadCompleteCallback implements TitleDialogFragment.OnDialogCallback
    {
        @Override
        public void onSureBtnClick()
        {
            // Without a recorded URI, the confirm button does nothing.
            if (mLocalFileUri != null)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse(mLocalFileUri), "application/vnd.android.package-archive");
                // Started from BaseActivity.getTopActivity() rather than mActivity, in a new task
                // because of the flag set above.
                BaseActivity.getTopActivity().startActivity(intent);
            }
        }

        @Override
        public void onCancelBtnClick()
        {
            exitApp();
        }
    }
    /**
     * Finishes the activity and then ends the process with System.exit(0), which does not return,
     * so no code after a call to exitApp runs.
     */
    void exitApp()
    {
        mActivity.finish();
        System.exit(0);
    }
    /**
     * Confirming starts the in-app DownloadManager download; cancelling exits the app.
     */
    class NotWifiDialogCallback implements TitleDialogFragment.OnDialogCallback
    {
        @Override
        public void onSureBtnClick()
        {
            startDownload();
        }

        @Override
        public void onCancelBtnClick()
        {
            exitApp();
        }
    }

    /**
     * Confirming hands the update URL to a VIEW handler such as a browser instead of downloading
     * in-app; any exception while starting it is only logged.
     */
    class UpdateDialogCallback implements TitleDialogFragment.OnDialogCallback
    {
        @Override
        public void onSureBtnClick()
        {
            // 跳转浏览器下载
            try
            {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(mUpdateDownloadUrl);
                intent.setData(content_url);
                mActivity.startActivity(intent);
            } catch (Exception e)
            {
                Log.v("pay","error open Download URL");
            }

        }

        @Override
        public void onCancelBtnClick() {
            exitApp();
        }
    }

    /**
     * Polls DownloadManager for one id every 200 ms on a Timer thread, starting at once. Each tick
     * posts the current percentage as DownloadChangEvent. It stops the timer on 100 percent or
     * SUCCESSFUL status, on FAILED status after showing a failure dialog, and when the download
     * row no longer exists. The cursor is opened and closed on every tick.
     */
    private void updateViews(final long downloadId, final DownloadManager downloadManager) {
        Timer   myTimer = new Timer();
        myTimer .schedule(new TimerTask() {
            public void run() {
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                Cursor c = null;
                try {
                    c = downloadManager.query(query);
                    // An empty cursor means no row exists for this id, which the else branch
                    // treats as removed and stops polling.
                    if (c != null && c.moveToFirst()) {
                        long bytes_downloaded= c.getInt(c
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long  bytes_total = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        Log.v("pay","bytes_downloaded=="+bytes_downloaded+"");
                        // dl_progress=0-100的下载百分比
                        long dl_progress = 0;
                        // A total of zero or below leaves progress at 0 rather than dividing.
                        // Example: 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
                        // 25.
                        if (bytes_total > 0)
                            dl_progress = bytes_downloaded * 100 / bytes_total;
                        DownloadChangEvent event = new DownloadChangEvent(dl_progress);
                        EventBus.getDefault().post(event);
                        // Cancelling the timer does not stop the current tick, so the failure
                        // check below still runs on this pass.
                        if(dl_progress >= 100 || c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                        {
                            myTimer .cancel();
                        }
                        //下载失败提示
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        Log.v("pay","statusstatus=="+status);
                        // Polling stops after the first failure, so the dialog is shown once per
                        // download.
                        if(status==DownloadManager.STATUS_FAILED)
                        {
                            String desc="下载失败";
                            int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                            int reason = c.getInt(columnReason);
                            // Insufficient space gets a readable message, the listed error codes
                            // get the numeric reason appended, and any other reason keeps the
                            // plain failure text.
                            switch (reason) {
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    desc="存储空间不足下载失败，请清理存储空间！";
                                    break;
                                case DownloadManager.ERROR_UNKNOWN:
                                case DownloadManager.ERROR_FILE_ERROR:
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                    desc="下载失败："+reason;
                                    break;
                                default:
                                    break;
                            }
                            showDownloadFaile(desc);
                            myTimer .cancel();
                        }
                    } else {
                        // 下载已被移除（如用户取消）
                        myTimer .cancel();
                    }
                }
                finally
                {
                    // The finally block closes the cursor on every path, including when a column
                    // lookup throws.
                    if (c != null) {
                        c.close();
                    }
                }
            }

            //  每200毫秒执行一次
        }, 0, 200);
    }
}
