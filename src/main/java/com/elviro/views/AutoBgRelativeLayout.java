package com.elviro.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Darkens whatever background is set while the layout is pressed, like AutoBgButton.
 */
public class AutoBgRelativeLayout extends RelativeLayout {

    public AutoBgRelativeLayout(Context context) {
        super(context);
    }

    public AutoBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable background = getBackground();
        if (background != null) {
            if (isPressed()) {
                background.mutate().setColorFilter(AutoBgButton.PRESSED_FILTER, PorterDuff.Mode.MULTIPLY);
            } else {
                background.clearColorFilter();
            }
            invalidate();
        }
    }
}
