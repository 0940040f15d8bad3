/*
 * Captures the target height once in the constructor, then on each animation frame sets the view's
 * layout height to a share of it and requests layout. EXPAND measures and shows the view before
 * the first frame; COLLAPSE uses the height the view already has. The final frame puts
 * WRAP_CONTENT back for both types.
 */
package com.elviro.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from nothing to its wrapped height (EXPAND) or shrinks it to nothing and hides it
 * (COLLAPSE).
 */
public class ViewAnimationUtil extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View view;
    private final int type;
    private final int targetHeight;

    public ViewAnimationUtil(View view, int type) {
        this.view = view;
        this.type = type;
        if (type == EXPAND) {
            // Measuring at the parent's exact width lets wrapped text find its real line count;
            // when the parent is not a view or has no width yet, the width is left unspecified.
            int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
            int widthSpec = parentWidth > 0
                    ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Made visible up front; the first frame sets the height near 0, so the view grows
            // from nothing rather than flashing at full size.
            view.setVisibility(View.VISIBLE);
        }
        targetHeight = type == EXPAND ? view.getMeasuredHeight() : view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (interpolatedTime >= 1) {
            // The wrapped height comes back, so the next expand measures the view again.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (type == COLLAPSE) {
                view.setVisibility(View.GONE);
            }
        } else if (type == EXPAND) {
            // With targetHeight 400 at interpolatedTime 0.25, EXPAND sets 100 and COLLAPSE sets
            // 400 - 100 = 300.
            params.height = (int) (targetHeight * interpolatedTime);
        } else {
            params.height = targetHeight - (int) (targetHeight * interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Reports that the animation changes the view's bounds, not only how it is drawn.
        return true;
    }
}
