/*
 * Drives saving a single image from a URL for one activity. showDownloadCheckDialog asks for
 * confirmation and, on yes, starts DownloadImageService with a one-item URL list.
 * showDownloadProgressDialog creates a single DownloadImgDialogFragment the first time it runs and
 * updates that same dialog on later calls. onDownloadComplete closes the dialog if one is open and
 * shows a success toast. Cancelling the progress dialog drops the stored reference and posts
 * DownloadImgCancelEvent over EventBus.
 */
package org.cocos2dx.javascript.helper;

import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.cocos2dx.javascript.event.DownloadImgCancelEvent;
import org.cocos2dx.javascript.fragment.DownloadImgDialogFragment;
import org.cocos2dx.javascript.fragment.TitleDialogFragment;
import org.cocos2dx.javascript.service.DownloadImageService;
import org.tordaria.lib.activity.BaseActivity;
import org.tordaria.lib.util.ToastUtil;

/**
 * 从url下载图片工具类
 */
public class SaveImgFromUrlHelper
{
    private BaseActivity mActivity;
    private String mUrl;
    public SaveImgFromUrlHelper(BaseActivity activity)
    {
        mActivity = activity;
    }

    public void showDownloadCheckDialog(String url)
    {
        // Kept in a field because the confirm callback reads it later; a second call made before
        // confirming replaces the URL.
        mUrl = url;
        final TitleDialogFragment dialog = new TitleDialogFragment();
        Bundle bundle = TitleDialogFragment.getInitArg("系统提示", "是否保存图片到本地");
        dialog.setArguments(bundle);
        dialog.show(mActivity.getFragmentManager(), dialog.getClass().getName());
        dialog.setOnDialogCallback(new TitleDialogFragment.OnDialogCallback()
        {
            @Override
            public void onSureBtnClick()
            {
                ArrayList<String> urlList = new ArrayList<>();
                urlList.add(mUrl);

                Intent intent = DownloadImageService.getIntentData(mActivity, urlList);
                mActivity.startService(intent);
            }

            @Override
            public void onCancelBtnClick()
            {
            }
        });
    }

    DownloadImgDialogFragment mImgDialog;

    public void showDownloadProgressDialog(int index, int total)
    {
        if(mImgDialog == null)
        {
            mImgDialog = new DownloadImgDialogFragment();
            mImgDialog.setOnCancelCallback(new DownloadImgDialogFragment.OnCancelCallBack()
            {
                @Override
                public void onCancelBtnClick()
                {
                    // Clearing the field makes the next progress call create a new dialog instead
                    // of updating the one that was just dismissed.
                    mImgDialog=null;
                    EventBus.getDefault().post(new DownloadImgCancelEvent());
                }
            });
            mImgDialog.show(mActivity.getFragmentManager(), mImgDialog.getClass().getName());
        }

        // Runs on every call, so repeated calls move the bar of the one open dialog; the index is
        // set before the total, and each setter redraws.
        mImgDialog.setCurrentIndex(index);
        mImgDialog.setTotalNum(total);
    }

    public void onDownloadComplete()
    {
        if(mImgDialog != null)
        {
            mImgDialog.dismiss();
            mImgDialog = null;
        }
        ToastUtil.toastShort(mActivity, "下载成功");
    }
}
