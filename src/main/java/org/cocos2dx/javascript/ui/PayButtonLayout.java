/*
 * A centered row holding a small spinner, hidden at first, and a white label; callers swap the
 * label, show the spinner while a payment runs and toggle the whole layout's enabled state.
 */
package org.cocos2dx.javascript.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvitor.dphone.R;

/**
 * The pay button: a label, with a spinner beside it while paying. The layout itself takes the
 * click.
 */
public class PayButtonLayout extends LinearLayout {
    private TextView mText;
    private ProgressBar mProgress;

    public PayButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Added before the label, so when shown the spinner sits to its left; while GONE it takes
        // no room and the label stays centered.
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(View.GONE);
        addView(mProgress);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setText(R.string.pay);
        addView(mText);
    }

    public void setBg(int color) {
        setBackgroundColor(color);
    }

    public void startProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void endProgress() {
        mProgress.setVisibility(View.GONE);
    }

    public void setBtnText(String text) {
        mText.setText(text);
    }

    public void disableButton() {
        // Only the layout is disabled, not its children; a disabled view does not fire its click
        // listener.
        setEnabled(false);
    }

    public void enableButton() {
        setEnabled(true);
    }
}
