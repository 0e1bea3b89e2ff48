/*
 * An EditText subclass with the code and XML-inflation constructors, adding no behaviour.
 */
package com.soldavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class IGEditText extends EditText {
    public IGEditText(Context context) {
        super(context);
    }

    public IGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
