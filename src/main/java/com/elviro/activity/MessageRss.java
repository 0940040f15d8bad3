/*
 * Shows message templates in two tabs and sends a chosen one to the contact held in the static
 * contact field. One tab holds messages parsed from a remote RSS feed and the other holds custom
 * messages kept in CacheDB. Loading runs in order: onCreate restores the cached lists,
 * setupAdapter posts ParseMessages, onEventAsync parses the feed off the main thread and posts
 * ParseMessagesResult back to a main-thread handler. A tapped item arrives as MessageEvent or
 * CustomMessageEvent, gets its placeholders filled by getProperMessage and opens the SMS app;
 * onActivityResult then asks the user whether it was sent before saving it and posting a
 * SentMessageEvent. SendMessageEvent instead sends through SmsManager after a permission check,
 * and broadcast receivers registered in onResume report the outcome.
 */
package com.elviro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.adapter.CustomMessagesAdapter;
import com.elviro.adapter.MessagesAdapter;
import com.elviro.db.CacheDB;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.Contact;
import com.elviro.model.MessageRssItem;
import com.elviro.model.MessageRssItemData;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.NetUtils;
import com.elviro.views.SmartTextView;
import com.elviro.widget.PreCachingLayoutManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * EventBus finds the onEventAsync and onEventMainThread methods by name and parameter type, so
 * each handler runs only while the activity is registered, from onCreate to onDestroy.
 */
public class MessageRss extends BaseActivity{
    private RelativeLayout backToGuest;
    private RelativeLayout addNewLayout;
    private RelativeLayout customMessagesLayout;
    private RelativeLayout webMessagesLayout;
    private SmartTextView emptyText;
    /**
     * Feed messages already saved to history by saveMessage, handed to MessagesAdapter with
     * rssItems. saveMessage refills it with clear and addAll rather than reassigning it, so the
     * list given to the adapter in setupAdapter is the one that changes.
     */
    private ArrayList<MessageRssItem> alreadyThereRssItems = new ArrayList<>();
    /**
     * Items from the latest feed parse; the ParseMessagesResult handler refills this same list
     * object in place.
     */
    private ArrayList<MessageRssItem> rssItems = new ArrayList<>();
    /**
     * Custom messages; delete, edit and refresh replace this reference with a new list, which is
     * why those handlers also build a new CustomMessagesAdapter.
     */
    private ArrayList<MessageRssItem> customItems = new ArrayList<>();
    /**
     * Set from outside before this screen starts and passed on to CustomMessageActivity the same
     * way. Parsing, placeholder filling and sending all dereference it, so it must be non-null
     * while the screen is in use.
     */
    public static Contact contact;

    private RecyclerView messagesList;
    private PreCachingLayoutManager layoutManager;
    private MessagesAdapter messagesAdapter;
    private CustomMessagesAdapter customMessagesAdapter;
    /**
     * Last tapped item; saveMessage stores this object in the history.
     */
    private MessageRssItem messageSelected;
    /**
     * Shared by the feed load and by sending; the SMS receivers and the result and error handlers
     * dismiss whichever dialog is current.
     */
    private ProgressDialog progressDialog;

    /**
     * Both receivers are created afresh in each onResume and unregistered in the next onPause.
     */
    private BroadcastReceiver sentStatusReceiver;
    private BroadcastReceiver deliveredStatusReceiver;

