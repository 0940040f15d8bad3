package com.elviro.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Darkens whatever background is set while the button is pressed.
 */
public class AutoBgButton extends Button {

    public static final int PRESSED_FILTER = 0xFFAAAAAA;

    public AutoBgButton(Context context) {
        super(context);
    }

    public AutoBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        darkenWhilePressed(this);
    }

    /**
     * Darkens the view's background while it is pressed; shared with AutoBgRelativeLayout.
     */
    static void darkenWhilePressed(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            // mutate() keeps the filter off other views sharing the same resource.
            if (view.isPressed()) {
                background.mutate().setColorFilter(PRESSED_FILTER, PorterDuff.Mode.MULTIPLY);
            } else {
                background.clearColorFilter();
            }
            view.invalidate();
        }
    }
}
