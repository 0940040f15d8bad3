/*
 * Wraps the login and device-registration HTTP calls and turns each server reply into EventBus
 * events for the login and guest screens. Member and guest logins share one lazily built Volley
 * queue whose connections use the custom SSL socket factory. Webinar completion and device
 * registration use Ion instead. Each login call parses the reply as a JSON array of MemberUser and
 * acts on the first element: a non-empty ERROR shows an alert, anything else posts a result event,
 * and a parse or network failure falls back to a web-view login event.
 */
package com.elviro.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.activity.GuestAreaLogin;
import com.elviro.activity.MemberAreaLogin;
import com.elviro.activity.NewGuestHealthActivity;
import com.elviro.activity.NewGuestWealthActivity;
import com.elviro.activity.NewMemberAreaActivity;
import com.elviro.model.MemberUser;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.LogUtil;
import com.elviro.utils.NetUtils;
import com.elviro.utils.SSLSocketFactoryExtended;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;

public class LoginApi {


    public static void postGuestWatchWebinarAPI(final Context context, String webinarTitle) {

        Ion.with(context)
                .load("https://www.push-service.example/Guest_Webinar_Complete.php")
                .setTimeout(80000)
                .setBodyParameter("deviceid", DeviceUtils.getDeviceID(context))
                .setBodyParameter("webinarTitle", webinarTitle)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Only a non-null result marks the webinar as posted. On failure Ion
                        // passes a null result, so the stored flag is left as it was. The reply
                        // text itself is not checked.
                        if (result != null)
                            SessionStore.isPostingWebinarDone(context, true);

                    }
                });

    }
    /**
     * Queue shared by both login calls. It stays null until the first getRequestQueue call, and
     * within this class it is only assigned when null.
     */
    public static RequestQueue mRequestQueue;

    /**
     * A new SSL factory and HurlStack are built on every call, but they only matter when the queue
     * is being created. Later calls return the existing queue and discard the new stack, so
     * changes to the stack setup reach only a newly created queue.
     */
    public static RequestQueue getRequestQueue(Context context) {


        SSLSocketFactoryExtended finalFactory = null;
        try {
            finalFactory = new SSLSocketFactoryExtended();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // If the factory constructor threw, sslFactory is null. setSSLSocketFactory then throws
        // IllegalArgumentException, which the catch below swallows, so that connection keeps the
        // platform default factory and also skips the charset property.
        final SSLSocketFactoryExtended sslFactory = finalFactory;

        HurlStack hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast requires every URL sent through this queue to be https; a plain http
                // URL makes createConnection throw ClassCastException.
                HttpsURLConnection sslConnection =
                        (HttpsURLConnection)super.createConnection(url);
                try {
                    sslConnection.setSSLSocketFactory(sslFactory);
                    sslConnection.setRequestProperty("charset", "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return sslConnection;
            }
        };

        if (mRequestQueue == null) {
            // Lazy creation uses the stack built in this call, so all connections on the queue get
            // the custom factory and the charset request property.
            mRequestQueue = Volley.newRequestQueue(context, hurlStack,-1);
        }

        return mRequestQueue;
    }

    /**
     * Posts the member id and password as a form, and the listeners below map the outcome to
     * MemberAreaLogin events. Every failure path posts the dialog dismiss before its alert or
     * fallback. The success path posts only MemberLoginResult.
     */
    public static void newMemberLogin(final Context context, final String mrepid, final String mpassword) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.members-portal.example/members/tf_member_access.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON array: an object or plain text makes this
                            // throw, and the catch turns that into the web-view fallback. The
                            // array is re-serialized so Gson can map it to a list of MemberUser.
                            JSONArray jarray = new JSONArray(response);

                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<MemberUser>>(){}.getType();
                            List<MemberUser> users = gson.fromJson(jarray.toString(), listType);

                            LogUtil.e("AAss"+"AA" + response);

                            // Only the first element is examined. An empty array "[]" parses fine,
                            // but get(0) then throws IndexOutOfBoundsException and also lands in
                            // the web-view fallback. A non-empty ERROR stops here with an alert
                            // instead.
                            if (users.get(0).ERROR != null && !users.get(0).ERROR.isEmpty()) {
                                EventBus.getDefault().post(new MemberAreaLogin.DismissDialogMemberLogin());
                                NetUtils.showAlert(context, "Error", users.get(0).ERROR);
                                return;
                            }
                            EventBus.getDefault().post(new MemberAreaLogin.MemberLoginResult(users.get(0)));

                        }
                        catch(Exception e) {
                            EventBus.getDefault().post(new MemberAreaLogin.DismissDialogMemberLogin());
                            EventBus.getDefault().post(new MemberAreaLogin.UseWebView(mrepid,mpassword));

                        }



                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The dismiss is posted first, so it reaches subscribers before the
                        // fallback event whatever the error was.
                        EventBus.getDefault().post(new MemberAreaLogin.DismissDialogMemberLogin());

                        try {

                            // All three branches, and the catch, post the same UseWebView event,
                            // so the error message never changes the outcome. A timeout and an
                            // HTTP error both end in the web-view login with the typed
                            // credentials.
                            if (error.getMessage() != null) {

                                if (error.getMessage().isEmpty()) {
                                    EventBus.getDefault().post(new MemberAreaLogin.UseWebView(mrepid, mpassword));
                                }
                                else {
                                    EventBus.getDefault().post(new MemberAreaLogin.UseWebView(mrepid, mpassword));
                                }
                            }
                            else {
                                EventBus.getDefault().post(new MemberAreaLogin.UseWebView(mrepid, mpassword));
                            }
                            
                        }
                        catch(Exception e) {
                            EventBus.getDefault().post(new MemberAreaLogin.UseWebView(mrepid, mpassword));
                            
                        }

                    }
                }
        )
        {
            // Volley calls getParams when it builds the request body, so the device id is read at
            // send time. Here deviceOS is the fixed "And", unlike in setDeviceID.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("token", "YOUR_API_TOKEN");
                params.put("REPid", mrepid);
                params.put("PW", mpassword);
                params.put("deviceid", DeviceUtils.getDeviceID(context));
                params.put("deviceOS", "And");


                return params;
            }
        };

        // Adding the request to the shared queue starts it asynchronously. Volley delivers both
        // listeners on the main thread, so the events and the alert are raised there.
        getRequestQueue(context).add(postRequest);


    }

    /**
     * Follows the same flow as newMemberLogin, but fromHome chooses the receiver. True sends
     * MemberAreaLogin events (DismissDialog, GuestLoginResultHome, UseWebViewGuest); false sends
     * the GuestAreaLogin counterparts. mRID, deepLink and fromHome are passed into the fallback
     * event unchanged.
     */
    public static void newGuestLogin(final Context context, final String mRID, final boolean deepLink, final boolean fromHome) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.members-portal.example/members/tf_guest_access.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONArray jarray = new JSONArray(response);

                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<MemberUser>>(){}.getType();
                            List<MemberUser> users = gson.fromJson(jarray.toString(), listType);


                            // As with members, only the first element counts. An empty array or a
                            // non-array reply throws and lands in the catch below, which pairs a
                            // dismiss with the web-view event for the same fromHome side.
                            if (users.get(0).ERROR != null && !users.get(0).ERROR.isEmpty()) {
                                if (fromHome)
                                    EventBus.getDefault().post(new MemberAreaLogin.DismissDialog());
                                else
                                    EventBus.getDefault().post(new GuestAreaLogin.DismissDialog());

                                NetUtils.showAlert(context, "Error", users.get(0).ERROR);
                                return;
                            }

                            if (fromHome)
                                EventBus.getDefault().post(new MemberAreaLogin.GuestLoginResultHome(users.get(0)));
                            else
                                EventBus.getDefault().post(new GuestAreaLogin.GuestLoginResult(users.get(0)));


                        }
                        catch(Exception e) {

                            if (fromHome) {
                                EventBus.getDefault().post(new MemberAreaLogin.DismissDialog());
                                EventBus.getDefault().post(new MemberAreaLogin.UseWebViewGuest(mRID,deepLink, fromHome));
                            }
                            else {
                                EventBus.getDefault().post(new GuestAreaLogin.DismissDialog());
                                EventBus.getDefault().post(new GuestAreaLogin.UseWebView(mRID, deepLink, fromHome));
                            }

                        }



                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The dismiss goes to the side chosen by fromHome, before the fallback.
                        // Every branch below then posts the same fallback event for that side, so
                        // the message text has no effect.
                        if (fromHome)
                            EventBus.getDefault().post(new MemberAreaLogin.DismissDialog());
                        else
                            EventBus.getDefault().post(new GuestAreaLogin.DismissDialog());

                        try {

                            if (error.getMessage() != null) {

                                if (error.getMessage().isEmpty()) {
                                    if (fromHome)
                                        EventBus.getDefault().post(new MemberAreaLogin.UseWebViewGuest(mRID, deepLink, fromHome));
                                    else
                                        EventBus.getDefault().post(new GuestAreaLogin.UseWebView(mRID, deepLink, fromHome));
                                }
                                else {
                                    if (fromHome)
                                        EventBus.getDefault().post(new MemberAreaLogin.UseWebViewGuest(mRID, deepLink, fromHome));
                                    else
                                        EventBus.getDefault().post(new GuestAreaLogin.UseWebView(mRID, deepLink, fromHome));
                                }
                            }
                            else {
                                if (fromHome)
                                    EventBus.getDefault().post(new MemberAreaLogin.UseWebViewGuest(mRID, deepLink, fromHome));
                                else
                                    EventBus.getDefault().post(new GuestAreaLogin.UseWebView(mRID, deepLink, fromHome));
                            }

                        }
                        catch(Exception e) {
                            if (fromHome)
                                EventBus.getDefault().post(new MemberAreaLogin.UseWebViewGuest(mRID, deepLink, fromHome));
                            else
                                EventBus.getDefault().post(new GuestAreaLogin.UseWebView(mRID, deepLink, fromHome));
                        }


                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                // With deepLink, the sitename, connection id and interest come from
                // Shared.deepLinkUser, and mRID is not sent. Without it, mRID becomes the
                // sitename. These values are read when Volley builds the body, not when
                // newGuestLogin is called, so Shared.deepLinkUser must still be non-null at that
                // point.
                if (deepLink) {

                    params.put("token", "YOUR_API_TOKEN");
                    params.put("sitename", Shared.deepLinkUser.sitename);
                    params.put("CONNid", Shared.deepLinkUser.connID);
                    params.put("deviceid", DeviceUtils.getDeviceID(context));
                    params.put("deviceOS", "And");
                    params.put("CONN_INTEREST", Shared.deepLinkUser.select);
                }
                else {
                    params.put("token", "YOUR_API_TOKEN");
                    params.put("sitename", mRID);
                    params.put("deviceid", DeviceUtils.getDeviceID(context));
                    params.put("deviceOS", "And");
                }

                return params;
            }
        };

        // This uses the same shared queue as the member login, so the same https-only and
        // SSL-factory rules apply.
        getRequestQueue(context).add(postRequest);


    }

    /**
     * Registers the device and push registration id. With fromDeepLink, sitenameOrRepId is sent
     * as guestSitename, and hasUserDetails adds the Shared.deepLinkUser fields, which must then be
     * non-null. Without it, sitenameOrRepId is sent as distributionid. Here deviceOS carries the
     * version number rather than "And".
     */
    public static void setDeviceID(boolean fromDeepLink, Context context, String sitenameOrRepId, String regID, boolean hasUserDetails) {

        // All three branches post to the same endpoint. They differ only in the name of the id
        // field and in whether contact details are attached.
        if (fromDeepLink) {

            if (hasUserDetails) {
                Ion.with(context)
                        .load("https://push-service.example/register_android.php")
                        .setTimeout(80000)
                        .setBodyParameter("guestSitename", sitenameOrRepId)
                        .setBodyParameter("deviceid", DeviceUtils.getDeviceID(context))
                        .setBodyParameter("deviceOS", DeviceUtils.getVersionNumber(context))
                        .setBodyParameter("deviceNumber", DeviceUtils.getMobileNumber(context))
                        .setBodyParameter("deviceOwner", DeviceUtils.getOwner(context))
                        .setBodyParameter("CONNid", Shared.deepLinkUser.connID)
                        .setBodyParameter("CONN_name", Shared.deepLinkUser.name)
                        .setBodyParameter("CONN_phone", Shared.deepLinkUser.number)
                        .setBodyParameter("CONN_INTEREST", Shared.deepLinkUser.select)
                        .setBodyParameter("deviceLocation", DeviceUtils.getCountry(context))
                        .setBodyParameter("gcmregistrationid", regID)
                        .setBodyParameter("AppVersion", context.getString(R.string.app_version))
                        .setBodyParameter("deviceType", DeviceUtils.getDeviceName())
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {

                                // Both guest screens are notified, and the exception and reply are
                                // ignored, so subscribers get the event even when registration
                                // failed.
                                EventBus.getDefault().post(new NewGuestHealthActivity.SetDeviceIDEvent());
                                EventBus.getDefault().post(new NewGuestWealthActivity.SetDeviceIDEvent());
                            }
                        });
            }
            else {

                // Without user details only device fields are sent, so Shared.deepLinkUser is not
                // read here and may be null.
                Ion.with(context)
                        .load("https://push-service.example/register_android.php")
                        .setTimeout(80000)
                        .setBodyParameter("guestSitename", sitenameOrRepId)
                        .setBodyParameter("deviceid", DeviceUtils.getDeviceID(context))
                        .setBodyParameter("deviceOS", DeviceUtils.getVersionNumber(context))
                        .setBodyParameter("deviceNumber", DeviceUtils.getMobileNumber(context))
                        .setBodyParameter("deviceOwner", DeviceUtils.getOwner(context))
                        .setBodyParameter("deviceLocation", DeviceUtils.getCountry(context))
                        .setBodyParameter("gcmregistrationid", regID)
                        .setBodyParameter("AppVersion", context.getString(R.string.app_version))
                        .setBodyParameter("deviceType", DeviceUtils.getDeviceName())
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {

                                EventBus.getDefault().post(new NewGuestHealthActivity.SetDeviceIDEvent());
                                EventBus.getDefault().post(new NewGuestWealthActivity.SetDeviceIDEvent());
                            }
                        });
            }



        }
        else {
            Ion.with(context)
                    .load("https://push-service.example/register_android.php")
                    .setTimeout(80000)
                    .setBodyParameter("distributionid", sitenameOrRepId)
                    .setBodyParameter("deviceid", DeviceUtils.getDeviceID(context))
                    .setBodyParameter("gcmregistrationid", regID)
                    .setBodyParameter("AppVersion", context.getString(R.string.app_version))
                    .setBodyParameter("deviceOS", DeviceUtils.getVersionNumber(context))
                    .setBodyParameter("deviceNumber", DeviceUtils.getMobileNumber(context))
                    .setBodyParameter("deviceOwner", DeviceUtils.getOwner(context))
                    .setBodyParameter("deviceLocation", DeviceUtils.getCountry(context))
                    .setBodyParameter("deviceType", DeviceUtils.getDeviceName())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            // Only the member screen is notified here, again whether or not the
                            // request succeeded.
                            EventBus.getDefault().post(new NewMemberAreaActivity.SetDeviceIDEvent());
                        }
                    });
        }




    }


}
