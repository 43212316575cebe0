/*
 * Progress dialog for a batch image download. Callers push values through setCurrentIndex and
 * setTotalNum; each setter stores its value and calls updateUI, which draws only once onCreateView
 * has bound the views. onStart redraws, so values set before the view existed still appear when
 * the dialog opens. The cancel button dismisses the dialog first and then notifies the registered
 * callback.
 */
package org.cocos2dx.javascript.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvitor.dphone.R;

import org.tordaria.lib.fragment.BaseDialogFragment;

/**
 * 下载图片进度显示对话框
 */
public class DownloadImgDialogFragment extends BaseDialogFragment
{
    /**
     * -1 means not yet set; any total of zero or below draws a full bar instead of dividing.
     */
    int mTotalNum = -1;
    int mCurrentIdx = -1;
    TextView tv_process;
    ProgressBar progress_bar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dialog_download_img, null);
        findView(view);
        return view;
    }

    OnCancelCallBack cancelCallBack;
    public void setOnCancelCallback(OnCancelCallBack cancelCallback)
    {
        this.cancelCallBack = cancelCallback;
    }

    void findView(View rootView)
    {
        tv_process = (TextView) rootView.findViewById(R.id.tv_process);
        progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        rootView.findViewById(R.id.rcb_cancel_download).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCancelClick();
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Back-button and outside-touch dismissal are turned off while the dialog is showing.
        setCancelable(false);
        updateUI();
    }

    void updateUI()
    {
        if(progress_bar != null && tv_process != null)
        {
            if(mTotalNum <= 0) {
                progress_bar.setProgress(100);
            }
            else {
                // Example: index 3 of 12 gives 3 / 12 * 100 = 25 percent; the float casts keep
                // integer division from truncating the ratio to 0.
                progress_bar.setProgress((int) ((float) mCurrentIdx / (float) mTotalNum * 100));
            }
            tv_process.setText(String.format("%d/%d", mCurrentIdx, mTotalNum));
        }
    }

    void onCancelClick()
    {
        dismiss();
        if(cancelCallBack != null)
        {
            cancelCallBack.onCancelBtnClick();
        }
    }

    public void setCurrentIndex(int index)
    {
        mCurrentIdx = index;
        updateUI();
    }

    public void setTotalNum(int totalNum)
    {
        mTotalNum = totalNum;
        updateUI();
    }

    /**
     * Implemented by the owner to react after the dialog has already been dismissed by the cancel
     * button.
     */
    public interface OnCancelCallBack
    {
        void onCancelBtnClick();
    }
}
