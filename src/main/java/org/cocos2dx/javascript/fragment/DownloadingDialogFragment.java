/*
 * Dialog that shows an update download percentage. setNum stores the value in Num and writes it,
 * followed by a % sign, whenever the text view has been found by onCreateView.
 */
package org.cocos2dx.javascript.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvitor.dphone.R;

import org.androidannotations.annotations.EFragment;
import org.tordaria.lib.fragment.BaseDialogFragment;

/**
 * AndroidAnnotations generates DownloadingDialogFragment_ from this class; UpdateHelper builds
 * instances through that generated builder.
 */
@EFragment(R.layout.fragment_dialog_downloading)
public class DownloadingDialogFragment extends BaseDialogFragment
{
	LinearLayout rootView;
	TextView tv_downloading;
	long Num;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = (LinearLayout) inflater.inflate(R.layout.fragment_dialog_downloading, null);
		tv_downloading = (TextView) rootView.findViewById(R.id.tv_downloading);

		return rootView;
	}

	public void setText()
	{
		if(tv_downloading != null)
			tv_downloading.setText("下载：" + Num  +"%");
	}

	public void setNum(long num)
	{
		Num = num;
		setText();
	}


}
