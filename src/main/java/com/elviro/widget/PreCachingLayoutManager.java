package com.elviro.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays out rows beyond the visible area, so they are ready before they scroll in.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {

    /**
     * Pixels laid out beyond the screen; 0 or less keeps the default.
     */
    private int extraLayoutSpace;

    public PreCachingLayoutManager(Context context) {
        super(context);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return super.getExtraLayoutSpace(state);
    }
}
