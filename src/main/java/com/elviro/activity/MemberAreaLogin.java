/*
 * Runs the member login screen and the guest login that starts from a deep link, then routes the
 * user on to the wizard, the member area or a guest area. login() checks the input, shows a
 * progress dialog and calls LoginApi. When a UseWebView or UseWebViewGuest event is posted on the
 * bus, the WebView loads an access page and registers a JavaScript bridge named HtmlViewer. When
 * the page finishes loading, its HTML is passed to that bridge, which parses a JSON user and posts
 * a result event. The result handlers store the user in SessionStore and the static Shared fields,
 * then start the next activity. The progressDialog field and fromDeepLink are shared across all of
 * these steps.
 */
package com.elviro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.api.LoginApi;
import com.elviro.model.MemberUser;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.NetUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;

public class MemberAreaLogin extends Activity {

    /**
     * Single entry point for the allow button, the keyboard Done action and the automatic
     * deep-link start in onCreate; it just hands off to login().
     */
    public void checkIfGood() {
        login();
    }

    /**
     * Bus event carrying a request string; its only subscriber here, onEventAsync, does nothing
     * with it.
     */
    public static class GuestLoginRequestHome {
        public String loginRequest;

        public GuestLoginRequestHome(String loginRequest) {
            this.loginRequest = loginRequest;
        }
    }

    /**
     * Posted by MyJavaScriptInterfaceGuest with the first user parsed from the guest access page,
     * and handled by the matching onEventMainThread overload.
     */
    public static class GuestLoginResultHome {
        public MemberUser user;

        public GuestLoginResultHome(MemberUser user) {
            this.user = user;
        }
    }

    /**
     * Empty marker event; receiving it closes the progress dialog if one is showing.
     */
    public static class DismissDialog {
    }

    /**
     * Carries the rep id and password that the UseWebView handler posts as a form to the member
     * access page.
     */
    public static class UseWebView {
        public String repId;
        public String pw;

        public UseWebView(String repId, String pw) {
            this.repId = repId;
            this.pw = pw;
        }
    }

    private RelativeLayout guestLayout;
    private RelativeLayout allowLayout;
    private EditText textDistributorId;
    private EditText password;
    private WebView wb;
    /**
     * Replaced by each login() call that passes validation, so it holds only the latest dialog;
     * the page error callback, the bridges and the result handlers dismiss it.
     */
    private ProgressDialog progressDialog;



    /**
     * Empty marker event; its handler calls isShowing without a null check, so it must arrive only
     * after login() has created the dialog.
     */
    public static class DismissDialogMemberLogin {
    }

    /**
     * Posted by MyJavaScriptInterface with the first user parsed from the member access page.
     */
    public static class MemberLoginResult {
        public MemberUser user;

        public MemberLoginResult(MemberUser user) {
            this.user = user;
        }
    }