    /**
     * Kept in fields because the permission callback carries no payload;
     * onRequestPermissionsResult reads them to send once permission is granted.
     */
    private String selectedMessage;
    private String selectedNumber;

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, so the receivers listen only while the activity is in the
        // foreground.
        registerSMS();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(sentStatusReceiver);
        unregisterReceiver(deliveredStatusReceiver);
    }

    public void registerSMS(){
        sentStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Closes the "Sending Message...." dialog that sendMessage opened.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String result = "";

                // The result code is the one the system sets on the sent PendingIntent created in
                // sendSMS.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        result = "Message Sent Successfully!!";

                        // addNewLayout is hidden only while the web tab is active, so only feed
                        // messages go into the history; custom messages are not saved here.
                        if (addNewLayout.getVisibility() == View.GONE) {
                            saveMessage();
                        }

                        // Extras on the starting intent choose which screen's SentMessageEvent is
                        // posted; with neither extra set, MemberAreaProspector receives it.
                        if (getIntent().getBooleanExtra("fromWizardCustomer", false)) {
                            EventBus.getDefault().post(new WizardFiveActivity.SentMessageEvent(contact, true));
                        } else if (getIntent().getBooleanExtra("fromWizardBusiness", false)) {
                            EventBus.getDefault().post(new WizardSevenActivity.SentMessageEvent(contact, true));
                        } else {
                            EventBus.getDefault().post(new MemberAreaProspector.SentMessageEvent(contact, true));
                        }
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        result = "Message Not Sent!!";
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        result = "Message Not Sent!! : Kindly check if Airplane Mode is on!";
                        break;
                    default:
                        result = "Message Not Sent!!";
                }

                Toast.makeText(MessageRss.this, result, Toast.LENGTH_SHORT).show();
            }

        };

        // On success this repeats the sent receiver's work. saveMessage skips an item already
        // stored with the same num, language and contactID, so the second save adds no duplicate.
        deliveredStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String result = "";

                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        result = "Message Sent Successfully!!";

                        if (addNewLayout.getVisibility() == View.GONE) {
                            saveMessage();
                        }

                        if (getIntent().getBooleanExtra("fromWizardCustomer", false)) {
                            EventBus.getDefault().post(new WizardFiveActivity.SentMessageEvent(contact, true));
                        } else if (getIntent().getBooleanExtra("fromWizardBusiness", false)) {
                            EventBus.getDefault().post(new WizardSevenActivity.SentMessageEvent(contact, true));
                        } else {
                            EventBus.getDefault().post(new MemberAreaProspector.SentMessageEvent(contact, true));
                        }
                        break;
                    default:
                        result = "Message Not Sent!!";
                }

                Toast.makeText(MessageRss.this, result, Toast.LENGTH_SHORT).show();
            }
        };

        // These action strings must match the Intents that sendSMS wraps in its PendingIntents, or
        // no status ever arrives.
        registerReceiver(sentStatusReceiver, new IntentFilter("SMS_SENT"));
        registerReceiver(deliveredStatusReceiver, new IntentFilter("SMS_DELIVERED"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_message_rss);
        // Must come before setupAdapter, which posts ParseMessages; without a registered
        // subscriber that event would reach no handler.
        EventBus.getDefault().register(this);

        // Returns null when nothing is cached, in which case the empty list from the field
        // initializer stays.
        MessageRssItemData oldData = CacheDB.restoreMessages(this);
        if (oldData != null) {
            alreadyThereRssItems = oldData.data;
        }

        MessageRssItemData oldDataCustom = CacheDB.restoreCustomMessages(this);
        if (oldDataCustom != null) {
            customItems = oldDataCustom.data;
        }

        addNewLayout = (RelativeLayout)findViewById(R.id.layout_add_new);
        customMessagesLayout = (RelativeLayout)findViewById(R.id.layout_custom_messages);
        webMessagesLayout = (RelativeLayout)findViewById(R.id.layout_web_messages);
        emptyText = (SmartTextView)findViewById(R.id.text_empty);

        // The screen opens on the web tab, and this hidden state is what saveMessage and the send
        // paths test to tell which tab is active.
        addNewLayout.setVisibility(View.GONE);

        backToGuest = (RelativeLayout)findViewById(R.id.layout_back_to_guest);
        messagesList = (RecyclerView) findViewById(R.id.list_messages);
        layoutManager = new PreCachingLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
        messagesList.setLayoutManager(layoutManager);
        setupAdapter();
        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });
        addNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is handed over through a static field, not an intent extra.
                CustomMessageActivity.contact = contact;
                Intent nextActivity = new Intent(MessageRss.this, CustomMessageActivity.class);
                startActivity(nextActivity);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        webMessagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the add button marks the web tab as active, which the send receivers and
                // onActivityResult check before saving.
                addNewLayout.setVisibility(View.GONE);
                customMessagesLayout.setBackgroundResource(R.drawable.main_bar);
                webMessagesLayout.setBackgroundResource(R.drawable.main_bar_selected);
                messagesList.setAdapter(messagesAdapter);
                messagesAdapter.notifyDataSetChanged();

                // The empty text reflects whichever list the selected tab shows.
                if (rssItems.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        });

        customMessagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the add button marks the custom tab as active, so messages sent from
                // here are not added to the history.
                addNewLayout.setVisibility(View.VISIBLE);
                customMessagesLayout.setBackgroundResource(R.drawable.main_bar_selected);
                webMessagesLayout.setBackgroundResource(R.drawable.main_bar);
                messagesList.setAdapter(customMessagesAdapter);
                customMessagesAdapter.notifyDataSetChanged();

                if (customItems.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The static field outlives the activity, so it is cleared to drop the reference to this
        // contact.
        contact = null;
        super.onDestroy();
    }

    /**
     * Each adapter is created only once, while every call still starts a new feed fetch through
     * loadFeed.
     */
    private void setupAdapter() {
        if (messagesAdapter == null)
            messagesAdapter = new MessagesAdapter(getBaseContext(), rssItems, alreadyThereRssItems);

        if (customMessagesAdapter == null)
            customMessagesAdapter = new CustomMessagesAdapter(getBaseContext(), customItems);

        messagesList.setAdapter(messagesAdapter);
        loadFeed();
    }

    private void loadFeed(){
        // The four-argument show makes the dialog indeterminate and not cancelable by the user;
        // only the ParseMessagesResult or Error handler closes it.
        progressDialog = ProgressDialog.show(this,"","Fetching Messages...",true);
        // EventBus delivers this to onEventAsync on a background thread, keeping the network read
        // off the main thread.
        EventBus.getDefault().post(new ParseMessages());
    }

    /**
     * Empty event posted when parsing fails. Inside this class the simple name Error refers to
     * this type, not java.lang.Error.
     */
    public class Error {

    }

    /**
     * Empty event that triggers a feed parse.
     */
    public class ParseMessages {

    }

    /**
     * Carries the parsed list from the background thread to the main-thread handler.
     */
    public class ParseMessagesResult {
        public ArrayList<MessageRssItem> rssItems;

        public ParseMessagesResult(ArrayList<MessageRssItem> rssItems) {
            this.rssItems = rssItems;
        }
    }

    /**
     * Runs on a background thread, so it touches no views and hands its result back by posting an
     * event. For a feed with two item elements, each holding title, content:encoded and link, it
     * posts two items numbered "1" and "2".
     */
    public void onEventAsync(ParseMessages parseMessages) {
        InputStream stream = null;
        try{
            // The customerMessage extra picks which feed URL LinksUtil returns.
            boolean isCustomerMessage = getIntent().getBooleanExtra("customerMessage", false);
            ArrayList<MessageRssItem> messageItems = new ArrayList<>();
            int messengNo = 0;
            URL url = new URL(LinksUtil.getProperSMSRss(this, isCustomerMessage));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing off, getName returns the prefixed name, which is why the
            // content body is matched as the literal "content:encoded".
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            // The stream is assigned inside the call so the finally block can close it.
            xpp.setInput(stream = getInputStream(url), "UTF_8");

            boolean insideItem = false;
            int eventType = xpp.getEventType();
            // Placeholder object, so reaching an item's end tag never dereferences null even when
            // the item had no title.
            MessageRssItem item = new MessageRssItem();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (xpp.getName().equalsIgnoreCase("title")) {
                        // A channel-level title outside any item is ignored. Each item title
                        // starts a new object, so within an item, description and link are kept
                        // only when they come after the title.
                        if (insideItem) {
                            item = new MessageRssItem();
                            item.title = xpp.nextText();
                            // Numbers follow feed order, starting at 1; this num is what
                            // saveMessage compares when checking for duplicates.
                            messengNo++;
                            item.num = String.valueOf(messengNo);
                        }
                    } else if (xpp.getName().equalsIgnoreCase("content:encoded")) {
                        if (insideItem)
                            item.description = xpp.nextText();

                    } else if (xpp.getName().equalsIgnoreCase("link")) {
                        if(insideItem)
                            item.link = xpp.nextText();
                    } else if (xpp.getName().equalsIgnoreCase("num")) {
                    }

                } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
                    insideItem = false;
                    // A null contact throws here, which the catch below turns into an Error event.
                    item.contactID = contact.id;
                    item.language = SessionStore.restoreSavedLanguage(this);
                    messageItems.add(item);
                }

                // nextText has already moved the parser to the element's end tag, so this step
                // continues after it.
                eventType = xpp.next(); //move to next element
            }

            // Delivered to onEventMainThread(ParseMessagesResult) on the main thread.
            EventBus.getDefault().post(new ParseMessagesResult(messageItems));
        }
        catch (Exception e) {
            // On any failure, rssItems keeps its previous content; the handler only closes the
            // progress dialog.
            EventBus.getDefault().post(new Error());
        } finally {
            // Runs on success and on failure alike.
            NetUtils.close(stream);
        }
    }

    /**
     * Returns null instead of throwing when the connection cannot be opened.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces each digit with a fixed letter and drops every other character. For example, "+1
     * 20" keeps 1, 2 and 0 and gives "ars". A null argument throws a NullPointerException.
     */
    public String processEncryptedMessage(String number) {
        String result = "";
        char[] chars = number.toCharArray();

        for (char aChar : chars) {
            if (aChar == '0') {
                result += "s";
            } else if (aChar == '1') {
                result += "a";
            } else if (aChar == '2') {
                result += "r";
            } else if (aChar == '3') {
                result += "u";
            } else if (aChar == '4') {
                result += "i";
            } else if (aChar == '5') {
                result += "n";
            } else if (aChar == '6') {
                result += "e";
            } else if (aChar == '7') {
                result += "x";
            } else if (aChar == '8') {
                result += "z";
            } else if (aChar == '9') {
                result += "d";
            }
        }

        return result;
    }

    /**
     * progressDialog was set by loadFeed before this event could arrive.
     */
    public void onEventMainThread(ParseMessagesResult parseMessagesResult) {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Refilling in place keeps the list object that MessagesAdapter was built with.
        rssItems.clear();
        rssItems.addAll(parseMessagesResult.rssItems);

        if (rssItems.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        messagesAdapter.notifyDataSetChanged();
    }

    public static class CustomMessageEvent {
        public MessageRssItem item;

        public CustomMessageEvent(MessageRssItem item) {
            this.item = item;
        }
    }

    public void onEventMainThread(CustomMessageEvent messageEvent) {
        messageSelected = messageEvent.item;

        // Custom messages lose their "~" characters and get the app link that their buttons insert.
        String message = getProperMessage(messageEvent.item.description.replace("~", ""));
        // The dollar-free body is passed as the SMS text to the chosen contact.
        newSendMessage(contact, message);
    }

    /**
     * Opens the messaging app with the number and body filled in; the result returns through
     * onActivityResult under request code 1001. The app's result code is not used; the dialog
     * there asks the user instead.
     */
    private void newSendMessage(Contact contact, String message) {
        Uri uri = Uri.parse("smsto:" + contact.number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", message);
        startActivityForResult(intent, 1001);
    }

    /**
     * Replaces placeholders in order. SITENAME contains NAME, so it must be replaced before NAME,
     * or "SITENAME" would become "SITE" followed by the first name. The contains checks are
     * case-sensitive.
     */
    public String getProperMessage(String message) {
        String proper = message;

        if (proper.contains("ENCRYPTED-repId-y-mobilenumber")) {
            // Joins three digit-mapped parts with "y": the contact's CONNid, the logged-in user's
            // repId, and the contact number with "+" and whitespace removed. For example, "+1 234"
            // becomes "1234" and then "arui".
            String builtMessage = processEncryptedMessage(contact.CONNid)
                    + "y" + processEncryptedMessage(Shared.loginUser.repId)
                    + "y" + processEncryptedMessage(contact.number.replace("+", "").replaceAll("\\s+",""));
            proper = proper.replace("ENCRYPTED-repId-y-mobilenumber", builtMessage);
        }

        if (proper.contains("SITENAME")) {
            proper = proper.replace("SITENAME", Shared.loginUser.sitename);
        }

        // Uses the text before the first space, so "Ana Maria Lopez" gives "Ana". String.replace
        // changes every occurrence of the token.
        if (proper.contains("NAME")) {
            String name = contact.name;

            if (contact.name.contains(" ")) {
                String[] names = contact.name.split(" ");
                name = names[0];
            }

            proper = proper.replace("NAME", name);
        }

        return proper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code newSendMessage uses.
        if (requestCode == 1001) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // The Handler is bound to the main thread, so the delayed task may
                            // update views. It runs the same save and event posting as the SMS
                            // receivers.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Only feed messages sent from the web tab are saved to the
                                    // history.
                                    if (addNewLayout.getVisibility() == View.GONE) {
                                        saveMessage();
                                    }

                                    if (getIntent().getBooleanExtra("fromWizardCustomer", false)) {
                                        EventBus.getDefault().post(new WizardFiveActivity.SentMessageEvent(contact, true));
                                    } else if (getIntent().getBooleanExtra("fromWizardBusiness", false)) {
                                        EventBus.getDefault().post(new WizardSevenActivity.SentMessageEvent(contact, true));
                                    } else {
                                        EventBus.getDefault().post(new MemberAreaProspector.SentMessageEvent(contact, true));
                                    }
                                }
                            }, 100);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            // The string resource is the default; three saved language names override it, and any
            // other language keeps the resource text.
            String dlalogLabel = getResources().getString(R.string.was_the_message_sent);
            // Check is there's a chosen language saved
            String appLanguage = SessionStore.restoreSavedLanguage(this);
            /** If app is in Spanish, Korean or French **/
            if (appLanguage.equals("Español")) {
                dlalogLabel = "¿El mensaje fue enviado?";
            } else if (appLanguage.equals("한국어")) {
                dlalogLabel = "메시지가 전송 되었습니까?";
            } else if (appLanguage.equals("Français")) {
                dlalogLabel = "Le message a-t-il été envoyé?";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(dlalogLabel)
                    .setPositiveButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "Yes", "Yes"), dialogClickListener)
                    .setNegativeButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "No", "No"), dialogClickListener).show();
        }
    }

    public static class MessageEvent {
        public MessageRssItem item;

        public MessageEvent(MessageRssItem item) {
            this.item = item;
        }
    }

    /**
     * Builds the text for a tapped feed message. For example, the description "Hi NAME~" with link
     * "site/CONNid", contact name "Ana Lee" and CONNid "12" gives "Hi Ana" on one line and
     * "site/ar" on the next.
     */
    public void onEventMainThread(MessageEvent messageEvent) {
        messageSelected = messageEvent.item;

        String link = messageEvent.item.link == null ? "" : messageEvent.item.link;
        // The CDATA markers are removed only in this exact form, including the inner spaces.
        String message = messageEvent.item.description
                .replace("<![CDATA[ ", "")
                .replace(" ]]>", "")
                .replace("~", "");

        link = link.replace("~", "");

        // When the contact has no CONNid, the placeholder stays in the text unchanged.
        if (link.contains("CONNid") && contact.CONNid != null) {
            link = link.replace("CONNid", processEncryptedMessage(contact.CONNid));
        }

        if (link.contains("SITENAME")) {
            link = link.replace("SITENAME", Shared.loginUser.sitename);
        }

        if (message.contains("CONNid") && contact.CONNid != null) {
            message = message.replace("CONNid", processEncryptedMessage(contact.CONNid));
        }

        if (message.contains("SITENAME")) {
            message = message.replace("SITENAME", Shared.loginUser.sitename);
        }

        message = getProperMessage(message);
        // The link is appended even when empty, which leaves a trailing newline.
        message = message + "\n" + link;

        newSendMessage(contact, message);
    }

    /**
     * The feed load failed; only the progress dialog is closed, and the lists are left as they
     * were.
     */
    public void onEventMainThread(Error error) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Event asking this screen to send text straight through SmsManager instead of the messaging
     * app.
     */
    public static class SendMessageEvent {
        public String message;
        public String phoneNumber;

        public SendMessageEvent(String phoneNumber, String message) {
            this.phoneNumber = phoneNumber;
            this.message = message;
        }
    }

    /**
     * Stores the payload first, because a permission request may defer the send to
     * onRequestPermissionsResult.
     */
    public void onEventMainThread(SendMessageEvent event) {
        selectedMessage = event.message;
        selectedNumber = event.phoneNumber;

        checkIfSmsIsAllowed();
    }

    /**
     * The broadcast receivers dismiss this dialog once the system reports the send status.
     */
    public void sendMessage(String phoneNumber, String message) {
        progressDialog = ProgressDialog.show(this,"","Sending Message....",true);
        try {
            sendSMS(phoneNumber,message);
        } catch (RuntimeException e) {
            // The caller shows what went wrong; the sending dialog must not stay over it.
            progressDialog.dismiss();
            throw e;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the request code passed to requestPermissions in checkIfSmsIsAllowed.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Sends the number and text saved by the SendMessageEvent handler.
                    sendMessage(selectedNumber, selectedMessage);
                } else {
                    NetUtils.showAlert(this, "ALERT", "Please allow read contacts permission!");
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * On API 22 and lower, permissions are granted at install, so the message is sent at once. On
     * newer versions a missing SEND_SMS grant triggers a request, and the send resumes in
     * onRequestPermissionsResult. A thrown exception becomes an alert.
     */
    public void checkIfSmsIsAllowed() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                sendMessage(selectedNumber, selectedMessage);
            } catch (Exception e) {
                NetUtils.showAlert(this, "ALERT", "Please try again later!");
            }
        } else if (checkSelfPermission(Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 1);
        } else {
            try {
                sendMessage(selectedNumber, selectedMessage);
            } catch (Exception e) {
                NetUtils.showAlert(this, "ALERT", "Please try again later!");
            }
        }
    }

    /**
     * Both PendingIntents broadcast the action strings the receivers in registerSMS listen for,
     * with request code 0 and no flags.
     */
    private void sendSMS(String phoneNumber, String message) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

        // Longer text is split with divideMessage and sent as one multipart message. Every part
        // gets the same sent and delivered intents, so the receivers can run once per part.
        if (message.length() > 160) {
            SmsManager smsManager = SmsManager.getDefault();

            ArrayList<String> parts = smsManager.divideMessage(message);

            int partsCount = parts.size();

            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();

            for (int i = 0; i < partsCount; i++) {
                sentIntents.add(sentPI);
                deliveryIntents.add(deliveredPI);
            }

            smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);
        } else {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
        }
    }

    /**
     * Appends messageSelected to the cached history unless an entry with the same num, language
     * and contactID exists, then writes the list back and refreshes the web tab.
     */
    private void saveMessage() {
        ArrayList<MessageRssItem> allItems = new ArrayList<>();
        MessageRssItemData oldData = CacheDB.restoreMessages(this);
        if(oldData != null){
            allItems = oldData.data;

            int itemCount = allItems.size();
            boolean isAlreadyMessage = false;

            try {
                // An item without num is always appended. An exception during the comparison is
                // only printed, and the item is then appended unless a match was found first.
                if (messageSelected.num != null) {
                    for (int i=0; i<itemCount; i++) {
                        if (allItems.get(i).num.equals(messageSelected.num) && allItems.get(i).language.equals(messageSelected.language) && allItems.get(i).contactID.equals(messageSelected.contactID)) {
                            isAlreadyMessage = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isAlreadyMessage) {
                allItems.add(messageSelected);
            }
        } else {
            allItems.add(messageSelected);
        }

        // Refilled in place, so the list passed to MessagesAdapter shows the new history.
        alreadyThereRssItems.clear();
        alreadyThereRssItems.addAll(allItems);

        // The empty text follows rssItems, the web tab's list, since saving happens only from that
        // tab.
        if (rssItems.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        messagesAdapter.notifyDataSetChanged();

        MessageRssItemData data = new MessageRssItemData();
        data.data = allItems;
        // Saves the whole list, so the cache holds exactly what was read plus any new item.
        CacheDB.saveAllMessages(data, this);
    }

    /**
     * Event carrying the num of a custom message to delete after confirmation.
     */
    public static class DeleteMessage {
        public String num;

        public DeleteMessage(String num) {
            this.num = num;
        }
    }

    /**
     * Removes the first cached custom message whose num matches, saves the list and rebuilds the
     * custom adapter; when nothing is cached it does nothing. The loop stops after removing
     * because remove shifts later indices and itemCount would then run past the end.
     */
    public void deleteItem(String num) {
        ArrayList<MessageRssItem> allItems = new ArrayList<>();

        MessageRssItemData oldData = CacheDB.restoreCustomMessages(this);
        if(oldData != null) {
            allItems = oldData.data;
            int itemCount = allItems.size();

            for (int i=0; i< itemCount; i++) {
                if (allItems.get(i).num.equals(num)) {
                    allItems.remove(i);
                    break;
                }
            }

            MessageRssItemData data = new MessageRssItemData();
            data.data = allItems;
            CacheDB.saveAllCustomMessages(data, this);

            customItems = allItems;
            // customItems now points to a different list, so a new adapter is built for it.
            customMessagesAdapter = new CustomMessagesAdapter(getBaseContext(), customItems);

            if (customItems.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

            messagesList.setAdapter(customMessagesAdapter);
            customMessagesAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(DeleteMessage deleteMessage) {
        // Final so the anonymous listener below can capture it.
        final String num = deleteMessage.num;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Deletion happens only on the positive button; the negative button just
                        // closes the dialog.
                        deleteItem(num);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "deletedialogtext", "Are you sure you want to delete message?"))
                .setPositiveButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "Yes", "Yes"), dialogClickListener)
                .setNegativeButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this), "No", "No"), dialogClickListener).show();
    }

    /**
     * Event that opens CustomMessageActivity in edit mode for one custom message.
     */
    public static class EditMessage {
        public String num;
        public String title;
        public String description;

        public EditMessage(String num, String title, String description) {
            this.num = num;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Passes the message through the isEdit, num, title and desc extras and the contact through
     * the static field.
     */
    public void onEventMainThread(EditMessage editMessage) {
        CustomMessageActivity.contact = contact;
        Intent nextActivity = new Intent(MessageRss.this, CustomMessageActivity.class);
        nextActivity.putExtra("isEdit", true);
        nextActivity.putExtra("num", editMessage.num);
        nextActivity.putExtra("title", editMessage.title);
        nextActivity.putExtra("desc", editMessage.description);
        startActivity(nextActivity);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Event that reloads the custom messages from CacheDB.
     */
    public static class RefreshData {}

    public void onEventMainThread(RefreshData refreshData) {
        // If nothing is cached, the current customItems list is kept.
        MessageRssItemData oldDataCustom = CacheDB.restoreCustomMessages(this);

        if (oldDataCustom != null) {
            customItems = oldDataCustom.data;
        }

        customMessagesAdapter = new CustomMessagesAdapter(getBaseContext(), customItems);

        if (customItems.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // Shows the custom list no matter which tab is highlighted.
        messagesList.setAdapter(customMessagesAdapter);
        customMessagesAdapter.notifyDataSetChanged();
    }

    /**
     * Event carrying the edited title and description for the custom message with the given num.
     */
    public static class EditMessageFinal {
        public String num;
        public String title;
        public String description;
        public String contact;

        public EditMessageFinal(String num, String title, String description, String contact) {
            this.num = num;
            this.title = title;
            this.description = description;
            this.contact = contact;
        }
    }

    /**
     * Updates the first cached custom message whose num matches, then saves the list and shows it.
     * With no match the list is saved unchanged; with nothing cached, nothing happens.
     */
    public void onEventMainThread(EditMessageFinal editMessage) {
        ArrayList<MessageRssItem> allItems = new ArrayList<>();

        MessageRssItemData oldData = CacheDB.restoreCustomMessages(this);
        if (oldData != null) {
            allItems = oldData.data;
            int itemCount = allItems.size();

            for (int i=0; i<itemCount; i++) {
                if (allItems.get(i).num.equals(editMessage.num)) {
                    allItems.get(i).title = editMessage.title;
                    allItems.get(i).description = editMessage.description;
                    break;
                }
            }

            MessageRssItemData data = new MessageRssItemData();
            data.data = allItems;
            CacheDB.saveAllCustomMessages(data, this);

            customItems = allItems;
            customMessagesAdapter = new CustomMessagesAdapter(getBaseContext(), customItems);
            messagesList.setAdapter(customMessagesAdapter);
            customMessagesAdapter.notifyDataSetChanged();
        }
    }
}
