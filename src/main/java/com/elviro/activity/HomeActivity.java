/*
 * Acts as the start screen that routes the user. onCreate copies the saved deep-link user and
 * login user from SessionStore into Shared. A stored sitename means an earlier login: a user with
 * an activation value goes through the wizard check, and anyone else goes to the saved health or
 * wealth guest screen. With no stored login but a deep-link flag, it starts a guest login. The
 * results come back as EventBus events handled on the main thread, and the activity subscribes in
 * onCreate and unsubscribes in onDestroy.
 */
package com.elviro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.api.LoginApi;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.model.MemberUser;
import com.elviro.utils.NetUtils;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

public class HomeActivity extends Activity
{
    /**
     * Assigned only in login(), just before LoginApi.newGuestLogin is called. The dismiss and
     * result handlers use it afterwards.
     */
    private ProgressDialog progressDialog;

    /**
     * Read once from the launching Intent. When true, onCreate tries an automatic guest login, and
     * the flag is passed on to GuestAreaLogin and to the guest screens opened after a login
     * result.
     */
    private boolean fromDeepLink;

    private TextView guestText, memberText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_home);

        fromDeepLink = getIntent().getBooleanExtra("fromDeeplink", false);

        if (getIntent().getBooleanExtra("finishAll", false))
        {
            // The finishAffinity call is handed to AsyncTask's shared executor rather than made
            // inline in onCreate.
            AsyncTask.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    finishAffinity();
                }
            });
        }

        // Registration must come before the routing below, because checkIfGood can start a login
        // whose result event needs this subscriber in place.
        EventBus.getDefault().register(this);

        AutoBgButton guestButton = (AutoBgButton) findViewById(R.id.button_guest_area);
        AutoBgButton memberButton = (AutoBgButton) findViewById(R.id.button_member_area);

        guestText = (SmartTextView) findViewById(R.id.text_guest);
        memberText = (SmartTextView) findViewById(R.id.text_member);

        Shared.deepLinkUser = SessionStore.restoreDeepLinkUser(this);
        Shared.loginUser = SessionStore.restoreFusionUser(this);

        // A non-null sitename marks a stored login. Among those users, a non-null activation sends
        // the user to the member path, and a null activation sends them to the guest screens.
        if (Shared.loginUser.sitename != null)
        {
            if (Shared.loginUser.activation != null)
            {
                setIfForceWizard();
            }
            else
            {
                // The stored health/wealth choice picks the guest screen, for example the choice
                // saved by InterestActivity.
                if (SessionStore.restoreIsHealth(this))
                {
                    Intent i = new Intent(HomeActivity.this, NewGuestHealthActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                else
                {
                    Intent i = new Intent(HomeActivity.this, NewGuestWealthActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        }
        else if (fromDeepLink)
        {
            checkIfGood();
        }

        guestButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shared.loginUser is checked again at click time, so a login finished after
                // onCreate goes straight to the guest area instead of the login form.
                if (Shared.loginUser.sitename == null)
                {
                    Intent i = new Intent(HomeActivity.this, GuestAreaLogin.class);

                    if (fromDeepLink)
                    {
                        // Forwarded so that GuestAreaLogin also knows the launch came from a deep
                        // link.
                        i.putExtra("fromDeeplink", true);
                    }

                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                else
                {
                    if (SessionStore.restoreIsHealth(HomeActivity.this))
                    {
                        Intent i = new Intent(HomeActivity.this, NewGuestHealthActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                    else
                    {
                        Intent i = new Intent(HomeActivity.this, NewGuestWealthActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }
            }
        });

        memberButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(HomeActivity.this, MemberAreaLogin.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Reloads the stored user before reading its ForceWizard value. "YES" leads to
     * checkWhatStepToGo, and any other non-null value goes home. A null value is saved as "NO", so
     * later launches take the plain home path without re-checking. Only the "YES" path finishes
     * this activity.
     */
    public void setIfForceWizard()
    {
        Shared.loginUser = SessionStore.restoreFusionUser(this);

        if (Shared.loginUser.ForceWizard != null)
        {
            if (Shared.loginUser.ForceWizard.equals("YES"))
            {
                checkWhatStepToGo();
            }
            else
            {
                goToHome();
            }
        }
        else
        {
            Shared.loginUser.ForceWizard = "NO";
            SessionStore.saveFusionUser(this, Shared.loginUser);
            goToHome();
        }
    }


    /**
     * Phones go to the wizard unless step eight is already recorded as done, and tablets go
     * straight home. If reading the isTablet resource throws, the device is treated as a phone. In
     * every case this activity finishes afterwards, so Back does not return here.
     */
    public void checkWhatStepToGo()
    {
        try
        {
            if (!this.getResources().getBoolean(R.bool.isTablet))
            {
                goToWizardOrHome();
            }
            else
            {
                goToHome();
            }
        }
        catch(Exception e)
        {
            goToWizardOrHome();
        }

        finish();
    }

    /**
     * The stored step-eight flag means the wizard is complete, so the user skips WizardOneActivity
     * and goes straight to the member area.
     */
    public void goToWizardOrHome()
    {
        if (SessionStore.restoreIsWizardStepEightDone(HomeActivity.this))
        {
            goToHome();
        }
        else
        {
            Intent i = new Intent(HomeActivity.this, WizardOneActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Starts the member area without finishing this activity; callers that need this screen gone
     * call finish themselves.
     */
    public void goToHome()
    {
        Intent i = new Intent(HomeActivity.this, NewMemberAreaActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void onEventAsync(final GuestLoginRequestHome event)
    {
    }

    /**
     * The isShowing check keeps a second dismiss event from acting on a dialog that is already
     * closed.
     */
    public void onEventMainThread(DismissDialog event)
    {
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * A SUCCESS value of "1" is the only success case. The user is saved and routed only when the
     * launch came from a deep link and the deep-link select is non-empty. For example, a select of
     * "wealth" matches "WEALTH" ignoring case, stores isHealth false and opens the wealth screen,
     * while any other non-empty value stores true and opens the health screen. A success without a
     * deep link only dismisses the dialog.
     */
    public void onEventMainThread(GuestLoginResultHome event)
    {
        progressDialog.dismiss();

        if (event.user.SUCCESS.equals("1"))
        {
            if (fromDeepLink)
            {
                if (!Shared.deepLinkUser.select.isEmpty())
                {
                    Shared.loginUser = event.user;

                    SessionStore.saveFusionUser(this, event.user);

                    if (Shared.deepLinkUser.select.equalsIgnoreCase("WEALTH"))
                    {
                        SessionStore.isHealth(this, false);

                        Intent i = new Intent(HomeActivity.this, NewGuestWealthActivity.class);
                        i.putExtra("fromDeeplink",true);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                    else
                    {
                        SessionStore.isHealth(this, true);

                        Intent i = new Intent(HomeActivity.this, NewGuestHealthActivity.class);
                        i.putExtra("fromDeeplink",true);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }
            }
        }
        else
        {
            NetUtils.showAlert(HomeActivity.this, "ALERT", "Not an Acme Group Member");
        }
    }

    /**
     * Only delegates to login().
     */
    public void checkIfGood()
    {
        login();
    }

    /**
     * Needs a non-empty deep-link sitename and a network connection; otherwise it shows an alert
     * and starts no request. The dialog shown here stays up until a DismissDialog or
     * GuestLoginResultHome event closes it.
     */
    public void login()
    {
        if (!Shared.deepLinkUser.sitename.isEmpty())
        {
            if (NetUtils.isNetworkAvailable(this))
            {
                progressDialog = ProgressDialog.show(this, "", "Authenticating....", true);

                LoginApi.newGuestLogin(this, Shared.deepLinkUser.sitename, fromDeepLink, true);
            }
            else
            {
                NetUtils.showAlert(this, "Error", "No Internet Connection");
            }
        }
        else
        {
            NetUtils.showAlert(this, "Error", "Please don't leave blank spaces");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering here balances the register call in onCreate, so no events are delivered to
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Posted by other screens to close the home screen.
     */
    public void onEventMainThread(FinishHomeActivity event)
    {
        finish();
    }

    /**
     * Reads the saved language each time, so both labels follow the latest choice. "Guest" and
     * "Member" serve as both the lookup keys and the fallback text.
     */
    public void onEventMainThread(ChangeLanguageEvent event)
    {

        guestText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "Guest", "Guest"));
        memberText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "Member", "Member"));
    }

    /**
     * This event carries no data; posting it simply asks the home screen to close its progress
     * dialog.
     */
    public static class DismissDialog
    {

    }
    public static class GuestLoginRequestHome
    {
        public String loginRequest;
        public GuestLoginRequestHome(String loginRequest)
        {
            this.loginRequest = loginRequest;
        }
    }

    public static class GuestLoginResultHome
    {
        /**
         * Its SUCCESS field decides which branch onEventMainThread(GuestLoginResultHome) takes.
         */
        public MemberUser user;

        public GuestLoginResultHome(MemberUser result)
        {
            this.user = result;
        }
    }

    public static class FinishHomeActivity
    {

    }
}
