/*
 * Shows the wizard step with ticket details for an event. onResume calls getTicketDetails, which
 * sends a GET request through a shared Volley queue. Its response is parsed with Gson into
 * EventUser objects, and the first one fills the title, date, location, notes, price and image
 * views. The same response sets the purchase link that the bottom layout opens. Next records the
 * step in SessionStore and opens WizardFourActivity. A "justGo" launch with the step already
 * stored as done forwards straight there.
 */
package com.elviro.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.api.AppInstallAPI;
import com.elviro.model.EventUser;
import com.elviro.utils.SSLSocketFactoryExtended;
import com.elviro.views.WidthSpecSquareImageView;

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

public class WizardThreePointFiveActivity extends BaseActivity {

    private RelativeLayout backLayout, nextLayout, purchaseBottomLayout;

    private WidthSpecSquareImageView eventImage;
    private TextView titleText;
    private TextView dateText;
    private TextView locationText;
    private TextView priceText;
    /**
     * Starts as an empty string so the image field is never null.
     */
    private String urlImage = "";
    /**
     * An empty value means the purchase button does nothing. It stays empty until a response
     * supplies EVENT_URL.
     */
    private String urlPurchase = "";
    private TextView noteText;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_wizard_level_3point5);

        EventBus.getDefault().register(this);

        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        nextLayout = (RelativeLayout) findViewById(R.id.layout_next);
        purchaseBottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom_purchase);

        eventImage = (WidthSpecSquareImageView) findViewById(R.id.image_event);
        titleText = (TextView) findViewById(R.id.title);
        dateText = (TextView) findViewById(R.id.date);
        priceText = (TextView) findViewById(R.id.prize);
        noteText = (TextView) findViewById(R.id.note);

        locationText = (TextView) findViewById(R.id.location);

        // Set only by the previous step's Next button. It triggers the background report with
        // label "3" handled below.
        if (getIntent().getBooleanExtra("stepDone", false)) {
            EventBus.getDefault().post(new StepDone());
        }
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the flag later checked by restoreIsWizardStepThreeFiveDone for the
                // "justGo" shortcut.
                SessionStore.isWizardStepThreeFiveDone(WizardThreePointFiveActivity.this, true);

                Intent intent = new Intent(WizardThreePointFiveActivity.this, WizardFourActivity.class);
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

        purchaseBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps a tap from launching a browser intent before a purchase url has
                // loaded or when the response had none.
                if (!urlPurchase.isEmpty()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPurchase));
                    startActivity(browserIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });

        // When both the "justGo" launch and the stored flag hold, this screen forwards to
        // WizardFourActivity, which receives "justGo" in turn.
        if (getIntent().getBooleanExtra("justGo", false) && SessionStore.restoreIsWizardStepThreeFiveDone(this)) {
            Intent intent = new Intent(WizardThreePointFiveActivity.this, WizardFourActivity.class);
            intent.putExtra("justGo", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }

        // The dialog is shown only here. onResume follows onCreate, so the first fetch dismisses
        // it, while later resumes refetch with no dialog shown.
        progressDialog = ProgressDialog.show(WizardThreePointFiveActivity.this, "", "Getting Ticket Details...", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the details are fetched again each time.
        getTicketDetails();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Static, so every instance of this activity shares one queue. It is created on the first call
     * to getRequestQueue.
     */
    public static RequestQueue mRequestQueue; // Variable Request queue for volley

    /**
     * Sends a GET request and parses the JSON array response. Only element 0 of the resulting list
     * is used to fill the views and urlPurchase.
     */
    public void getTicketDetails() {

        String url = "https://www.viral-events.example/members/tf_event_ticket.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog closes before parsing, so it goes away whether or not parsing
                        // succeeds.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // Parsing into a JSONArray first means a response that is not a JSON
                            // array throws and lands in the catch block below.
                            JSONArray jsonArray = new JSONArray(response);
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<ArrayList<EventUser>>() {
                            }.getType();
                            // The TypeToken gives Gson the generic element type, so each array
                            // entry becomes an EventUser.
                            List<EventUser> list = gson.fromJson(jsonArray.toString(), type);

                            // With an empty array, get(0) throws and the catch block leaves every
                            // view unchanged. Each field that is null is shown as an empty string.
                            if (list.get(0).EVENT_TITLE != null) {
                                titleText.setText(list.get(0).EVENT_TITLE + "");
                            } else {
                                titleText.setText("");
                            }

                            if (list.get(0).EVENT_URL != null) {
                                // Stored for the purchase button's click listener rather than
                                // shown in a view.
                                urlPurchase = list.get(0).EVENT_URL;
                            } else {
                                urlPurchase = "";
                            }

                            if (list.get(0).EVENT_DATE != null) {
                                dateText.setText(list.get(0).EVENT_DATE + "");
                            } else {
                                dateText.setText("");
                            }

                            if (list.get(0).EVENT_LOCATION != null) {
                                locationText.setText(list.get(0).EVENT_LOCATION + "");
                            } else {
                                locationText.setText("");
                            }

                            if (list.get(0).EVENT_NOTES != null) {
                                noteText.setText(list.get(0).EVENT_NOTES + "");
                            } else {
                                noteText.setText("");
                            }

                            if (list.get(0).EVENT_PRICE != null) {
                                priceText.setText(list.get(0).EVENT_PRICE + "");
                            } else {
                                priceText.setText("");
                            }

                            if (list.get(0).EVENT_IMAGE != null) {
                                Picasso.with(WizardThreePointFiveActivity.this)
                                        .load(list.get(0).EVENT_IMAGE)
                                        .into(eventImage);
                            } else {
                                // When no image url is given, the white color resource is loaded
                                // into the image view.
                                Picasso.with(WizardThreePointFiveActivity.this)
                                        .load(android.R.color.white)
                                        .into(eventImage);
                            }
                        } catch (Exception e) {
                            // Any failure while parsing or filling the views only closes the
                            // dialog, so the views keep whatever they showed before.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also only closes the dialog, with no message shown.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

        };
        getRequestQueue(WizardThreePointFiveActivity.this).add(stringRequest);
    }


    /**
     * Runs off the UI thread and reports step label "3" through AppInstallAPI.
     */
    public void onEventAsync(StepDone event) {
        AppInstallAPI.postFinishSteps(this, "3");
    }

    /**
     * Builds a HurlStack whose connections use SSLSocketFactoryExtended and carry a "charset:
     * utf-8" request property. That stack takes effect only when the shared queue is first
     * created.
     */
    public static RequestQueue getRequestQueue(Context context) {
        SSLSocketFactoryExtended mSSLSocketFactoryExtended = null;
        try {
            mSSLSocketFactoryExtended = new SSLSocketFactoryExtended();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        final SSLSocketFactoryExtended finalMSSLSocketFactoryExtended = mSSLSocketFactoryExtended;

        HurlStack hurlStack = new HurlStack() {

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The connection from the parent stack is cast to HttpsURLConnection so that its
                // socket factory can be replaced.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    httpsURLConnection.setSSLSocketFactory(finalMSSLSocketFactoryExtended);
                    httpsURLConnection.setRequestProperty("charset", "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return httpsURLConnection;
            }
        };

        // Only the first call creates the queue. Later calls return the existing one, and the
        // stack built during those calls goes unused.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(context, hurlStack, -1);
        return mRequestQueue;
    }

    /**
     * This activity's own event class, so a post reaches only the handler declared here.
     */
    public class StepDone {
    }
}
