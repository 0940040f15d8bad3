package com.elviro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.adapter.AlertsAdapter;
import com.elviro.db.CacheDB;
import com.elviro.fragment.AlertDialogFragment;
import com.elviro.model.Alert;
import com.elviro.model.AlertData;
import com.elviro.utils.DeviceUtils;
import com.elviro.widget.PreCachingLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Lists the cached alerts for the logged-in member, marks one read when it is opened, and deletes
 * them all on request. The stored badge count and launcher badge are kept in step.
 */
public class MemberAreaTeamNewsTeamAlerts extends BaseActivity {

    private TextView messageCount;
    private RelativeLayout backToGuest;
    private RecyclerView itemsList;
    private RelativeLayout clearAll;
    private RelativeLayout emptyViewLayout;
    /**
     * alerts is the filtered, reversed list bound to the adapter, so it is refilled in place and
     * never reassigned. finalData is the full cached list that gets written back.
     */
    private ArrayList<Alert> alerts = new ArrayList<>();
    private ArrayList<Alert> finalData = new ArrayList<>();
    private AlertsAdapter alertsAdapter;
    private PreCachingLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_member_team_news_team_alerts);

        // Registration lets ShowAlertEvent and AlertEvent reach this screen. It is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        messageCount = (TextView) findViewById(R.id.text_message_count);
        backToGuest = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        itemsList = (RecyclerView) findViewById(R.id.list_items);
        emptyViewLayout = (RelativeLayout) findViewById(R.id.layout_empty_view);
        clearAll = (RelativeLayout) findViewById(R.id.layout_delete_all);

        backToGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is only asked when alerts are shown. With an empty list the tap
                // does nothing.
                if (alerts.size() != 0) {

                    //Dialog for mass delete
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    deleteAllAlerts();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(MemberAreaTeamNewsTeamAlerts.this);
                    builder.setMessage("Are you sure you want to delete all alerts?")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            }
        });

        // Vertical list that lays out one extra screen height ahead
        layoutManager = new PreCachingLayoutManager(getBaseContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Lays out one extra screen height beyond the visible area.
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));

        itemsList.setLayoutManager(layoutManager);

        setupAdapter();



    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Shared.status = "start";
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setupAdapter() {
        // The adapter is created once over the alerts list. Later loads refill that same list and
        // notify.
        if (alertsAdapter == null) {
            alertsAdapter = new AlertsAdapter(this.getBaseContext(), alerts);

        }

        itemsList.setAdapter(alertsAdapter);
        loadFeed();

    }

    private void loadFeed() {

        // The stored count is shown first. If no alerts for this member remain, or the cache is
        // empty, it is reset to 0 on screen and in storage.
        int badgeCount = SessionStore.restoreIsBadgeCount(MemberAreaTeamNewsTeamAlerts.this);
        messageCount.setText("" + badgeCount);
        AlertData data = CacheDB.restoreAllAlerts(this);

        if (data != null) {
            alerts.clear();
            finalData.clear();
            // finalData keeps every cached alert, including other members' ones, so saving it back
            // drops none of them.
            finalData.addAll(data.data);
            alerts.addAll(filterAlerts(data.data));

            if (alerts.size() == 0) {
                messageCount.setText("0");
                SessionStore.saveIsBadgeCount(MemberAreaTeamNewsTeamAlerts.this, 0);
                emptyViewLayout.setVisibility(View.VISIBLE);
            } else {
                emptyViewLayout.setVisibility(View.GONE);
            }

            alertsAdapter.notifyDataSetChanged();
        } else {
            messageCount.setText("0");
            SessionStore.saveIsBadgeCount(MemberAreaTeamNewsTeamAlerts.this, 0);
            emptyViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps only the alerts addressed to the logged-in member, newest first.
     */
    private ArrayList<Alert> filterAlerts(ArrayList<Alert> data) {
        ArrayList<Alert> newData = new ArrayList<>();


        for (int i = 0; i < data.size(); i++) {
            // equals is called on each alert's repID, so every cached alert needs a non-null
            // repID.
            if (data.get(i).repID.equals(Shared.loginUser.repId)) {
                newData.add(data.get(i));
            }
        }

        // A cached list [a, b, c] is shown as [c, b, a].
        Collections.reverse(newData);
        return newData;
    }

    /**
     * Only an unread alert changes anything, so reopening a read one leaves the count alone. The
     * cached copy is found by millis, and the count drops by one per alert, for example from 3 to
     * 2.
     */
    private void changeAlertStatus(Alert alert, int position) {
        if (alert.isNew) {
            alerts.get(position).isNew = false;


            for (int i = 0; i < finalData.size(); i++) {
                if (finalData.get(i).millis.equals(alert.millis)) {

                    int counter = SessionStore.restoreIsBadgeCount(MemberAreaTeamNewsTeamAlerts.this);
                    counter--;

                    messageCount.setText("" + counter);

                    if (counter == 0) {
                        ShortcutBadger.applyCount(this, 0);
                    } else {
                        ShortcutBadger.applyCount(this, counter);
                    }
                    SessionStore.saveIsBadgeCount(MemberAreaTeamNewsTeamAlerts.this, counter);
                    // Other screens are notified so they reload their badges.
                    EventBus.getDefault().post(new NewMemberAreaActivity.NotifEvent());
                    EventBus.getDefault().post(new ProfileActivity.NotifEvent());
                    EventBus.getDefault().post(new MemberAreaTeamNews.NotifEvent());
                    EventBus.getDefault().post(new MemberAreaHome.NotifEvent());

                    finalData.get(i).isNew = false;
                    break;
                }
            }
            // The whole cached list is saved, not just this member's alerts.
            AlertData data = new AlertData();
            data.data = finalData;

            CacheDB.saveAllAlerts(data, MemberAreaTeamNewsTeamAlerts.this);
            alertsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The alert is marked read before its dialog is shown.
     */
    public void onEventMainThread(ShowAlertEvent e) {
        changeAlertStatus(e.alert, e.position);
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(e.alert);
        alertDialog.show(getFragmentManager(), "Alert");
    }

    /**
     * Nothing happens if the cache holds no alert data.
     */
    public void deleteAllAlerts() {

        AlertData alertData = CacheDB.restoreAllAlerts(MemberAreaTeamNewsTeamAlerts.this);
        if (alertData != null) {
            ArrayList<Alert> newData = alertData.data;
            ArrayList<Alert> tempData = alertData.data;
            // For each shown alert, the first cached entry with the same repID is removed. So n
            // shown alerts remove n cached entries.
            for (int i = 0; i < alerts.size(); i++) {
                for (int j = 0; j < tempData.size(); j++) {
                    if (tempData.get(j).repID.equals(alerts.get(i).repID)) {
                        newData.remove(tempData.get(j));
                        break;
                    }
                }
            }

            AlertData data = new AlertData();
            data.data = newData;

            CacheDB.saveAllAlerts(data, this);
            // The badge is zeroed everywhere: launcher, storage, this screen and the other
            // screens.
            ShortcutBadger.applyCount(this, 0);
            SessionStore.saveIsBadgeCount(MemberAreaTeamNewsTeamAlerts.this, 0);
            messageCount.setText("0");
            EventBus.getDefault().post(new NewMemberAreaActivity.NotifEvent());
            EventBus.getDefault().post(new ProfileActivity.NotifEvent());
            EventBus.getDefault().post(new MemberAreaTeamNews.NotifEvent());
            EventBus.getDefault().post(new MemberAreaHome.NotifEvent());
            emptyViewLayout.setVisibility(View.VISIBLE);
            alerts.clear();
            alertsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Reloads the list from the cache.
     */
    public void onEventMainThread(AlertEvent e) {
        loadFeed();
    }

    /**
     * position indexes the shown alerts list, not the full cached list.
     */
    public static class ShowAlertEvent {

        public Alert alert;
        public int position;

        public ShowAlertEvent(Alert alert, int position) {
            this.alert = alert;
            this.position = position;
        }
    }

    public static class AlertEvent {

    }
}
