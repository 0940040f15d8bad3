package com.elviro.views;

import android.content.Context;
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
        AutoBgButton.darkenWhilePressed(this);
    }
}
