/*
 * A TextView that adds nothing of its own; both constructors pass straight to TextView.
 */
package com.elviro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SmartTextView extends TextView {

    public SmartTextView(Context context) {
        super(context);
    }

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