    /**
     * Read once from the "fromDeeplink" extra; it makes login() take the guest path and is
     * forwarded to GuestAreaLogin.
     */
    private boolean fromDeepLink = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window draws no background of its own, so the layout supplies it.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_member_area_login);

        // Runs before any login request is made from this screen.
        updateAndroidSecurityProvider();

        this.fromDeepLink = getIntent().getBooleanExtra("fromDeeplink", false);

        // When "finishAll" is set, finishAffinity is run through AsyncTask's executor; it closes
        // this activity and the ones below it in the task that share its affinity.
        final boolean isFinishAll = getIntent().getBooleanExtra("finishAll", false);
        if (isFinishAll) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    finishAffinity();
                }
            });
        }

        // With greenrobot EventBus the subscriber methods are found by name: onEventMainThread
        // runs on the main thread and onEventAsync on a background thread. Registration is undone
        // in onDestroy.
        EventBus.getDefault().register(this);

        // Both restored users are dereferenced right after this (for example .sitename), so these
        // SessionStore calls must return objects.
        Shared.deepLinkUser = SessionStore.restoreDeepLinkUser(this);
        Shared.loginUser = SessionStore.restoreFusionUser(this);

        guestLayout = (RelativeLayout) findViewById(R.id.layout_guest);
        allowLayout = (RelativeLayout) findViewById(R.id.layout_allow);
        textDistributorId = (EditText) findViewById(R.id.text_distributor_id);
        password = (EditText) findViewById(R.id.text_password);

        password.setOnEditorActionListener(doneListener);

        // A saved sitename means an earlier login: with activation set it is treated as a member
        // and goes through the ForceWizard check, otherwise the saved health flag picks the guest
        // area. With no saved user, only a deep link starts a login on its own.
        if (Shared.loginUser.sitename != null) {
            if (Shared.loginUser.activation != null){
                setIfForceWizard();
            } else {
                if (SessionStore.restoreIsHealth(this)) {
                    startActivity(new Intent(this, NewGuestHealthActivity.class));
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    startActivity(new Intent(this, NewGuestWealthActivity.class));
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }

        } else {
            if (fromDeepLink) {
                checkIfGood();
            }
        }

        allowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIfGood();
            }
        });

        // With no saved site this opens the guest login and passes on the deep-link flag; with one
        // it skips the login and opens the stored guest area.
        guestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Shared.loginUser.sitename == null) {
                    Intent in = new Intent(MemberAreaLogin.this, GuestAreaLogin.class);
                    if (fromDeepLink) {
                        in.putExtra("fromDeeplink", true);
                    }
                    startActivity(in);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {

                    if (SessionStore.restoreIsHealth(MemberAreaLogin.this)) {
                        Intent in1 = new Intent(MemberAreaLogin.this, NewGuestHealthActivity.class);
                        startActivity(in1);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        Intent in1 = new Intent(MemberAreaLogin.this, NewGuestWealthActivity.class);
                        startActivity(in1);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }
            }
        });

        // for web view
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                NetUtils.showAlert(MemberAreaLogin.this, "ALERT", "Error logging in, please try again!");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // hand the loaded page's HTML to the JavaScript interface
                wb.loadUrl("javascript:HtmlViewer.showHTML"
                        + "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        };
        wb = (WebView) findViewById(R.id.webview);
        // JavaScript must be on, or the injected javascript: URL in onPageFinished would not run.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.setWebViewClient(webViewClient);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    TextView.OnEditorActionListener doneListener = new TextView.OnEditorActionListener() {
        // Done on the password field hides the keyboard and tries to log in; returning true
        // consumes the action, and other actions return false so they get default handling.
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                checkIfGood();
                return true;
            }
            return false;
        }
    };

    /**
     * The deep-link path needs only a non-empty Shared.deepLinkUser.sitename and calls
     * newGuestLogin. The member path needs both fields non-empty: an id of "123" with an empty
     * password shows the blank-space alert and sends nothing. The dialog is shown before the call
     * so the later handlers have something to dismiss.
     */
    public void login() {
        if (fromDeepLink) {
            if (!Shared.deepLinkUser.sitename.isEmpty()) {
                if (NetUtils.isNetworkAvailable(this)) {
                    progressDialog = ProgressDialog.show(this, "", "Authenticating....", true);
                    LoginApi.newGuestLogin(this, Shared.deepLinkUser.sitename, this.fromDeepLink, true);
                } else {
                    NetUtils.showAlert(this, "Error", "No Internet Connection");
                }
            } else {
                NetUtils.showAlert(this, "Error", "Please don't leave blank spaces");
            }
        } else {
            if (!textDistributorId.getText().toString().isEmpty() &&
                    !password.getText().toString().isEmpty()) {
                if (NetUtils.isNetworkAvailable(this)) {
                    progressDialog = ProgressDialog.show(this, "", "Authenticating....", true);
                    LoginApi.newMemberLogin(this, textDistributorId.getText().toString(), password.getText().toString());
                } else {
                    NetUtils.showAlert(this, "Error", "No Internet Connection!");
                }
            } else {
                NetUtils.showAlert(this, "Error", "Please don't leave blank spaces!");
            }
        }
    }

    /**
     * On SUCCESS "1" the session is cleared first, so the saves that follow are not wiped.
     * FinishHomeActivity is posted so an open HomeActivity can close before routing. Any other
     * SUCCESS value only shows the alert.
     */
    public void onEventMainThread(MemberAreaLogin.MemberLoginResult result) {
        progressDialog.dismiss();
        if (result.user.SUCCESS.equals("1")) {

            SessionStore.clearSession(this);
            SessionStore.isHealth(this, false);

            SessionStore.saveFusionUser(this, result.user);
            SessionStore.isSaveRepId(this, result.user.repId);
            Shared.loginUser = result.user;
            EventBus.getDefault().post(new HomeActivity.FinishHomeActivity());

            setIfForceWizard();
        } else {
            NetUtils.showAlert(this, "ALERT", "Error logging in, please try again!");
        }
    }

    public void onEventAsync(GuestLoginRequestHome request) {
    }


    /**
     * JavaScript bridge for the member access page; an instance is registered as HtmlViewer by the
     * UseWebView handler.
     */
    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // Takes the text from the first '[' to the last ']' inclusive, so
                // "<body>[{...}]</body>" yields "[{...}]". With no '[' the substring call throws
                // and falls into the generic alert.
                String jsonText = html.substring(html.indexOf("["), html.lastIndexOf("]") + 1);
                JSONArray jsonArray = new JSONArray(jsonText);
                Gson gson = new Gson();
                Type collectionType = new TypeToken<ArrayList<MemberUser>>() {
                }.getType();
                // The JSONArray round trip checks the text is a JSON array before Gson maps it to
                // MemberUser objects. An empty array makes get(0) throw, which is also caught
                // below.
                List<MemberUser> users = gson.fromJson(jsonArray.toString(), collectionType);
                // A non-empty ERROR shows the server's own message, and no result event is posted.
                if (users.get(0).ERROR != null && !users.get(0).ERROR.isEmpty()) {
                    NetUtils.showAlert(MemberAreaLogin.this, "Error", users.get(0).ERROR);
                    return;
                }
                EventBus.getDefault().post(new MemberLoginResult(users.get(0)));
            } catch (Exception e) {
                NetUtils.showAlert(MemberAreaLogin.this, "ALERT", "Error logging in, please try again!");
            }
        }
    }

    /**
     * Phones go through the wizard check and tablets go straight home. If the isTablet lookup
     * throws, the phone path is used. This screen finishes either way.
     */
    public void checkWhatStepToGo() {
        try {

            if (!getResources().getBoolean(R.bool.isTablet)) {
                goToWizardOrHome();
            } else {
                goToHome();
            }

        } catch (Exception e) {
            goToWizardOrHome();
        }
        finish();
    }

    /**
     * The two getInstance calls only probe for TLS 1.2 and 1.1; their results are discarded and a
     * missing protocol is just printed. ProviderInstaller updates the security provider through
     * Google Play services, and a Play services error is printed without stopping the activity.
     */
    private void updateAndroidSecurityProvider() {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            SSLContext.getInstance("TLSv1.1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }


    /**
     * Goes home once the eighth wizard step is stored as done, and otherwise starts the wizard
     * from step one. It does not finish this screen itself; checkWhatStepToGo does.
     */
    public void goToWizardOrHome() {

        if (SessionStore.restoreIsWizardStepEightDone(this)) {
            goToHome();
        } else {
            Intent in = new Intent(this, WizardOneActivity.class);
            startActivity(in);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Finishes this screen so Back from the member area does not return to login.
     */
    public void goToHome() {
        startActivity(new Intent(this, NewMemberAreaActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }


    /**
     * Reads the user back from SessionStore rather than relying on Shared, so the decision uses
     * the persisted copy. Only an exact "YES" leads to the wizard check, and any other value goes
     * home. A null ForceWizard is saved as "NO" so later reads find a value.
     */
    public void setIfForceWizard() {

        Shared.loginUser = SessionStore.restoreFusionUser(this);

        if (Shared.loginUser.ForceWizard != null) {
            if (Shared.loginUser.ForceWizard.equals("YES")) {
                checkWhatStepToGo();
            } else {
                goToHome();
            }
        } else {
            Shared.loginUser.ForceWizard = "NO";
            SessionStore.saveFusionUser(this, Shared.loginUser);
            goToHome();
        }
    }

    /**
     * Event asking for the guest access page; the handler below reads siteName from it.
     */
    public static class UseWebViewGuest {
        public String siteName;
        public boolean fromHome;
        public boolean fromDeeplink;

        public UseWebViewGuest(String siteName, boolean fromDeeplink, boolean fromHome) {
            this.siteName = siteName;
            this.fromDeeplink = fromDeeplink;
            this.fromHome = fromHome;
        }
    }

    /**
     * Builds a GET URL from the event's site name, the device id and OS marker, then the deep-link
     * user's sitename, connection id and interest. Uri.encode escapes each value it wraps. The
     * guest bridge is registered as HtmlViewer so the injected call reaches
     * MyJavaScriptInterfaceGuest.
     */
    public void onEventMainThread(MemberAreaLogin.UseWebViewGuest result) {

        String myURL = "https://www.portal-one.example/members/tf_guest_access.php?"
                + "sitename=" + Uri.encode(result.siteName) + "&"
                + "token=YOUR_API_TOKEN"
                + "&deviceid=" + DeviceUtils.getDeviceID(this)
                + "&deviceOS=And&"
                + "sitename=" + Uri.encode(Shared.deepLinkUser.sitename)
                + "&CONNid=" + Uri.encode(Shared.deepLinkUser.connID)
                + "&CONN_INTEREST=" + Uri.encode(Shared.deepLinkUser.select);

        wb.loadUrl(myURL);
        wb.addJavascriptInterface(new MyJavaScriptInterfaceGuest(this), "HtmlViewer");
    }

    /**
     * Uri.encode keeps the fields apart: a password "a&b" is sent as "a%26b" and cannot start a
     * new field. The member bridge is registered as HtmlViewer for the page this loads.
     */
    public void onEventMainThread(MemberAreaLogin.UseWebView result) {

        String myURL = "https://www.portal-one.example/members/tf_member_access.php";
        // Posted as a form, so the password stays out of the URL and the logs that keep it.
        String form = "token=YOUR_API_TOKEN"
                + "&REPid=" + Uri.encode(result.repId) + "&PW=" + Uri.encode(result.pw)
                + "&deviceid=" + DeviceUtils.getDeviceID(this) + "&deviceOS=And";

        wb.postUrl(myURL, form.getBytes(StandardCharsets.UTF_8));
        wb.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
    }

    /**
     * Only safe once login() has created a dialog.
     */
    public void onEventMainThread(MemberAreaLogin.DismissDialogMemberLogin result) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }


    /**
     * Same parsing as MyJavaScriptInterface, but a parsed user is posted as GuestLoginResultHome.
     */
    class MyJavaScriptInterfaceGuest {

        private Context ctx;

        MyJavaScriptInterfaceGuest(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                String jsonText = html.substring(html.indexOf("["), html.lastIndexOf("]") + 1);
                JSONArray jsonArray = new JSONArray(jsonText);
                Gson gson = new Gson();
                Type collectionType = new TypeToken<ArrayList<MemberUser>>() {
                }.getType();
                List<MemberUser> users = gson.fromJson(jsonArray.toString(), collectionType);

                if (users.get(0).ERROR != null && !users.get(0).ERROR.isEmpty()) {
                    NetUtils.showAlert(MemberAreaLogin.this, "Error", users.get(0).ERROR);
                    return;
                }
                EventBus.getDefault().post(new GuestLoginResultHome(users.get(0)));
            } catch (Exception e) {
                NetUtils.showAlert(MemberAreaLogin.this, "ALERT", "Error logging in, please try again!");
            }
        }
    }

    /**
     * On SUCCESS "1" it acts only for a deep link with a non-empty select. "WEALTH" in any letter
     * case (for example "wealth") opens the wealth area and stores the health flag false; any
     * other value opens the health area with the flag true. A success without a deep link does
     * nothing more. A failure shows an alert.
     */
    public void onEventMainThread(GuestLoginResultHome result) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result.user.SUCCESS.equals("1")) {

            if (fromDeepLink) {
                if (!Shared.deepLinkUser.select.isEmpty()) {

                    Shared.loginUser = result.user;
                    SessionStore.saveFusionUser(this, result.user);

                    if (Shared.deepLinkUser.select.equalsIgnoreCase("WEALTH")) {
                        SessionStore.isHealth(this, false);

                        Intent in = new Intent(this, NewGuestWealthActivity.class);
                        in.putExtra("fromDeeplink", true);
                        startActivity(in);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        SessionStore.isHealth(this, true);

                        Intent in = new Intent(this, NewGuestHealthActivity.class);
                        in.putExtra("fromDeeplink", true);
                        startActivity(in);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }

                }
            }

        } else {
            NetUtils.showAlert(this, "ALERT", "Not a Sample Group Member");
        }

    }

    /**
     * Null-checked, so it is harmless when no login has started.
     */
    public void onEventMainThread(MemberAreaLogin.DismissDialog result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
