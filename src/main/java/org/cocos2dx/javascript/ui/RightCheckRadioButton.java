package org.cocos2dx.javascript.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A pay-type choice on the pay screen.
 */
public class RightCheckRadioButton extends RadioButton {
    public RightCheckRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
