package com.elviro.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.adapter.GuestAlertsAdapter;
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

public class GuestAlerts extends BaseGuestActivity {

    private RecyclerView itemsList;
    private PreCachingLayoutManager layoutManager;
    private GuestAlertsAdapter alertsAdapter;
    private ArrayList<Alert> alerts = new ArrayList<>();
    private ArrayList<Alert> finalData = new ArrayList<>();

    private RelativeLayout backToGuest;
    private RelativeLayout emptyViewLayout;
    private TextView messageCount;
    private RelativeLayout clearAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_member_team_news_team_alerts);
        EventBus.getDefault().register(this);
        messageCount = (TextView)findViewById(R.id.text_message_count);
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
                if(alerts.size() != 0) {

                    AlertDialog.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    deleteAllAlerts();
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(GuestAlerts.this);
                    builder.setMessage("Are you sure you want to delete all alerts?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            }
        });



        layoutManager = new PreCachingLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
        itemsList.setLayoutManager(layoutManager);

        setupAdapter();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setupAdapter() {
        if(alertsAdapter == null) {
            alertsAdapter = new GuestAlertsAdapter(getBaseContext(), alerts);
        }
        itemsList.setAdapter(alertsAdapter);
        loadFeed();
    }

    private void loadFeed(){
        int count = SessionStore.restoreIsGuestBadgeCount(GuestAlerts.this);
        messageCount.setText(count+"");
        //Restore the messages from the Cache Database.
        AlertData data = CacheDB.restoreGuestAlerts(GuestAlerts.this);
        if(data != null) {
            alerts.clear();
            finalData.clear();
            finalData.addAll(data.data);
            alerts.addAll(filterAlerts(data.data));
            if(alerts.size() == 0){
                messageCount.setText("0");
                SessionStore.saveIsGuestBadgeCount(GuestAlerts.this, 0);
                emptyViewLayout.setVisibility(View.VISIBLE);
            }else{
                emptyViewLayout.setVisibility(View.GONE);
            }
            alertsAdapter.notifyDataSetChanged();
        }else{
            messageCount.setText("0");
            SessionStore.saveIsGuestBadgeCount(GuestAlerts.this, 0);
            emptyViewLayout.setVisibility(View.VISIBLE);
        }
    }

    //Filter own messages from the received list of all messages.
    private ArrayList<Alert> filterAlerts(ArrayList<Alert> data){
        ArrayList<Alert> subData = new ArrayList<>();
        for(int i=0; i < data.size(); i++){
            if(data.get(i).repID.equals(Shared.loginUser.sitename)){
                subData.add(data.get(i));
            }
        }
        //Reverse the list, so that latest message will go on the top.
        Collections.reverse(subData);
        return subData;
    }

    private void changeAlertStatus(Alert alert, int position){
        if(alert.isNew){
            alerts.get(position).isNew = false;
            for(int i=0; i < finalData.size(); i++){
                if(finalData.get(i).millis.equals(alert.millis)){
                    //Reduce the count
                    int count = SessionStore.restoreIsGuestBadgeCount(GuestAlerts.this);
                    count = count - 1;
                    messageCount.setText(count + "");
                    if(count == 0) {
                        ShortcutBadger.applyCount(GuestAlerts.this, 0);
                    }else{
                        ShortcutBadger.applyCount(GuestAlerts.this, count);
                    }

                    //Save the message count
                    SessionStore.saveIsGuestBadgeCount(GuestAlerts.this, count);
                    EventBus.getDefault().post(new GuestAreaHome.NotifEvent());
                    EventBus.getDefault().post(new NewGuestHealthActivity.NotifEvent());
                    EventBus.getDefault().post(new NewGuestWealthActivity.NotifEvent());
                    EventBus.getDefault().post(new ProfileActivityGuest.NotifEvent());
                    finalData.get(i).isNew = false;
                    break;
                }
            }
            AlertData data = new AlertData();
            data.data = finalData;
            CacheDB.saveGuestAlerts(data, GuestAlerts.this);
            alertsAdapter.notifyDataSetChanged();
        }
    }

    public static class AlertEvent{

    }

    public void onEventMainThread(ShowAlertEvent event){
        changeAlertStatus(event.alert, event.position);
        FragmentManager fm = getFragmentManager();
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(event.alert);
        dialogFragment.show(fm, "Alert");
    }

    public static class ShowAlertEvent{
        public Alert alert;
        public int position;

        public ShowAlertEvent(Alert alert, int position){
            this.alert = alert;
            this.position = position;
        }
    }

    public void deleteAllAlerts(){
        AlertData newData = CacheDB.restoreGuestAlerts(GuestAlerts.this);
        if(newData != null) {
            ArrayList<Alert> listApi = newData.data;
            ArrayList<Alert> listToRemove = newData.data;
            for (int i = 0; i < this.alerts.size(); i++) {
                for (int j = 0; j < listToRemove.size(); j++) {
                    if (listToRemove.get(j).repID.equals(alerts.get(i).repID)) {
                        listApi.remove(listToRemove.get(j));
                        break;
                    }
                }
            }
            AlertData data = new AlertData();
            data.data = listApi;
            //Save the updated list in the Cache DB
            CacheDB.saveGuestAlerts(data, GuestAlerts.this);
            SessionStore.saveIsGuestBadgeCount(GuestAlerts.this, 0);
            messageCount.setText("0");
            EventBus.getDefault().post(new GuestAreaHome.NotifEvent());
            EventBus.getDefault().post(new NewGuestHealthActivity.NotifEvent());
            EventBus.getDefault().post(new NewGuestWealthActivity.NotifEvent());
            EventBus.getDefault().post(new ProfileActivityGuest.NotifEvent());
            emptyViewLayout.setVisibility(View.VISIBLE);
            ShortcutBadger.applyCount(GuestAlerts.this, 0);
            alerts.clear();
            alertsAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(AlertEvent event){
        loadFeed();
    }
}
