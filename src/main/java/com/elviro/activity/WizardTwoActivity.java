/*
 * Shows the first wizard step, an auto-ship screen. Next stores the step as done in SessionStore
 * and opens WizardThreeActivity with "stepDone". Back finishes the activity, and the auto-ship
 * layout opens a browser page. A "stepDone" launch reports label "1" through AppInstallAPI on an
 * EventBus background thread. A "justGo" launch with the stored flag forwards straight to
 * WizardThreeActivity.
 */
package com.elviro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.api.AppInstallAPI;

import de.greenrobot.event.EventBus;

public class WizardTwoActivity extends BaseActivity {
    private RelativeLayout backLayout, nextLayout, autoShipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_wizard_level_one);

        // Registration happens before the StepDone post so that this instance receives it.
        EventBus.getDefault().register(this);

        if (getIntent().getBooleanExtra("stepDone", false)) {
            EventBus.getDefault().post(new StepDone());
        }

        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        nextLayout = (RelativeLayout) findViewById(R.id.layout_next);
        autoShipLayout = (RelativeLayout) findViewById(R.id.layout_auto_ship);

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the flag that restoreIsWizardStepTwoDone reads on a later "justGo" launch.
                SessionStore.isWizardStepTwoDone(WizardTwoActivity.this, true);
                Intent intent = new Intent(WizardTwoActivity.this, WizardThreeActivity.class);
                intent.putExtra("stepDone", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        autoShipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.shop.example/"));
                startActivity(browserIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        // The next activity receives "justGo" rather than "stepDone", so forwarding does not
        // report its step again.
        if (getIntent().getBooleanExtra("justGo", false) && SessionStore.restoreIsWizardStepTwoDone(this)) {
            Intent intent = new Intent(WizardTwoActivity.this, WizardThreeActivity.class);
            intent.putExtra("justGo", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus runs this off the UI thread, keeping the AppInstallAPI call away from it.
     */
    public void onEventAsync(StepDone event) {
        AppInstallAPI.postFinishSteps(this, "1");
    }

    public class StepDone {
    }
}
