package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.obvitor.dphone.R;

import gameserver.GameServer;

import org.cocos2dx.javascript.data.Global;
import org.cocos2dx.javascript.fragment.DownloadingDialogFragment_;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Passed as the permissions argument only; AppActivity decides on grantResults alone.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void newerVersionOpensTheDownloadLink() throws Exception {
        AppActivity app = RunningApp.start();
        assertEquals("更新提示: 检测到重大版本更新，是否下载更新，或卸载旧版本重新从官网下载！", RunningApp.dialog(app));
        RunningApp.sure(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().matches("http://localhost:\\d+/files/game593\\.apk"));
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // Setting the installed versionCode to the server's version makes both checks send CurVer
        // 2 and get no offer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = GameServer.VERSION;
        AppActivity app = RunningApp.launch();
        app.mUpdateHelper.checkUpdate();
        RunningApp.awaitAnswers(1);
        // Two checks reached the server: the one from onCreate and the one called here.
        assertEquals("[f=mIndex {\"CurVer\":2}, f=mIndex {\"CurVer\":2}]", RunningApp.server.requests.toString());
        assertEquals("", RunningApp.dialog(app));
    }

    /**
     * Text of the progress dialog, or "" while it isn't shown or has no view yet.
     */
    static String downloading(AppActivity app) {
        Fragment f = app.getFragmentManager().findFragmentByTag(DownloadingDialogFragment_.class.getName());
        return f == null || f.getView() == null ? "" : ((TextView) f.getView().findViewById(R.id.tv_downloading)).getText().toString();
    }

    /**
     * Registers the system downloads package with the given enabled state; the update helper
     * checks it before downloading, as the disabled case in refusedDownloadExplains shows.
     */
    static void downloadsApp(int state) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.providers.downloads";
        shadowOf(pm).installPackage(info);
        pm.setApplicationEnabledSetting(info.packageName, state, 0);
    }

    @Test
    public void grantedStorageDownloadsTheUpdateThenOffersInstall() throws Exception {
        downloadsApp(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        AppActivity app = RunningApp.start();
        app.onRequestPermissionsResult(Global.REQUEST_WRITE_EX_CARD, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        long id = app.mUpdateHelper.getDownloadId();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertTrue(request.getUri().toString().matches("http://localhost:\\d+/files/game593\\.apk"));

        // Robolectric's cursor gives the byte counts only as longs, so the app's getInt reads 0.
        RunningApp.idleUntil(() -> downloading(app).equals("下载：0%"));

        // AppActivity's receiver matches a completion broadcast by the helper's download id; any
        // other id would be ignored.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertEquals("下载完成: 下载完成，是否开始安装", RunningApp.dialog(app));
        RunningApp.sure(app);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the file the download was written to.
        assertEquals(request.getDestination(), install.getData());

        // A failure report ends the progress polling with the failure dialog.
        request.setStatus(DownloadManager.STATUS_FAILED);
        RunningApp.idleUntil(() -> RunningApp.dialog(app).equals("下载失败: 下载失败"));
    }

    @Test
    public void refusedDownloadExplains() throws Exception {
        AppActivity app = RunningApp.start();
        // A denial shows the explaining dialog, whose sure button asks for the permission again
        // with the same request code.
        app.onRequestPermissionsResult(Global.REQUEST_WRITE_EX_CARD, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("系统提示: 必须授予存储权限才能下载更新，是否重新授权", RunningApp.dialog(app));
        RunningApp.sure(app);
        assertEquals(Global.REQUEST_WRITE_EX_CARD, shadowOf(app).getLastRequestedPermission().requestCode);

        // After the grant, a disabled download manager gets its own dialog and no download is
        // queued.
        downloadsApp(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
        app.onRequestPermissionsResult(Global.REQUEST_WRITE_EX_CARD, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("系统提示: 没有开启下载管理器，是否去设置开启", RunningApp.dialog(app));
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
