/*
 * Gives guest screens the same Shared.status lifecycle tracking and slide-right back animation as
 * BaseActivity, without the keyboard helpers; a change to that shared behaviour must be made in
 * both classes.
 */
package com.elviro.activity;

import android.app.Activity;

import com.elviro.R;
import com.elviro.Shared;

public class BaseGuestActivity extends Activity{

    @Override
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Shared.status = "destroy";
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Shared.status = "start";
        super.onResume();
    }

    @Override
    protected void onStop() {
        Shared.status = "stop";
        super.onStop();
    }


}
