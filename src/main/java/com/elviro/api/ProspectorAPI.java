/*
 * Sends contacts and status flags to a single prospector endpoint as Ion form posts and routes
 * each reply back to the screen that asked, using EventBus events. The three add methods build the
 * same request: they reload the signed-in user into Shared.loginUser, send its repId as rid along
 * with a leadType of "1" or "0" and the contact's name and number, then pass the string reply to a
 * matching private handler. Each handler reads the first object of a JSON array. If ERROR is
 * non-empty it posts a DismissDialog event and shows an alert; otherwise it posts an
 * AddContactResult carrying CONNid, or null. The two flag posts only log the reply.
 */
package com.elviro.api;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.activity.AddNewContactActivity;
import com.elviro.activity.MemberAreaProspector;
import com.elviro.activity.WizardEightActivity;
import com.elviro.activity.WizardFourActivity;
import com.elviro.activity.WizardSixActivity;
import com.elviro.model.Contact;
import com.elviro.utils.LogUtil;
import com.elviro.utils.NetUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProspectorAPI {
    /**
     * Returns at once; the reply is handled later on Ion's callback, so callers learn the outcome
     * only through WizardEightActivity events. leadType is "1" when isCustomer is true and "0"
     * otherwise.
     */
    public static void addCustomerStep8(final Context context, final Contact contact, String rid, final int position, final boolean isCustomer) {
        String leadType = "";
        if (isCustomer)
            leadType = "1";
        else
            leadType = "0";

        // Reloads the stored user on every call and overwrites the shared static, so other code
        // reading Shared.loginUser sees this restored copy.
        Shared.loginUser = SessionStore.restoreFusionUser(context);
        // Stays "" when repId is null or empty, so the request then carries an empty rid.
        String assignedTo = "";
        if (Shared.loginUser.repId != null && !Shared.loginUser.repId.isEmpty()) {
            assignedTo = Shared.loginUser.repId;
        }
        LogUtil.e("AAssRep" + assignedTo + " / " + leadType);
        // The request times out after 80000 ms. The handler judges success from the result text
        // alone, so a failed or timed-out request ends up in one of its catch branches.
        Ion.with(context)
                .load("https://api.prospector.example/tf_prospector.php")
                .setTimeout(80000)
                .setBodyParameter("rid", assignedTo)
                .setBodyParameter("leadType", leadType)
                .setBodyParameter("name", contact.name)
                .setBodyParameter("cellphone", contact.number)
                .setBodyParameter("token", "YOUR_API_TOKEN")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        LogUtil.e("AAAssRes" + result);
                        setCustomerStep8(context, e, result, contact, position, isCustomer);
                    }
                });
    }

    /* Handles the server response for a contact added from the step 8 wizard */
    private static void setCustomerStep8(Context context, Exception e, String result, Contact contact, int position, boolean isCustomer) {
        JSONObject dictionary;
        JSONArray array;
        try {
            // The reply must be an array whose first element is an object, for example
            // [{"CONNid":"42"}]. An empty array makes getJSONObject(0) throw a JSONException,
            // which leads to the "Please try again" alert.
            array = new JSONArray(result);
            dictionary = array.getJSONObject(0);

            // An ERROR key holding an empty string counts as success. For example, [{"ERROR":""}]
            // with no CONNid goes on to post a result with a null id.
            if (dictionary.has("ERROR") && !dictionary.getString("ERROR").isEmpty()) {
                EventBus.getDefault().post(new WizardEightActivity.DismissDialog());
                NetUtils.showAlert(context, "Error", dictionary.getString("ERROR"));
                return;
            }

            // Without CONNid the result event carries null, so subscribers must accept a contact
            // that has no server id.
            if (dictionary.has("CONNid")) {

                EventBus.getDefault().post(new WizardEightActivity.AddContactResult(contact, position, dictionary.getString("CONNid"), isCustomer));
            } else {
                EventBus.getDefault().post(new WizardEightActivity.AddContactResult(contact,position,null, isCustomer));
            }
            return;
        } catch (JSONException e1) {
            // The alert is shown before the dialog is dismissed. If showAlert or post throws here,
            // the exception is swallowed and control falls through to the final alert and dismiss
            // below.
            try {
                NetUtils.showAlert(context, "Error", "Please try again");
                EventBus.getDefault().post(new WizardEightActivity.DismissDialog());
                return;
            } catch (Exception e2) {

            }
        } catch (Exception e1) {
            try {
                NetUtils.showAlert(context, "Error", "Please try again");
                EventBus.getDefault().post(new WizardEightActivity.DismissDialog());
                return;
            } catch (Exception e2) {

            }
        }

        // Reached only when a catch branch itself threw. It shows the alert and dismisses once
        // more, this time without any guard.
        NetUtils.showAlert(context, "Error", "Please try again");
        EventBus.getDefault().post(new WizardEightActivity.DismissDialog());
    }

    /**
     * leadType here is the reverse of the flag: "1" when fromBusiness is false and "0" when it is
     * true. Every event from the handler goes to WizardSixActivity when fromBusiness is set and to
     * WizardFourActivity otherwise.
     */
    public static void addCustomerContact(final Context context, final Contact contact, String rid, final int position, final boolean fromBusiness) {
        String leadType = "";
        if (!fromBusiness)
            leadType = "1";
        else
            leadType = "0";

        Shared.loginUser = SessionStore.restoreFusionUser(context);
        String assignedTo = "";
        if (Shared.loginUser.repId != null && !Shared.loginUser.repId.isEmpty()) {
            assignedTo = Shared.loginUser.repId;
        }
        LogUtil.e("AAssRep" + assignedTo + "-" + leadType);
        Ion.with(context)
                .load("https://api.prospector.example/tf_prospector.php")
                .setTimeout(80000)
                .setBodyParameter("rid", assignedTo)
                .setBodyParameter("leadType", leadType)
                .setBodyParameter("name", contact.name)
                .setBodyParameter("cellphone", contact.number)
                .setBodyParameter("token", "YOUR_API_TOKEN")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        LogUtil.e("AAAssRes" + result);
                        setCustomerResult(context, e, result, contact, position, fromBusiness);
                    }
                });
    }

    /* Handles the server response for a contact added from the step 4 or step 6 wizard */
    private static void setCustomerResult(Context context, Exception e, String result, Contact contact, int position, boolean fromBusiness) {
        JSONObject dictionary;
        JSONArray array;
        try {
            array = new JSONArray(result);
            dictionary = array.getJSONObject(0);

            // Example: [{"ERROR":"Duplicate"}] with fromBusiness true posts
            // WizardSixActivity.DismissDialog and then shows "Duplicate" in the alert.
            if (dictionary.has("ERROR") && !dictionary.getString("ERROR").isEmpty()) {
                if (fromBusiness)
                    EventBus.getDefault().post(new WizardSixActivity.DismissDialog());
                else
                    EventBus.getDefault().post(new WizardFourActivity.DismissDialog());

                NetUtils.showAlert(context, "Error", dictionary.getString("ERROR"));
                return;
            }

            if (dictionary.has("CONNid")) {
                if (fromBusiness)
                    EventBus.getDefault().post(new WizardSixActivity.AddContactResult(contact,
                        position, dictionary.getString("CONNid")));
                else
                    EventBus.getDefault().post(new WizardFourActivity.AddContactResult(contact,
                            position, dictionary.getString("CONNid")));
            } else {
                if (fromBusiness)
                    EventBus.getDefault().post(new WizardSixActivity.AddContactResult(contact,position,null));
                else
                    EventBus.getDefault().post(new WizardFourActivity.AddContactResult(contact,position,null));

            }
            return;
        } catch (JSONException e1) {
            // If showAlert throws, neither wizard receives a DismissDialog from this branch.
            // Execution then continues to the unguarded code at the end.
            try {
                NetUtils.showAlert(context, "Error", "Please try again");
                if (fromBusiness)
                    EventBus.getDefault().post(new WizardSixActivity.DismissDialog());
                else
                    EventBus.getDefault().post(new WizardFourActivity.DismissDialog());
                return;
            } catch (Exception e2) {

            }
        } catch (Exception e1) {
            try {
                NetUtils.showAlert(context, "Error", "Please try again");
                if (fromBusiness)
                    EventBus.getDefault().post(new WizardSixActivity.DismissDialog());
                else
                    EventBus.getDefault().post(new WizardFourActivity.DismissDialog());
                return;
            } catch (Exception e2) {

            }
        }

        NetUtils.showAlert(context, "Error", "Please try again");
        if (fromBusiness)
            EventBus.getDefault().post(new WizardSixActivity.DismissDialog());
        else
            EventBus.getDefault().post(new WizardFourActivity.DismissDialog());
    }
    /**
     * toAdd decides which screen receives a successful result. isCustomer sets leadType as in the
     * step 8 method. fromDone is only passed through to MemberAreaProspector's result.
     */
    public static void addActiveContact(final Context context, final Contact contact, String rid, final int position, final boolean toAdd,
                                  final boolean isCustomer, final boolean fromDone) {
        String leadType = "";
        if (isCustomer)
            leadType = "1";
        else
            leadType = "0";
        Shared.loginUser = SessionStore.restoreFusionUser(context);
        String assignedTo = "";
        if (Shared.loginUser.repId != null && !Shared.loginUser.repId.isEmpty()) {
            assignedTo = Shared.loginUser.repId;
        }
        LogUtil.e("AAssRep" + assignedTo + " / " + leadType + contact.name +contact.number);
        Ion.with(context)
                .load("https://api.prospector.example/tf_prospector.php")
                .setTimeout(80000)
                .setBodyParameter("rid", assignedTo)
                .setBodyParameter("leadType", leadType)
                .setBodyParameter("name", contact.name)
                .setBodyParameter("cellphone", contact.number)
                .setBodyParameter("token", "YOUR_API_TOKEN")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        LogUtil.e("AAssresult" + result);
                        setResult(context, e, result, contact, position, toAdd, isCustomer, fromDone);
                    }
                });
    }

    /**
     * Success goes to AddNewContactActivity when toAdd is true and to MemberAreaProspector
     * otherwise. The ERROR branch and the catch branches always post
     * MemberAreaProspector.DismissDialog, whatever toAdd is.
     */
    private static void setResult(Context context, Exception e, String result, Contact contact, int position, boolean toAdd, boolean isCustomer, boolean fromDone) {
        JSONObject dictionary;
        JSONArray array;
        try {
            array = new JSONArray(result);
            dictionary = array.getJSONObject(0);

            if (dictionary.has("ERROR") && !dictionary.getString("ERROR").isEmpty()) {
                EventBus.getDefault().post(new MemberAreaProspector.DismissDialog());
                NetUtils.showAlert(context, "Error", dictionary.getString("ERROR"));
                return;
            }

            // Example: [{"CONNid":"7"}] with toAdd false posts
            // MemberAreaProspector.AddContactResult carrying "7", isCustomer and fromDone.
            if (dictionary.has("CONNid")) {
                if (toAdd)
                    EventBus.getDefault().post(new AddNewContactActivity.AddContactResult(contact,position, dictionary.getString("CONNid"), isCustomer));
                else
                    EventBus.getDefault().post(new MemberAreaProspector.AddContactResult(contact, position, dictionary.getString("CONNid"), isCustomer, fromDone));
            } else {
                if (toAdd)
                    EventBus.getDefault().post(new AddNewContactActivity.AddContactResult(contact,position,null, isCustomer));
                else
                    EventBus.getDefault().post(new MemberAreaProspector.AddContactResult(contact,position,null, isCustomer, fromDone));
            }
            return;
        } catch (JSONException e1) {
            try {
                NetUtils.showAlert(context, "Error", "Please try again");
                EventBus.getDefault().post(new MemberAreaProspector.DismissDialog());
                return;
            } catch (Exception e2) {

            }
        } catch (Exception e1) {
            try {
                NetUtils.showAlert(context, "Error", "Please try again");
                EventBus.getDefault().post(new MemberAreaProspector.DismissDialog());
                return;
            } catch (Exception e2) {

            }
        }

        NetUtils.showAlert(context, "Error", "Please try again");
        EventBus.getDefault().post(new MemberAreaProspector.DismissDialog());
    }

    /**
     * Sets SMS to "Y" for the contact's CONNid. rid comes from the caller rather than from the
     * restored session. No event is posted and no error is shown, so callers get no sign of
     * whether the post succeeded.
     */
    public static void messageSentPost(final Context context, final Contact contact, String assignedTo) {
        Ion.with(context)
                .load("https://api.prospector.example/tf_prospector.php")
                .setTimeout(80000)
                .setBodyParameter("rid", assignedTo)
                .setBodyParameter("CONNid", contact.CONNid)
                .setBodyParameter("SMS", "Y")
                .setBodyParameter("token", "YOUR_API_TOKEN")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        LogUtil.e("AAssA" + result);
                    }
                });
    }

    /**
     * Sends DEL set to "Y" for the contact's CONNid, following the same fire-and-log pattern as
     * messageSentPost.
     */
    public static void goToDonePost(final Context context, final Contact contact, String assignedTo) {
        Ion.with(context)
                .load("https://api.prospector.example/tf_prospector.php")
                .setTimeout(80000)
                .setBodyParameter("rid", assignedTo)
                .setBodyParameter("CONNid", contact.CONNid)
                .setBodyParameter("DEL", "Y")
                .setBodyParameter("token", "YOUR_API_TOKEN")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        LogUtil.e("AAss" + result);
                    }
                });
    }
}
