/*
 * Handles GCM push messages. onMessage reads the "message" and "repID" extras and checks them
 * against the stored user. It then saves the alert to the guest or member cache, plays the default
 * notification sound, and, unless Shared.status is "start", posts a notification that opens
 * MemberAreaLogin and wakes the screen. Finally it raises the matching badge count in
 * SessionStore, shows it on the launcher icon, and posts EventBus events so open screens can
 * refresh. onRegistered forwards the registration id to member or guest screens, depending on
 * Shared.isFromMember.
 */
package com.elviro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.elviro.activity.GuestAlerts;
import com.elviro.activity.GuestAreaHome;
import com.elviro.activity.MemberAreaLogin;
import com.elviro.activity.MemberAreaTeamNewsTeamAlerts;
import com.elviro.activity.NewGuestHealthActivity;
import com.elviro.activity.NewGuestWealthActivity;
import com.elviro.activity.NewMemberAreaActivity;
import com.elviro.activity.ProfileActivity;
import com.elviro.activity.ProfileActivityGuest;
import com.elviro.db.CacheDB;
import com.elviro.model.Alert;
import com.elviro.model.AlertData;
import com.elviro.model.MemberUser;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GCMIntentService extends GCMBaseIntentService {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GCMIntentService() {
		// The base service registers this device against the sender id passed here.
		super(SENDER_ID);
	}

	@Override
	protected void onMessage(Context ctx, Intent i) {
		String strMessage = i.getStringExtra("message");
		String strRepID = i.getStringExtra("repID");

		MemberUser fusionUser = SessionStore.restoreFusionUser(this);
		// A repID of "0" marks a guest message, accepted only when the user has a sitename but no
		// activation. "1" marks a member message, accepted only when activation is set. Any other
		// value, or a mismatch with the stored user, drops the message with nothing saved, shown
		// or counted.
		if ((strRepID.equals("0") && fusionUser.activation == null && fusionUser.sitename != null) ||
				(strRepID.equals("1") && fusionUser.activation != null)) {
			if(strRepID.equals("0")){
				saveGuestMessageToNotif(strMessage, strRepID);
			} else {
				saveMessageToNotif(strMessage, strRepID);
			}
			NotificationCompat.Builder not = new NotificationCompat.Builder(ctx)
					.setSmallIcon(getNotificationIcon())
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(ctx.getResources().getString(R.string.app_name))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(strMessage))
					.setContentText(strMessage)
					.setTicker(strMessage)
					.setLights(ctx.getResources().getColor(R.color.android_blue), 100, 1900);
			not.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
			not.setPriority(NotificationCompat.PRIORITY_MAX);
			// A null status is treated as "destroy", so the equals calls below can run, and the
			// notification is posted as for an app that is not in the foreground.
			if (Shared.status == null)
				Shared.status = "destroy";
			// Any failure to play the sound is caught, so the notification and badge steps still
			// run.
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
				r.play();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With status "start" no system notification is posted, only the sound, badge and
			// events. The finishAll extra is true only for "stop".
			if (!Shared.status.equals("start")) {
				Intent targetIntent = new Intent(ctx, MemberAreaLogin.class);
				if (Shared.status.equals("stop")) {
					targetIntent.putExtra("finishAll", true);
				} else {
					targetIntent.putExtra("finishAll", false);
				}
				PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, targetIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
				not.setContentIntent(contentIntent);

				NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				// The app_name resource id doubles as the notification id, so each new message
				// replaces the previous notification instead of adding another.
				nm.notify(R.string.app_name, not.build());

				PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
				//turn_screen_on
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
				// The wake lock is taken only for ACQUIRE_CAUSES_WAKEUP to switch the screen on,
				// and it is released straight away.
				wl.acquire();
				wl.release();

			}
			// Member and guest badge counts are stored separately. For example, a stored member
			// count of 4 becomes 5, which is saved and then applied to the icon.
			if (fusionUser.activation != null) {
				int cnt = SessionStore.restoreIsBadgeCount(this);
				cnt++;
				SessionStore.saveIsBadgeCount(this, cnt);
				try {
					ShortcutBadger.applyCount(ctx, cnt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				EventBus.getDefault().post(new MemberAreaTeamNewsTeamAlerts.AlertEvent());
				EventBus.getDefault().post(new NewMemberAreaActivity.NotifEvent());
				EventBus.getDefault().post(new ProfileActivity.NotifEvent());
			} else if (fusionUser.sitename != null){
				int cnt = SessionStore.restoreIsGuestBadgeCount(this);
				cnt++;
				SessionStore.saveIsGuestBadgeCount(this, cnt);
				try {
					ShortcutBadger.applyCount(ctx, cnt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				EventBus.getDefault().post(new GuestAlerts.AlertEvent());
				EventBus.getDefault().post(new GuestAreaHome.NotifEvent());
				EventBus.getDefault().post(new NewGuestHealthActivity.NotifEvent());
				EventBus.getDefault().post(new NewGuestWealthActivity.NotifEvent());
				EventBus.getDefault().post(new ProfileActivityGuest.NotifEvent());
			}
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onRegistered(Context context, String id) {
		// pass the device id on to the listening screens
		if (Shared.isFromMember) {
			EventBus.getDefault().post(new NewMemberAreaActivity.SetDeviceID(id));
		}else{
			EventBus.getDefault().post(new NewGuestHealthActivity.SetDeviceID(id));
			EventBus.getDefault().post(new NewGuestWealthActivity.SetDeviceID(id));
		}
	}

	/**
	 * On Lollipop and later the white launcher icon is used for the small notification icon.
	 */
	private int getNotificationIcon() {
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.tf_ic_launcher_white : R.drawable.tf_ic_launcher;
	}

	/**
	 * Runs only when the stored user has both activation and repId. The alert's repID comes from
	 * that user, not from the argument. The new alert is appended to the cached member list, or
	 * becomes the sole entry when nothing is cached, and the whole list is saved back.
	 */
	private void saveMessageToNotif(String message, String repID) {
		MemberUser fusionUser = SessionStore.restoreFusionUser(this);
		if (fusionUser.activation != null && fusionUser.repId != null) {
			ArrayList<Alert> alerts = new ArrayList<>();
			String strDate = getDate(System.currentTimeMillis(), "MMM dd, yyyy hh:mm aa");

			AlertData alertPastData = CacheDB.restoreAllAlerts(this);
			Alert alert = new Alert();
			alert.message = message;
			alert.repID = fusionUser.repId;
			alert.date = strDate;
			alert.isNew = true;
			alert.millis = String.valueOf(System.currentTimeMillis());

			if (alertPastData != null) {
				alerts = alertPastData.data;
				alerts.add(alert);
			} else {
				alerts.add(alert);
			}
			AlertData data = new AlertData();
			data.data = alerts;
			CacheDB.saveAllAlerts(data, this);
		}
	}

	private void saveGuestMessageToNotif(String message, String repID){
		MemberUser fusionUser = SessionStore.restoreFusionUser(this);
		// Guest alerts are saved only when a sitename is set and no rep id is stored. The alert's
		// repID field holds the sitename.
		if (fusionUser.sitename != null && SessionStore.restoreRepId(this) == null) {
			ArrayList<Alert> alerts = new ArrayList<>();
			String strDate = getDate(System.currentTimeMillis(), "MMM dd, yyyy hh:mm aa");

			AlertData alertPastData = CacheDB.restoreGuestAlerts(this);
			Alert alert = new Alert();
			alert.message = message;
			alert.repID = fusionUser.sitename;
			alert.date = strDate;
			alert.isNew = true;
			alert.millis = String.valueOf(System.currentTimeMillis());

			if (alertPastData != null) {
				alerts = alertPastData.data;
				alerts.add(alert);
			} else {
				alerts.add(alert);
			}

			AlertData alertData = new AlertData();
			alertData.data = alerts;
			CacheDB.saveGuestAlerts(alertData, this);
		}
	}

	/**
	 * Builds a new formatter on each call using the device's default locale and time zone. The
	 * pattern used above gives a 12-hour time with an AM/PM marker.
	 */
	public static String getDate(long millis, String format) {
		SimpleDateFormat simpledateformat = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return simpledateformat.format(calendar.getTime());
	}
}
