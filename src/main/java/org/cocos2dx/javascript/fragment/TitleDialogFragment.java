/*
 * Shows a title and a text taken from the fragment arguments and reports which of its two buttons
 * was pressed through an optional callback. getInitArg builds the arguments bundle, which must be
 * set before the view is created, since onCreateView reads it without a null check.
 * setOnDialogCallback can be called any time before a click.
 */
package org.cocos2dx.javascript.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvitor.dphone.R;

import org.tordaria.lib.fragment.BaseDialogFragment;

/**
 * A dialog with a title, a text, and sure / cancel buttons; either button closes it.
 */
public class TitleDialogFragment extends BaseDialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";

    OnDialogCallback mCallback;

    public static Bundle getInitArg(String title, String text) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_TEXT, text);
        return bundle;
    }

    public void setOnDialogCallback(OnDialogCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dialog_title, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.tv_text)).setText(getArguments().getString(ARG_TEXT));
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, and with no callback set a click
                // only closes it.
                dismiss();
                if (mCallback != null)
                    mCallback.onSureBtnClick();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null)
                    mCallback.onCancelBtnClick();
            }
        });
        return view;
    }

    /**
     * Set with setOnDialogCallback; one of the two methods runs per click.
     */
    public interface OnDialogCallback {
        void onSureBtnClick();

        void onCancelBtnClick();
    }
}
