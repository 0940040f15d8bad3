/*
 * Robolectric tests of start-up routing, member and guest login, deep links, the web-page login
 * fallback and logout. Each test drives real screens through small helpers. login() fills in the
 * fields and taps allow. launched() starts a fresh login screen and reports where it forwards.
 * deepLink() runs DeepLinkActivity on a VIEW intent and returns the intent that activity starts.
 * alert() reads the title of the dialog that is showing. To test the fallback, loginNetwork()
 * swaps LoginApi's static request queue for one over a scripted Network. PostingWebView records
 * what the hidden WebView posts, and webPageLoads() replays that post and passes the reply to the
 * screen's HtmlViewer through showHtml(). The @After hook removes any scripted queue.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.elviro.activity.DeepLinkActivity;
import com.elviro.activity.GuestAreaLogin;
import com.elviro.activity.InterestActivity;
import com.elviro.activity.MemberAreaLogin;
import com.elviro.activity.NewGuestHealthActivity;
import com.elviro.activity.NewGuestWealthActivity;
import com.elviro.activity.NewMemberAreaActivity;
import com.elviro.activity.ProfileActivity;
import com.elviro.activity.WizardOneActivity;
import com.elviro.api.LoginApi;
import com.elviro.model.MemberUser;
import com.elviro.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.SSLHandshakeException;

public class StartAndLoginTest extends AppTestBase {

    /**
     * The queue is static, so it would outlive the test. Stopping and clearing it keeps a later
     * test from reusing a scripted Network.
     */
    @After
    public void defaultLoginNetwork() {
        if (LoginApi.mRequestQueue != null) {
            LoginApi.mRequestQueue.stop();
            LoginApi.mRequestQueue = null;
        }
    }

    /**
     * With nothing saved, the login screen stays put. A member opens the member area, or the
     * wizard when ForceWizard is "YES". A guest saved with true opens health, and one saved with
     * false opens wealth.
     */
    @Test
    public void j01_launcherShowsLoginOrRoutesSavedUser() {
        MemberAreaLogin login = start(MemberAreaLogin.class);
        assertTrue(login.findViewById(R.id.text_distributor_id).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());

        MemberUser member = savedMember();
        assertEquals(NewMemberAreaActivity.class.getName(), launched());
        member.ForceWizard = "YES";
        // The flag is saved again so that the next start of the login screen reads it.
        SessionStore.saveFusionUser(app(), member);
        assertEquals(WizardOneActivity.class.getName(), launched());

        savedGuest(true);
        assertEquals(NewGuestHealthActivity.class.getName(), launched());
        savedGuest(false);
        assertEquals(NewGuestWealthActivity.class.getName(), launched());
    }

    @Test
    public void j02_memberLoginOpensMemberArea() {
        Activity login = login("1001", "pass1001");
        assertEquals(NewMemberAreaActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        Map<String, String> sent = StubServer.received("tf_member_access.php").get(0);
        assertEquals("pass1001", sent.get("PW"));
        // "And" is the deviceOS value a member login from this app is expected to send.
        assertEquals("And", sent.get("deviceOS"));
        MemberUser saved = SessionStore.restoreFusionUser(app());
        assertEquals("A1001", saved.activation);
        assertEquals("member1001", saved.sitename);
        assertEquals("1001", SessionStore.restoreRepId(app()));
        assertTrue(login.isFinishing());
    }

    /**
     * The wrong password is refused only after the server replies, so the test waits for it. The
     * blank field is refused at once.
     */
    @Test
    public void memberLoginRefusesWrongPasswordEmptyFieldAndNoNetwork() {
        Activity login = login("1001", "wrong");
        waitFor("the refusal", () -> alert().contains("Invalid Distributor ID or Password"));
        assertNothingSaved(login);

        login = login("1001", "");
        assertEquals("Please don't leave blank spaces!", alert());

        // Clearing the active network info makes the screen see no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login = login("1001", "pass1001");
        assertEquals("No Internet Connection!", alert());
        assertNothingSaved(login);
        // Only one request reached the server: the blank and offline attempts sent nothing.
        assertEquals(1, StubServer.received("tf_member_access.php").size());
    }

    /**
     * Both the HTML reply and the SSL failure must switch the login to the hidden WebView.
     * webPageLoads() then completes the login by replaying the posted form.
     */
    @Test
    @Config(shadows = PostingWebView.class)
    public void memberLoginFallsBackToWebPage() throws Exception {
        // A NetworkResponse built from bytes alone has status 200, so this is a successful reply
        // whose body is HTML rather than JSON.
        loginNetwork(request -> new NetworkResponse("<html><body>Busy</body></html>".getBytes()));
        Activity login = login("1002", "wrong");
        webPageLoads(login);
        waitFor("the refusal", () -> alert().contains("Invalid Distributor ID or Password"));
        assertNothingSaved(login);

        loginNetwork(request -> {
            // NoConnectionError wrapping an SSL handshake failure is the second case that must
            // lead to the web page.
            throw new NoConnectionError(new SSLHandshakeException("handshake failed"));
        });
        login = login("1002", "pass1002");
        webPageLoads(login);
        assertEquals(WizardOneActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Index 1 is the second post replayed by webPageLoads. The Volley requests in this test
        // are answered by the scripted networks.
        assertEquals("pass1002", StubServer.received("tf_member_access.php").get(1).get("PW"));
        assertEquals("A1002", SessionStore.restoreFusionUser(app()).activation);
        PostingWebView page = Shadow.extract(login.findViewById(R.id.webview));
        assertEquals("https://www.portal-one.example/members/tf_member_access.php", page.postedUrl);
    }

    /**
     * An error page with no JSON in it is fed to HtmlViewer in three flows: member login, a
     * deep-link start of the login screen, and guest login. Each flow must show the same error and
     * neither save nor start anything.
     */
    @Test
    public void webPagesWithoutJsonAreRefused() throws Exception {
        loginNetwork(request -> new NetworkResponse("<html><body>Busy</body></html>".getBytes()));
        String errorPage = "<html><head></head><body><h1>503 Service Unavailable</h1></body></html>";
        showHtml(login("1002", "pass1002"), errorPage);
        assertEquals("Error logging in, please try again!", alert());

        // Starting the login screen with the deep link's restart intent makes it log the guest in
        // through the web page.
        MemberAreaLogin home = start(MemberAreaLogin.class, deepLink("Sitename=member1002&connID=5001&Select=Wealth"));
        showHtml(home, errorPage);
        assertEquals("Error logging in, please try again!", alert());
        assertNull(shadowOf(home).getNextStartedActivity());

        GuestAreaLogin guest = start(GuestAreaLogin.class);
        ((EditText) guest.findViewById(R.id.text_referral_code)).setText("member1001");
        click(guest, R.id.layout_allow);
        showHtml(guest, errorPage);
        assertEquals("Error logging in, please try again!", alert());
        assertNull(SessionStore.restoreFusionUser(app()).sitename);
    }

    /**
     * The referral code goes to the server as the sitename. The guest is asked for an interest
     * before the wealth area opens, and the saved guest has a sitename but no activation.
     */
    @Test
    public void j03_guestLoginByReferralCodeThenWealth() {
        MemberAreaLogin home = start(MemberAreaLogin.class);
        click(home, R.id.layout_guest);
        GuestAreaLogin login = start(GuestAreaLogin.class, shadowOf(home).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.text_referral_code)).setText("member1001");
        click(login, R.id.layout_allow);
        Intent interest = nextStarted(login);
        assertEquals(InterestActivity.class.getName(), interest.getComponent().getClassName());
        assertEquals("member1001", StubServer.received("tf_guest_access.php").get(0).get("sitename"));

        click(start(InterestActivity.class, interest), R.id.button_wealth);
        assertEquals(NewGuestWealthActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        MemberUser saved = SessionStore.restoreFusionUser(app());
        assertEquals("member1001", saved.sitename);
        assertNull(saved.activation);
        assertFalse(SessionStore.restoreIsHealth(app()));
        assertTrue(login.isFinishing());
    }

    /**
     * The empty code is refused before any request is sent. The unknown code is refused only after
     * the reply, hence the wait.
     */
    @Test
    public void guestLoginRefusesEmptyAndUnknownReferralCode() {
        GuestAreaLogin login = start(GuestAreaLogin.class);
        click(login, R.id.layout_allow);
        assertEquals("Please don't leave blank spaces!", alert());

        ((EditText) login.findViewById(R.id.text_referral_code)).setText("nobody");
        click(login, R.id.layout_allow);
        waitFor("the refusal", () -> alert().equals("Referral code not found"));
        assertNothingSaved(login);
    }

    /**
     * %20 in the name parameter must arrive decoded as "Ann Lee". Select=Wealth must be sent as
     * CONN_INTEREST and lead to the wealth area, with fromDeeplink carried along.
     */
    @Test
    public void j04_deepLinkLogsGuestIntoWealth() {
        Intent restart = deepLink("Sitename=member1002&connID=5001&Select=Wealth&name=Ann%20Lee&number=5550100");
        assertTrue(restart.getBooleanExtra("fromDeeplink", false));
        assertEquals("Ann Lee", SessionStore.restoreDeepLinkUser(app()).name);

        MemberAreaLogin login = start(MemberAreaLogin.class, restart);
        Intent wealth = nextStarted(login);
        assertEquals(NewGuestWealthActivity.class.getName(), wealth.getComponent().getClassName());
        assertTrue(wealth.getBooleanExtra("fromDeeplink", false));
        Map<String, String> sent = StubServer.received("tf_guest_access.php").get(0);
        assertEquals("member1002", sent.get("sitename"));
        assertEquals("5001", sent.get("CONNid"));
        assertEquals("Wealth", sent.get("CONN_INTEREST"));
        assertEquals("member1002", SessionStore.restoreFusionUser(app()).sitename);
        assertFalse(SessionStore.restoreIsHealth(app()));
    }

    @Test
    public void deepLinkWithoutSitenameOnlyShowsLogin() {
        Intent restart = deepLink("connID=5001&Select=Health");
        // The default is true, so this passes only when the restart intent sets fromDeeplink to
        // false.
        assertFalse(restart.getBooleanExtra("fromDeeplink", true));
        MemberAreaLogin login = start(MemberAreaLogin.class, restart);
        // Idling runs any work the screen posted before the test checks that nothing happened.
        shadowOf(login.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty string from alert() means no dialog is showing.
        assertEquals("", alert());
        assertTrue(StubServer.received("tf_guest_access.php").isEmpty());
    }

    @Test
    public void j06_profileShowsMemberAndLogoutReturnsToLogin() {
        savedMember();
        NewMemberAreaActivity area = start(NewMemberAreaActivity.class);
        click(area, R.id.image_profile);
        ProfileActivity profile = start(ProfileActivity.class, shadowOf(area).getNextStartedActivity());
        assertEquals("Member 1001", ((TextView) profile.findViewById(R.id.text_member_name)).getText().toString());
        assertEquals("member1001", ((TextView) profile.findViewById(R.id.text_sitename)).getText().toString());

        click(profile, R.id.button_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming logout must finish both the profile and the member area and clear the saved
        // member and repID.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(profile.getMainLooper()).idle();
        assertEquals(MemberAreaLogin.class.getName(), nextStarted(area).getComponent().getClassName());
        assertTrue(profile.isFinishing() && area.isFinishing());
        assertNull(SessionStore.restoreFusionUser(app()).sitename);
        assertNull(SessionStore.restoreRepId(app()));
        // null means a fresh login screen no longer forwards anywhere.
        assertNull(launched());
    }

    private static Activity login(String repId, String password) {
        MemberAreaLogin login = start(MemberAreaLogin.class);
        ((EditText) login.findViewById(R.id.text_distributor_id)).setText(repId);
        ((EditText) login.findViewById(R.id.text_password)).setText(password);
        click(login, R.id.layout_allow);
        return login;
    }

    private static String launched() {
        // A new login screen is started on every call, so its routing reflects whatever session is
        // saved at that moment. null means it started nothing.
        Intent next = shadowOf(start(MemberAreaLogin.class)).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Intent deepLink(String query) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/open?" + query));
        // The intent DeepLinkActivity starts is the restart intent the callers check.
        return shadowOf(start(DeepLinkActivity.class, view)).getNextStartedActivity();
    }

    private static String alert() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // If there is no dialog, the latest one is not showing, or it has no title view, the
        // result is "". Otherwise the title is trimmed before tests compare it.
        TextView text = alert == null || !alert.isShowing() ? null : (TextView) alert.findViewById(R.id.title);
        return text == null ? "" : text.getText().toString().trim();
    }

    /**
     * A null sitename means no login was saved. No started activity means the screen did not move
     * on.
     */
    private static void assertNothingSaved(Activity screen) {
        assertNull(SessionStore.restoreFusionUser(app()).sitename);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The login POST goes through this network instead of the server. */
    private static void loginNetwork(Network network) {
        // Stopping the old queue ends its dispatcher threads before it is replaced.
        if (LoginApi.mRequestQueue != null) {
            LoginApi.mRequestQueue.stop();
        }
        // NoCache sends every request to the given network, and the queue dispatches nothing until
        // start() is called.
        LoginApi.mRequestQueue = new RequestQueue(new NoCache(), network);
        LoginApi.mRequestQueue.start();
    }

    /** Does what the hidden WebView does: posts the form to the server (the URL alone holds none) and hands the page's HTML to HtmlViewer. */
    private static void webPageLoads(Activity screen) throws Exception {
        PostingWebView web = Shadow.extract(screen.findViewById(R.id.webview));
        // The HtmlViewer interface appears once the screen has set up its WebView for the
        // fallback.
        waitFor("the login page", () -> web.getJavascriptInterface("HtmlViewer") != null);
        // No URL was loaded because the page was requested with postUrl, which PostingWebView
        // records instead.
        assertNull(web.getLastLoadedUrl());
        HttpURLConnection post = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(web.postedForm);
        // The \A delimiter makes the Scanner return the whole response body as one token.
        String page = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The reply is wrapped in pre the way a WebView shows a plain-text response.
        showHtml(screen, "<html><head></head><body><pre>" + page + "</pre></body></html>");
    }

    /** Hands the page's HTML to the screen's HtmlViewer, as the WebView's script does once the page has loaded. */
    private static void showHtml(Activity screen, String html) throws Exception {
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webview));
        waitFor("the login page", () -> web.getJavascriptInterface("HtmlViewer") != null);
        Object viewer = web.getJavascriptInterface("HtmlViewer");
        // getDeclaredMethod searches only the viewer's own class, and setAccessible allows the
        // call even if showHTML is not public.
        Method show = viewer.getClass().getDeclaredMethod("showHTML", String.class);
        show.setAccessible(true);
        show.invoke(viewer, html);
        // Idling runs whatever the handler posts, such as dialogs or activity starts, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the URL and form a page is posted with, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the screen calls postUrl.
         */
        String postedUrl;
        byte[] postedForm;

        /**
         * This replaces WebView.postUrl in tests that use the shadow. It stores the URL and form
         * instead of loading a page.
         */
        @Implementation
        protected void postUrl(String url, byte[] form) {
            postedUrl = url;
            postedForm = form;
        }
    }
}
