/*
 * Asks the guest to pick health or wealth. Each button stores that choice through
 * SessionStore.isHealth, posts GuestAreaLogin.GuestChosen with the same flag, and closes the
 * screen. A subscriber to that event can then continue with the chosen area.
 */
package com.elviro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.views.AutoBgButton;

import de.greenrobot.event.EventBus;

public class InterestActivity extends Activity
{
    private AutoBgButton healthButton, wealthButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_interset);

        healthButton = (AutoBgButton) findViewById(R.id.button_health);
        wealthButton = (AutoBgButton) findViewById(R.id.button_wealth);

        healthButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The choice is saved before the post, so any subscriber that reads the stored
                // value already sees the new one.
                SessionStore.isHealth(InterestActivity.this, true);
                EventBus.getDefault().post(new GuestAreaLogin.GuestChosen(true));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        wealthButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SessionStore.isHealth(InterestActivity.this, false);
                // false here matches the false stored on the line above; the two must stay in
                // step.
                EventBus.getDefault().post(new GuestAreaLogin.GuestChosen(false));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }
}
