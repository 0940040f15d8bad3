/*
 * Base for screens that record their lifecycle in the shared Shared.status field, writing start on
 * resume, stop on stop and destroy on destroy. Back closes the screen with a slide-right
 * animation, and two helpers show or hide the soft keyboard, logging any failure instead of
 * throwing.
 */
package com.elviro.activity;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.elviro.R;
import com.elviro.Shared;
import com.elviro.utils.LogUtil;

public class BaseActivity extends Activity {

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

    protected void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard even when no field asked for it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            LogUtil.e("Error in hiding keyboard", e);
        }
    }

    protected void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // This needs a focused view. With none, getCurrentFocus returns null, the resulting
            // exception is caught and logged, and the keyboard stays as it was.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            LogUtil.e("Error in hiding keyboard", e);
        }
    }
}
