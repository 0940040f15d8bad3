package com.elviro.activity;

import android.os.Bundle;

import com.elviro.utils.LinksUtil;

/**
 * The guest's sample request page, shown in the JoinTheTeamLayout WebView.
 */
public class GuestOrderActivity extends JoinTheTeamLayout {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", LinksUtil.getOrderWebLink(this));
        super.onCreate(savedInstanceState);
    }
}
