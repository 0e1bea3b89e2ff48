/*
 * A TextView subclass with the code and XML-inflation constructors, adding no behaviour.
 */
package com.soldavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IGTextView extends TextView {
    public IGTextView(Context context) {
        super(context);
    }

    public IGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
