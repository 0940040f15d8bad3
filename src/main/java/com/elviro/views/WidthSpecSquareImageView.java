package com.elviro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Takes the width it is given as its height too, so it is always square.
 */
public class WidthSpecSquareImageView extends ImageView {

    public WidthSpecSquareImageView(Context context) {
        super(context);
    }

    public WidthSpecSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
