/*
 * Shows a list of alerts in a RecyclerView, each row with a cleaned-up message, a date and an icon
 * that marks whether the alert is new. onBindViewHolder hands each row to setupDataView, which
 * formats the message, sets the icon and makes a tap post a ShowAlertEvent with the alert and its
 * position on the default EventBus. The list is kept by reference, so the caller's changes appear
 * once the adapter is notified.
 */
package com.elviro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.activity.GuestAlerts;
import com.elviro.model.Alert;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GuestAlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Alert> alerts;
    private Context context;

    public GuestAlertsAdapter(Context context, List<Alert> alerts) {
        this.alerts = alerts;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every holder is a ViewHolderData and the cast in
        // onBindViewHolder always holds.
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_new_guest_alerts, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        setupDataView((ViewHolderData) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {

        public TextView titleText;
        public RelativeLayout mainLayout;
        public ImageView alertsStatusImage;
        public TextView dateText;

        public ViewHolderData(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.text_title);
            mainLayout = (RelativeLayout) view.findViewById(R.id.layout_main);
            dateText = (TextView) view.findViewById(R.id.text_date);
            alertsStatusImage = (ImageView) view.findViewById(R.id.alerts_status_image);
        }
    }


    private void setupDataView(ViewHolderData holder, final int position) {

        final Alert alert = alerts.get(position);
        // The message must be non-null, because it is searched and replaced below.
        String string = alert.message;

        // For example, "[Applink.guest.jointeam]" becomes "Join The Team" once the token is
        // swapped and both brackets are stripped. Brackets anywhere else in a message are removed
        // as well.
        if (string.contains("Applink.guest.jointeam")) {
            string = string.replace("Applink.guest.jointeam", "Join The Team");
        }

        string = string.replace("[", "");
        string = string.replace("]", "");

        // Both branches set the icon, so a recycled row never keeps the read state of the alert it
        // showed before.
        if(!alert.isNew){
            holder.alertsStatusImage.setBackgroundResource(R.drawable.messages_read);
        }else {
            holder.alertsStatusImage.setBackgroundResource(R.drawable.new_messages);
        }

        holder.dateText.setText(alert.date);
        holder.titleText.setText(string);

        // The listener captures this bind's alert and position, replacing the one set by the row's
        // previous bind.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus
                        .getDefault()
                        .post(new GuestAlerts
                                .ShowAlertEvent(alert, position));
            }
        });
    }
}
