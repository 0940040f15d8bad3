/*
 * Signs a guest in with a referral code or site name, then sends them on to the next screen.
 * login() shows a progress dialog and passes the code to LoginApi. When a UseWebView event
 * arrives, the guest-access page loads in the WebView, and once it finishes, injected script hands
 * the page's HTML to MyJavaScriptInterface.showHTML. That method pulls a JSON array out of the
 * HTML and posts a GuestLoginResult or DismissDialog event, which EventBus delivers on the main
 * thread. The result and GuestChosen handlers share the user field and Shared.deepLinkUser to pick
 * the health, wealth or interest screen.
 */
package com.elviro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;

public class GuestAreaLogin extends Activity {

    /**
     * Holds the user from the last successful login; onEventMainThread(GuestChosen) saves and
     * forwards this value, so it must be set before that event arrives.
     */
    private MemberUser user = new MemberUser();
    private EditText referralTextCode;
    private RelativeLayout allowLayout;
    /**
     * True when the activity starts with the fromDeeplink extra, and reset to false if no
     * deep-link site name is available; it is passed to LoginApi and decides the post-login
     * screen.
     */
    private boolean fromDeepLink = false;
    private WebView wb;
    /**
     * Created by login() and dismissed by the error, HTML and event handlers; it stays null until
     * the first login attempt.
     */
    private ProgressDialog progressDialog;
    private boolean fromHome = false;

    /**
     * Treats the keyboard Done action as a submit by hiding the keyboard and running the login;
     * returning false for other actions leaves them to the default handling.
     */
    TextView.OnEditorActionListener doneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(referralTextCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                checkIfGood();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_guest_area_login);

        // Runs before any login request, so the security provider is updated before the first
        // network call.
        updateAndroidSecurityProvider();

        fromDeepLink = getIntent().getBooleanExtra("fromDeeplink", false);


        // Registered before the deep-link auto-login below, so result events from that request can
        // reach this activity.
        EventBus.getDefault().register(this);

        allowLayout = (RelativeLayout) findViewById(R.id.layout_allow);
        referralTextCode = (EditText) findViewById(R.id.text_referral_code);
        referralTextCode.setOnEditorActionListener(doneListener);

        // With deep-link data, the site name is filled in and login starts at once; an empty name
        // or any exception while reading Shared.deepLinkUser (for example a null field) falls back
        // to the manual flow.
        if (fromDeepLink) {

            try {
                if (!Shared.deepLinkUser.sitename.isEmpty()) {
                    referralTextCode.setText(Shared.deepLinkUser.sitename);
                    checkIfGood();
                } else {
                    fromDeepLink = false;
                }
            } catch (Exception e) {
                fromDeepLink = false;

            }
        }

        allowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIfGood();
            }
        });

        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                NetUtils.showAlert(GuestAreaLogin.this, "ALERT", "Error logging in, please try " +
                        "again!");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hand the loaded page's HTML to the HtmlViewer interface for parsing
                wb.loadUrl("javascript:HtmlViewer.showHTML" +
                        "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        };

        wb = (WebView) findViewById(R.id.webview);
        // JavaScript must be enabled for the script injected in onPageFinished to call HtmlViewer.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.setWebViewClient(webViewClient);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Bridge object exposed to page script under the name HtmlViewer; WebView calls its methods on
     * a background thread, which is why results travel through EventBus to the main-thread
     * handlers.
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
                // Takes the text from the first '[' to the last ']' inclusive; for example
                // '<body>[{"SUCCESS":"1"}]</body>' gives '[{"SUCCESS":"1"}]'. With no bracket,
                // indexOf returns -1 and substring throws, and the catch below turns that into the
                // retry alert.
                String jsonText = html.substring(html.indexOf("["), html.lastIndexOf("]") + 1);
                JSONArray j = new JSONArray(jsonText);

                Gson gson = new Gson();

                Type userMemberType = new TypeToken<ArrayList<MemberUser>>() {
                }.getType();

                List<MemberUser> users = gson.fromJson(j.toString(), userMemberType);

                // Only the first array element is read, and an empty array throws into the catch.
                // A non-empty ERROR means the code was rejected: the dialog is closed on the main
                // thread and the message is shown. Otherwise the first user is posted as the
                // result.
                if (users.get(0).ERROR != null && !users.get(0).ERROR.isEmpty()) {
                    EventBus.getDefault().post(new DismissDialog());
                    NetUtils.showAlert(GuestAreaLogin.this, "Error", users.get(0).ERROR);
                } else {
                    EventBus.getDefault().post(new GuestLoginResult(users.get(0)));
                }

            } catch (Exception e) {
                NetUtils.showAlert(GuestAreaLogin.this, "ALERT", "Error logging in, please try again!");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing before the transition lets the right-slide animation replace the default exit.
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    /**
     * Requests TLS 1.2 and 1.1 contexts and discards the results, then asks Google Play services
     * to install an up-to-date security provider. Each failure is only printed, so the screen goes
     * on with the provider the device already has.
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
            // Indicates that Google Play services is out of date, disabled, etc.
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates a non-recoverable error; the ProviderInstaller can't construct
            // a valid SSLContext.
            e.printStackTrace();
        }
    }

    public void checkIfGood() {
        login();
    }

    /**
     * An empty code or a missing connection only shows an alert. Otherwise the blocking progress
     * dialog appears before LoginApi is called, so later handlers have a dialog to dismiss.
     */
    public void login() {
        if (!referralTextCode.getText().toString().isEmpty()) {
            if (NetUtils.isNetworkAvailable(this)) {
                progressDialog = ProgressDialog.show(this, "", "Authenticating....", true);

                LoginApi.newGuestLogin(this, referralTextCode.getText().toString(), fromDeepLink, false);
            } else {
                NetUtils.showAlert(GuestAreaLogin.this, "Error", "No Internet Connection!");
            }
        } else {
            NetUtils.showAlert(GuestAreaLogin.this, "Error", "Please don't leave blank spaces!");
        }
    }

    /**
     * Runs on the main thread for each posted GuestLoginResult. It expects login() to have created
     * progressDialog and SUCCESS to be non-null, since it calls methods on both; only the string
     * "1" counts as success.
     */
    public void onEventMainThread(GuestLoginResult event) {
        progressDialog.dismiss();
        if (event.user.SUCCESS.equals("1")) {
            user = event.user;
            // When a deep link already names an interest, the user is saved and sent straight on:
            // to the wealth screen when select equals WEALTH in any letter case, and to the health
            // screen for any other value. This activity then finishes.
            if (fromDeepLink) {
                if (!Shared.deepLinkUser.select.isEmpty()) {
                    Shared.loginUser = user;
                    SessionStore.saveFusionUser(GuestAreaLogin.this, user);

                    if (Shared.deepLinkUser.select.equalsIgnoreCase("WEALTH")) {
                        SessionStore.isHealth(this, false);
                        Intent intent = new Intent(GuestAreaLogin.this, NewGuestWealthActivity.class);
                        intent.putExtra("fromDeeplink", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        SessionStore.isHealth(this, true);
                        Intent intent = new Intent(GuestAreaLogin.this, NewGuestHealthActivity.class);
                        intent.putExtra("fromDeeplink", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                    finish();
                } else {
                    // Without a chosen interest the interest screen opens but this activity does
                    // not finish, so it stays registered and can still handle a later GuestChosen
                    // event.
                    Intent intent = new Intent(GuestAreaLogin.this, InterestActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            } else {
                Intent intent = new Intent(GuestAreaLogin.this, InterestActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }

        } else {
            NetUtils.showAlert(GuestAreaLogin.this, "ALERT", "Not a Northwind Member");
        }
    }

    /**
     * Marker event that lets the parser on the JavaScript thread close the progress dialog on the
     * main thread.
     */
    public static class DismissDialog {

    }

    /**
     * Carries the first parsed user from the JavaScript bridge to
     * onEventMainThread(GuestLoginResult).
     */
    public static class GuestLoginResult {

        public MemberUser user;

        public GuestLoginResult(MemberUser user) {
            this.user = user;
        }
    }

    /**
     * Closes the dialog only while it is visible; it expects login() to have created
     * progressDialog.
     */
    public void onEventMainThread(DismissDialog event) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static class GuestChosen {

        public boolean isHealth;

        public GuestChosen(boolean isHealth) {
            this.isHealth = isHealth;
        }
    }

    /**
     * Makes the user from the last successful login the current user and opens the health or
     * wealth screen according to the stored health flag. It writes HEALTH or WEALTH into
     * Shared.deepLinkUser.select, then finishes.
     */
    public void onEventMainThread(GuestChosen event) {
        Shared.loginUser = user;
        SessionStore.saveFusionUser(this, user);
        if (SessionStore.restoreIsHealth(this)) {
            Shared.deepLinkUser.select = "HEALTH";
            Intent intent = new Intent(GuestAreaLogin.this, NewGuestHealthActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Shared.deepLinkUser.select = "WEALTH";
            Intent intent = new Intent(GuestAreaLogin.this, NewGuestWealthActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
        finish();
    }

    /**
     * Request to load the guest-access page for a site name; fromDeeplink selects the longer URL
     * that carries the deep-link connection and interest fields.
     */
    public static class UseWebView {
        public String siteName;
        public boolean fromDeeplink;
        public boolean fromHome;

        public UseWebView(String siteName, boolean fromDeeplink, boolean fromHome) {
            this.siteName = siteName;
            this.fromDeeplink = fromDeeplink;
            this.fromHome = fromHome;
        }
    }

    /**
     * Builds the guest-access URL from the site name, device ID and OS marker. On the deep-link
     * path it also appends the site name, connection ID and interest from Shared.deepLinkUser. The
     * load ends in onPageFinished, which calls the HtmlViewer interface added on the last line.
     */
    public void onEventMainThread(UseWebView event) {
        String toUse;
        if (event.fromDeeplink) {
            toUse = "https://www.guest-portal.example/members/tf_guest_access.php?sitename=" + event.siteName + "&token=YOUR_API_TOKEN&deviceid=" + DeviceUtils.getDeviceID(this) + "&deviceOS=And&sitename=" + Shared.deepLinkUser.sitename + "&CONNid=" + Shared.deepLinkUser.connID + "&CONN_INTEREST=" + Shared.deepLinkUser.select;
        } else {
            toUse = "https://www.guest-portal.example/members/tf_guest_access.php?sitename=" + event.siteName + "&token=YOUR_API_TOKEN&deviceid=" + DeviceUtils.getDeviceID(this) + "&deviceOS=And";
        }
        fromHome = event.fromHome;
        wb.loadUrl(toUse);
        wb.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
    }
}
