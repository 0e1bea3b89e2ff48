/*
 * A Button subclass with the code and XML-inflation constructors, adding no behaviour.
 */
package com.soldavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class IGButton extends Button {
    public IGButton(Context context) {
        super(context);
    }

    public IGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
