/*
 * Lets the user write a titled custom message, either new or replacing an existing one, tied to
 * the contact in the static contact field. The intent extras isEdit, num, title and desc choose
 * the mode and prefill the fields. A new message is prepended to the cached list in CacheDB,
 * followed by a RefreshData event. An edit is only posted as an EditMessageFinal event carrying
 * the message number and new text, and nothing is written to the cache here. Two buttons insert
 * link templates into the message at the cursor.
 */
package com.elviro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.db.CacheDB;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.Contact;
import com.elviro.model.MessageRssItem;
import com.elviro.model.MessageRssItemData;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CustomMessageActivity extends BaseActivity {

    /**
     * Static, so the caller must set it before starting this screen. Both save paths read
     * contact.id. onDestroy clears it, unless the screen is only being recreated.
     */
    public static Contact contact;
    private EditText messageEdit;
    private EditText titleEdit;
    private RelativeLayout backToGuest;
    private RelativeLayout addLayout;
    private RelativeLayout insertWealthAppLink;
    private RelativeLayout insertHealthAppLink;
    private boolean isEdit = false;
    private SmartTextView addText;
    /**
     * Number of the message being edited, taken from the num extra. It is only read on the edit
     * path and is null when the extra is missing.
     */
    private String num;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_custom_message);

        backToGuest = (RelativeLayout) this.findViewById(R.id.layout_back_to_guest);
        addLayout = (RelativeLayout) this.findViewById(R.id.layout_add);
        messageEdit = (EditText) findViewById(R.id.edit_message);
        titleEdit = (EditText) findViewById(R.id.edit_title);
        insertHealthAppLink = (RelativeLayout) findViewById(R.id.layout_insert_health_app_link);
        insertWealthAppLink = (RelativeLayout) findViewById(R.id.layout_insert_wealth_app_link);
        addText = (SmartTextView) this.findViewById(R.id.text_add);


        isEdit = getIntent().getBooleanExtra("isEdit", false);
        num = getIntent().getStringExtra("num");
        // Edit mode labels the button Edit and fills both fields from the title and desc extras.
        // Otherwise the button reads Save and the fields start empty.
        if (isEdit) {
            addText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),
                    "edit", "Edit"));
            titleEdit.setText(getIntent().getStringExtra("title"));
            messageEdit.setText(getIntent().getStringExtra("desc"));
        } else {
            addText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),
                    "save", "Save"));
        }

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both title and message are required. If either is empty an alert is shown and
                // the screen stays open, with nothing posted or saved.
                if (TextUtils.isEmpty(messageEdit.getText().toString()) ||
                        TextUtils.isEmpty(titleEdit.getText().toString())) {


                    AlertDialog.Builder adb = new AlertDialog.Builder(CustomMessageActivity.this);
                    adb.setMessage(LanguageJsonExtractor.getMessage(
                            SessionStore.restoreSavedLanguage(CustomMessageActivity.this),
                            "pleaseentertitlemessage", "Please enter a Title and Message!"
                    )).setCancelable(false)
                            .setPositiveButton(LanguageJsonExtractor.getMessage(
                                    SessionStore.restoreSavedLanguage(CustomMessageActivity.this),
                                    "ok", "OK"
                            ),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog ad = adb.create();
                    ad.show();
                } else {
                    if (isEdit) {
                        // Saving is left to whatever handles EditMessageFinal. The return keeps
                        // the add path below from also prepending a copy of the edited message.
                        EventBus.getDefault().post(new MessageRss.EditMessageFinal(num,
                                titleEdit.getText().toString(),
                                messageEdit.getText().toString(),
                                contact.id
                                )
                        );
                        CustomMessageActivity.this.finish();
                        CustomMessageActivity.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
                        return;
                    }
                    // Prepend the new message to the cached custom messages
                    ArrayList<MessageRssItem> messages = new ArrayList<MessageRssItem>();
                    // Returns null when nothing is cached yet, and then the list starts empty.
                    // Otherwise the cached list object itself is reused and grows by one.
                    MessageRssItemData cachedMessages = CacheDB.restoreCustomMessages(CustomMessageActivity.this);
                    if (cachedMessages!=null){
                        messages = cachedMessages.data;
                    }
                    MessageRssItem messageRssItem = new MessageRssItem();
                    // The number is the save time in milliseconds as a string, so two messages
                    // saved in the same millisecond would share it.
                    messageRssItem.num = (System.currentTimeMillis()) + "";
                    messageRssItem.description = messageEdit.getText().toString();
                    messageRssItem.title = titleEdit.getText().toString();
                    messageRssItem.contactID = contact.id;
                    // Index 0 puts the newest message first. For example, a cache holding two
                    // messages is saved back as three, with this one at the front.
                    messages.add(0,messageRssItem);
                    MessageRssItemData messageRssItemData = new MessageRssItemData();
                    messageRssItemData.data = messages;
                    CacheDB.saveAllCustomMessages(messageRssItemData,CustomMessageActivity.this);
                    // Posted only after the save, so any listener that reloads from the cache sees
                    // the new message.
                    EventBus.getDefault().post(new MessageRss.RefreshData());
                    CustomMessageActivity.this.finish();
                    CustomMessageActivity.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);

                }
            }
        });

        insertHealthAppLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The template goes in at the start of any selection, so selected text is kept
                // rather than replaced. The spaces on each side keep it apart from neighbouring
                // words. The health template differs from the wealth one only by its trailing /H
                // segment.
                messageEdit.getText().insert(messageEdit.getSelectionStart(), " http://apps.example/~~ENCRYPTED-repId-y-mobilenumber~~/H ");
            }
        });

        insertWealthAppLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageEdit.getText().insert(messageEdit.getSelectionStart(), " http://apps.example/~~ENCRYPTED-repId-y-mobilenumber~~ ");
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Cleared so a later instance does not pick up this screen's contact. A rotation keeps it
        // for the instance that replaces this one.
        if (!isChangingConfigurations()) {
            contact = null;
        }
        super.onDestroy();
    }
}
