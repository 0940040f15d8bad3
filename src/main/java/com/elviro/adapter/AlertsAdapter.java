/*
 * Shows alerts in a RecyclerView, giving each row the alert's date, a cleaned-up message and a
 * read or unread icon. Before display, two app link keys in the message are replaced with labels
 * and all square brackets are removed. Tapping a row posts a ShowAlertEvent with the alert and its
 * position on the default EventBus.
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
import com.elviro.activity.MemberAreaTeamNewsTeamAlerts;
import com.elviro.model.Alert;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; getItemCount and each bind read it directly, so changes show only after
     * the adapter is notified.
     */
    private List<Alert> alerts;
    private Context context;

    public AlertsAdapter(Context context, List<Alert> alerts) {
        this.alerts = alerts;
        this.context = context;
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {
        public TextView titleText, dateText;
        public RelativeLayout mainLayout;
        public ImageView alertsStatusImage;
        public ViewHolderData(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_title);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.layout_main);
            dateText = (TextView)itemView.findViewById(R.id.text_date);
            alertsStatusImage = (ImageView)itemView.findViewById(R.id.alerts_status_image);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_alerts, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only ViewHolderData, whatever the view
        // type.
        setupDataView((ViewHolderData) holder, position);
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    private void setupDataView(final ViewHolderData viewHolderData, final int position) {
        final Alert alert = alerts.get(position);
        viewHolderData.dateText.setText(alert.date);

        String text = alert.message;

        // Replace app link keys with readable labels and drop the bracket markers
        if (text.contains("Applink.members.teamgear")){
            text = text.replace("Applink.members.teamgear", "Members Team Gear");
        }
        if (text.contains("Applink.members.training")){
            text = text.replace("Applink.members.training", "Members Training");
        }

        // Every bracket is removed, not just those around link keys: "[Applink.members.training]
        // is open" becomes "Members Training is open".
        text = text.replace("[", "");
        text = text.replace("]", "");

        // Both branches set the icon, so a recycled row never keeps the previous alert's state.
        if (!alert.isNew) {
            viewHolderData.alertsStatusImage.setBackgroundResource(R.drawable.messages_read);

        } else {
            viewHolderData.alertsStatusImage.setBackgroundResource(R.drawable.new_messages);
        }


        viewHolderData.dateText.setText(alert.date);
        viewHolderData.titleText.setText(text);

        viewHolderData.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
                // alert was read at bind time, so the event carries that alert even if the list
                // changes before the tap.
                EventBus.getDefault().post(new MemberAreaTeamNewsTeamAlerts.ShowAlertEvent(alert, position));
			}
		});
    }
}
