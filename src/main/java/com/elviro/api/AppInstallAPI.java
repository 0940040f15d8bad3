/*
 * Sends two app-install requests with Ion. One reports a setup step for the logged-in rep and only
 * logs the reply. The other sends a list of contact ids and forwards the raw reply to subscribers
 * as a ContactResult event, using combineToOne to build that list.
 */
package com.elviro.api;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.activity.MemberAreaProspector;
import com.elviro.model.Contact;
import com.elviro.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AppInstallAPI {

    public static void postFinishSteps(final Context context, String step) {

        // The rep id is read from the session store on every call, and Shared.loginUser is
        // overwritten as a side effect.
        Shared.loginUser = SessionStore.restoreFusionUser(context);

        String MREPid = "";

        // With a null or empty repId, rid is still sent, as an empty string.
        if (Shared.loginUser.repId != null && !Shared.loginUser.repId.isEmpty())
            MREPid = Shared.loginUser.repId;

            Ion.with(context)
                    .load("https://www.push-service.example/tf_wizard_steps.php")
                    .setTimeout(80000)
                    .setBodyParameter("rid", MREPid)
                    .setBodyParameter("step", step)
                    .setBodyParameter("token", "YOUR_API_TOKEN")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            LogUtil.e("AAResult"+result);

                        }
                    });

    }



    public static void checkContact(final Context context, ArrayList<Contact> contacts) {

            Ion.with(context)
                    .load("https://www.push-service.example/tf_app_installs.php")
                    .setTimeout(80000)
                    .setBodyParameter("CONNidArray", combineToOne(contacts))
                    .setBodyParameter("token", "YOUR_API_TOKEN")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            // The exception is ignored, so subscribers get the event on failure
                            // too, when Ion passes a null result.
                            EventBus.getDefault().post(new MemberAreaProspector.ContactResult(result));

                        }
                    });

    }

    // Builds a JSON-style array of quoted contact ids
    public static String combineToOne(ArrayList<Contact> contacts) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        final int size = contacts.size();
        for (int i = 0; i < size; i++) {
            // Contacts with ids 7 and 9 give ["7","9"], and an empty list gives []. Ids are
            // inserted as they are, and a null id is written as "null".
            sb.append("\"").append(contacts.get(i).CONNid).append("\"");
            if(i+1 != size) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }


}
