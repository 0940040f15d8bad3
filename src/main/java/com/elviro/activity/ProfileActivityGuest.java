/*
 * Shows the guest profile screen for the user restored from SessionStore into Shared.loginUser,
 * filling in the name, number, site and photo. It switches between a guest panel, an order panel
 * and a next-step panel by toggling their visibility. It listens on the default EventBus: a
 * SendMessageEvent shows a progress dialog and sends the text through SmsManager, a
 * ChangeLanguageEvent re-reads every label from LanguageJsonExtractor, and a NotifEvent recomputes
 * the alert badge. SMS outcomes return as the SMS_SENT broadcast to receiverSent, which dismisses
 * the dialog and shows a toast. onCreate registers the bus and the receiver, and onDestroy
 * unregisters both.
 */
package com.elviro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.db.CacheDB;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.fragment.MessageDialogFragment;
import com.elviro.model.Alert;
import com.elviro.model.AlertData;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.model.Contact;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.NetUtils;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ProfileActivityGuest extends BaseActivity {

	private AutoBgButton backButton, languageButton, orderButton,
			nextStepButton, callButton, sendTextButton;

	/**
	 * One broadcast PendingIntent for the SMS_SENT action, created in onCreate and reused for
	 * every single or multipart send, so each result reaches receiverSent.
	 */
	private PendingIntent sentPI;
	/**
	 * Assigned each time a SendMessageEvent arrives and dismissed by receiverSent when a send
	 * result comes back; null until the first send.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Assigned and registered for SMS_SENT in onCreate and unregistered in onDestroy; being
	 * static, the field is shared by all instances of this activity.
	 */
	public static BroadcastReceiver receiverSent;
	private ImageView profileImage, nextStepImageProfile;
	private TextView languageText;
	private TextView textMemberName, textNumber, textSiteName, messageCountText,
			contactNameText, contactNumberText;
	private LinearLayout guestLayout;
	private RelativeLayout orderLayout, nextStepLayout, backToGuestLayout,
			alertsLayout, numberLayout, freeConsulLayout, getStartedLayout,
			requestSampleLayout, orderProductsLayout;
	/**
	 * Starts at -1, becomes 0 when the order panel opens and 1 when the next-step panel opens;
	 * going back to the guest panel does not reset it, and the language-change handler reads it.
	 */
	private int tab = -1;

	/**
	 * Empty marker event; receiving it makes this screen recompute the alert badge.
	 */
	public static class NotifEvent {

	}

	/**
	 * Carries the destination number and body of a text message to onEventMainThread, which passes
	 * them to sendSMS.
	 */
	public static class SendMessageEvent {
		public String phoneNumber, message;

		public SendMessageEvent(String phoneNumber, String message) {
			this.phoneNumber = phoneNumber;
			this.message = message;
		}
	}

	private SmartTextView callText, sendText, orderText, nextStepText,
			changeLanguageText, guestRightMenuTitle, longTextText,
			freeConsulText, getStartedText, orderProductsText,
			requestSampleText;

	/**
	 * The view lookups come first because the user data, the badge count and every listener below
	 * write to those views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_new_profile_guest);
		EventBus.getDefault().register(this);

		requestSampleLayout = (RelativeLayout) findViewById(R.id.layout_request_sample);
		orderProductsLayout = (RelativeLayout) findViewById(R.id.layout_order_products);

		requestSampleText = (SmartTextView) findViewById(R.id.text_request_sample);
		orderProductsText = (SmartTextView) findViewById(R.id.text_order_products);

		nextStepImageProfile = (ImageView) findViewById(R.id.image_profile_next_step);
		longTextText = (SmartTextView) findViewById(R.id.text_long_text);
		getStartedLayout = (RelativeLayout) findViewById(R.id.layout_get_started);
		getStartedText = (SmartTextView) findViewById(R.id.text_get_started);
		freeConsulLayout = (RelativeLayout) findViewById(R.id.layout_free_consul);
		freeConsulText = (SmartTextView) findViewById(R.id.text_free_consul);
		numberLayout = (RelativeLayout) findViewById(R.id.layout_number);
		contactNameText = (TextView) findViewById(R.id.text_contact_name);
		contactNumberText = (TextView) findViewById(R.id.text_contact_number);
		guestLayout = (LinearLayout) findViewById(R.id.layout_guest);
		orderLayout = (RelativeLayout) findViewById(R.id.layout_guest_order);
		nextStepLayout = (RelativeLayout) findViewById(R.id.layout_next_step);
		callText = (SmartTextView) findViewById(R.id.text_call);
		sendText = (SmartTextView) findViewById(R.id.text_send_text);
		orderText = (SmartTextView) findViewById(R.id.text_order);
		nextStepText = (SmartTextView) findViewById(R.id.text_next_step);
		changeLanguageText = (SmartTextView) findViewById(R.id.text_change_language);
		backToGuestLayout = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
		guestRightMenuTitle = (SmartTextView) findViewById(R.id.text_guest_right_menu_title);
		languageText = (TextView) findViewById(R.id.text_language);
		backButton = (AutoBgButton) findViewById(R.id.button_back);
		alertsLayout = (RelativeLayout) findViewById(R.id.layout_alerts);
		messageCountText = (TextView) findViewById(R.id.text_message_count);
		callButton = (AutoBgButton) findViewById(R.id.button_call);
		sendTextButton = (AutoBgButton) findViewById(R.id.button_send_text);
		orderButton = (AutoBgButton) findViewById(R.id.button_order);
		nextStepButton = (AutoBgButton) findViewById(R.id.button_next_step);
		languageButton = (AutoBgButton) findViewById(R.id.button_language);
		profileImage = (ImageView) findViewById(R.id.image_profile);
		textMemberName = (TextView) findViewById(R.id.text_member_name);
		textSiteName = (TextView) findViewById(R.id.text_sitename);
		textNumber = (TextView) findViewById(R.id.text_number);

		// Later code and every click handler read this shared record and dereference it without a
		// null check.
		Shared.loginUser = SessionStore.restoreFusionUser(this);
		// The same URL loads both the header photo and the next-step photo; without photo_name
		// both image views keep their layout defaults.
		if (Shared.loginUser.photo_name != null) {
			Picasso.with(this).load(Shared.loginUser.photo_name)
					.into(profileImage);
			Picasso.with(this).load(Shared.loginUser.photo_name)
					.into(nextStepImageProfile);
		}
		if (Shared.loginUser.cellphone != null) {
			// Concatenating with an empty string converts cellphone to a String whatever its
			// declared type.
			textNumber.setText("" + Shared.loginUser.cellphone);
			contactNumberText.setText("" + Shared.loginUser.cellphone);

		}
		String memberName = "";
		// The try stops a failure while reading the name from aborting onCreate; in that case the
		// name stays empty.
		try {
			memberName = Shared.loginUser.MemberName;
			if (memberName != null) {
				// Only the &quot; entity is decoded; any other HTML entities are shown as they
				// are.
				memberName = memberName.replace("&quot;", "\"");
			}

		} catch (Exception e) {
			// ignore
		}

		textMemberName.setText(memberName);
		contactNameText.setText(memberName);
		// String concatenation renders a null sitename as the text null.
		textSiteName.setText("" + Shared.loginUser.sitename);
		languageText
				.setText(SessionStore.restoreSavedLanguage(ProfileActivityGuest.this));

		// The badge is computed once here and again for each NotifEvent.
		loadBadgeCount();
		// Closes the screen with a right-sliding transition, the reverse of the left slide used
		// when this screen opens others.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_out_right,
						R.anim.slide_in_right);
			}
		});

		// Opens the language picker; labels here change only when a ChangeLanguageEvent arrives.
		languageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivityGuest.this,
						NewSelectLanguageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});

		orderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order panel opens for every saved language except the one literal compared
				// here; for that language only an alert is shown and the panels stay as they were.
				if (!SessionStore.restoreSavedLanguage(ProfileActivityGuest.this)
						.equals("한국어")) {
					// Switches to the order panel: tab becomes 0, the back bar is shown, the other
					// panels are hidden and only the order button is highlighted.
					tab = 0;
					backToGuestLayout.setVisibility(View.VISIBLE);
					orderLayout.setVisibility(View.VISIBLE);
					guestLayout.setVisibility(View.GONE);
					nextStepLayout.setVisibility(View.GONE);
					orderButton.setBackgroundResource(R.drawable.main_bar_selected);
					nextStepButton.setBackgroundResource(R.drawable.main_bar);

					// Hidden first so that it shows only when the current user allows sample
					// requests; each click attaches both listeners again, replacing the earlier
					// ones.
					requestSampleLayout.setVisibility(View.GONE);

					orderProductsLayout
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent browser = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(LinksUtil
													.getOrderWebLinkNo(ProfileActivityGuest.this)));
									startActivity(browser);
									overridePendingTransition(
											R.anim.slide_in_left,
											R.anim.slide_out_left);
								}
							});

					// Compared without regard to case, so YES, yes and Yes all show the
					// request-sample entry.
					if (Shared.loginUser.sampleRequest
							.equalsIgnoreCase("YES")) {
						requestSampleLayout.setVisibility(View.VISIBLE);
						requestSampleLayout
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(
												ProfileActivityGuest.this,
												GuestOrderActivity.class);
										startActivity(intent);
										overridePendingTransition(
												R.anim.slide_in_left,
												R.anim.slide_out_left);
									}
								});
					}
				} else {
					NetUtils.showAlert(ProfileActivityGuest.this, "경보",
							"한국어에 액세스 할 수 없습니다");
				}

			}
		});

		// Returns to the guest panel and clears both button highlights; tab keeps its last value.
		backToGuestLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				guestLayout.setVisibility(View.VISIBLE);
				orderButton.setBackgroundResource(R.drawable.main_bar);
				nextStepButton.setBackgroundResource(R.drawable.main_bar);
				orderLayout.setVisibility(View.GONE);
				backToGuestLayout.setVisibility(View.GONE);
				nextStepLayout.setVisibility(View.GONE);

			}
		});

		nextStepButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Switches to the next-step panel with tab 1; the number row is hidden here and
				// shown again only when there is no scheduling link.
				tab = 1;
				backToGuestLayout.setVisibility(View.VISIBLE);
				guestLayout.setVisibility(View.GONE);
				orderButton.setBackgroundResource(R.drawable.main_bar);
				nextStepButton.setBackgroundResource(R.drawable.main_bar_selected);

				orderLayout.setVisibility(View.GONE);
				numberLayout.setVisibility(View.GONE);
				nextStepLayout.setVisibility(View.VISIBLE);
				// A non-empty scheduleOnce makes the free-consultation row open that link in a
				// browser; a null or empty value shows the number row instead, which dials through
				// the call button.
				if (Shared.loginUser.scheduleOnce != null) {
					if (!Shared.loginUser.scheduleOnce.isEmpty()) {
						freeConsulLayout
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent browser = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(Shared.loginUser.scheduleOnce));
										startActivity(browser);
										overridePendingTransition(
												R.anim.slide_in_left,
												R.anim.slide_out_left);
									}
								});
					} else {
						numberLayout.setVisibility(View.VISIBLE);
						numberLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// performClick reuses the call button's permission check and
								// dialing path.
								callButton.performClick();
							}
						});
					}
				} else {
					numberLayout.setVisibility(View.VISIBLE);
					numberLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							callButton.performClick();
						}
					});
				}
			}
		});

		getStartedLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browser = new Intent(Intent.ACTION_VIEW,
						Uri.parse(LinksUtil
								.getGetStartedNowLink(ProfileActivityGuest.this)));
				startActivity(browser);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});

		// Up to Android 5.1 the call permission is granted at install time, so the call is placed
		// at once. Later releases check CALL_PHONE at runtime and request it with code 1, and the
		// call is then placed from onRequestPermissionsResult.
		callButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + Shared.loginUser.cellphone));
					startActivity(intent);
				} else {
					if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(
								new String[] { Manifest.permission.CALL_PHONE },
								1);
					} else {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + Shared.loginUser.cellphone));
						startActivity(intent);
					}
				}
			}
		});

		alertsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(ProfileActivityGuest.this,
						GuestAlerts.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);

			}
		});
		sendTextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sets the fragment's static isComingFromProfile flag before creating the dialog.
				// The new Contact carries the user's own cellphone in its name field, and no
				// number is set.
				MessageDialogFragment.isComingFromProfile = true;
				Contact contact = new Contact();
				contact.name = Shared.loginUser.cellphone;
				MessageDialogFragment.newInstance(contact, "").show(
						ProfileActivityGuest.this.getFragmentManager(),
						"Message");
			}
		});

		// Request code 0 and no flags; the PendingIntent broadcasts the plain SMS_SENT action,
		// which receiverSent is registered for below.
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);

		// The broadcast's result code selects the toast. Codes not listed show no toast, but the
		// dialog is still dismissed.
		receiverSent = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(ProfileActivityGuest.this,
							"Message Sent Successfully", Toast.LENGTH_SHORT)
							.show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(ProfileActivityGuest.this,
							"Generic failure", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(ProfileActivityGuest.this, "No service",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(ProfileActivityGuest.this, "Null PDU",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(ProfileActivityGuest.this, "Radio off",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Registered after sentPI and the receiver both exist; onDestroy undoes this.
		registerReceiver(receiverSent, new IntentFilter("SMS_SENT"));

	}

	/**
	 * Keeps the alerts whose repID equals the user's sitename and reverses their order; matching
	 * alerts A, B, C come back as C, B, A. An empty input gives an empty list.
	 */
	private ArrayList<Alert> filterAlerts(ArrayList<Alert> alerts) {
		ArrayList<Alert> newAlerts = new ArrayList<Alert>();
		int alertLength = alerts.size();
		for (int x = 0; x < alertLength; x++) {
			if (alerts.get(x).repID.equals(Shared.loginUser.sitename)) {
				newAlerts.add(alerts.get(x));
			}
		}
		Collections.reverse(newAlerts);
		return newAlerts;
	}

	/**
	 * The number shown comes from SessionStore, not from the alert count. The cache only forces it
	 * to 0 when there is no cache or no alert for this site. For example, a stored count of 3 with
	 * two matching alerts still shows 3, and with none it becomes 0.
	 */
	private void loadBadgeCount() {
		AlertData data = CacheDB.restoreGuestAlerts(this);
		ArrayList<Alert> alerts = new ArrayList<Alert>();
		if (data != null) {

			alerts.clear();
			alerts.addAll(filterAlerts(data.data));
			if (alerts.size() == 0) {
				SessionStore.saveIsGuestBadgeCount(ProfileActivityGuest.this, 0);
			}
		} else {
			SessionStore.saveIsGuestBadgeCount(ProfileActivityGuest.this, 0);
		}
		// Counts below 1 show 0 and leave the launcher badge untouched. Positive counts also go to
		// ShortcutBadger, and any exception from that call is only logged.
		if (SessionStore.restoreIsGuestBadgeCount(ProfileActivityGuest.this) < 1) {
			messageCountText.setText("0");
		} else {

			try {
				ShortcutBadger.applyCount(ProfileActivityGuest.this,
						SessionStore
								.restoreIsGuestBadgeCount(ProfileActivityGuest.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			messageCountText
					.setText(""
							+ SessionStore
									.restoreIsGuestBadgeCount(ProfileActivityGuest.this));
		}
	}

	/**
	 * Code 1 comes from the call button: a grant places the call to the user's cellphone, while a
	 * denial or an empty result array from an interrupted request shows an alert. Other codes go
	 * to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		switch (requestCode) {
		case 1:
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + Shared.loginUser.cellphone));
				startActivity(intent);
			} else {
				NetUtils.showAlert(this, "ALERT",
						"Please allow read contacts permission!");
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops bus events from reaching this destroyed screen. The try absorbs the
		// IllegalArgumentException that unregisterReceiver throws for a receiver that is not
		// registered.
		EventBus.getDefault().unregister(this);
		try {
			if (receiverSent != null) {
				unregisterReceiver(receiverSent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Shows an indeterminate progress dialog and then sends. Only receiverSent dismisses the
	 * dialog, when a send result arrives.
	 */
	public void onEventMainThread(SendMessageEvent event) {
		progressDialog = ProgressDialog.show(ProfileActivityGuest.this, "",
				"Sending Message..", true);
		sendSMS(event.phoneNumber, event.message);
	}

	public void onEventMainThread(ChangeLanguageEvent event) {
		// Closes the order panel first when it is showing, so reopening it goes through the order
		// button's language check again.
		if (tab == 0 && backToGuestLayout.getVisibility() == View.VISIBLE) {
			backToGuestLayout.performClick();
		}
		languageText
				.setText(SessionStore.restoreSavedLanguage(ProfileActivityGuest.this));

		// Each label is fetched from LanguageJsonExtractor by key for the saved language, with
		// English text passed alongside. The saved language is read again from SessionStore for
		// every label.
		longTextText.setText(LanguageJsonExtractor.getMessage(
				SessionStore.restoreSavedLanguage(ProfileActivityGuest.this),
				"NEXTSTEPinstructions",
				"To join the team select Get Started Now below or if you have additional questions before getting started, click on the Free Consultation button."));

		freeConsulText
				.setText(LanguageJsonExtractor
						.getMessage(SessionStore
								.restoreSavedLanguage(ProfileActivityGuest.this),
								"FREECONSULTATION", "FREE CONSULATION"));

		getStartedText.setText(LanguageJsonExtractor.getMessage(
				SessionStore.restoreSavedLanguage(ProfileActivityGuest.this),
				"GETSTARTEDNOW", "GET STARTED NOW"));

		callText.setText(LanguageJsonExtractor.getMessage(
				SessionStore.restoreSavedLanguage(ProfileActivityGuest.this),
				"call", "CALL"));

		sendText.setText(LanguageJsonExtractor
				.getMessage(SessionStore
						.restoreSavedLanguage(ProfileActivityGuest.this),
						"sendsms", "SEND TEXT"));

		orderText.setText(LanguageJsonExtractor.getMessage(
				SessionStore.restoreSavedLanguage(ProfileActivityGuest.this),
				"ORDER", "ORDER"));

		nextStepText
				.setText(LanguageJsonExtractor
						.getMessage(SessionStore
								.restoreSavedLanguage(ProfileActivityGuest.this),
								"NEXT STEP", "NEXT STEP"));

		changeLanguageText.setText(LanguageJsonExtractor.getMessage(
				SessionStore.restoreSavedLanguage(ProfileActivityGuest.this),
				"language", "LANGUAGE"));

		guestRightMenuTitle.setText(LanguageJsonExtractor.getMessage(
				SessionStore.restoreSavedLanguage(ProfileActivityGuest.this),
				"Back", "BACk"));

		orderProductsText.setText(LanguageJsonExtractor.getMessage(
				SessionStore.restoreSavedLanguage(this), "OrderProducts",
				"ORDER PRODUCTS"));

		requestSampleText.setText(LanguageJsonExtractor.getMessage(
				SessionStore.restoreSavedLanguage(this), "RequestSample",
				"REQUEST SAMPLE"));

	}

	/**
	 * Bodies over 160 characters, the usual single-SMS limit, are split by divideMessage and sent
	 * as one multipart message, with sentPI repeated once per part. A body split into 3 parts
	 * therefore yields 3 SMS_SENT broadcasts and 3 toasts. Shorter bodies go out as a single
	 * message. Neither path asks for delivery reports.
	 */
	private void sendSMS(String phoneNumber, String message) {
		if (message.length() > 160) {
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts = smsManager.divideMessage(message);
			int partsCount = parts.size();
			ArrayList<PendingIntent> sendIntents = new ArrayList<PendingIntent>();
			for (int x = 0; x < partsCount; x++) {
				sendIntents.add(sentPI);
			}
			smsManager.sendMultipartTextMessage(phoneNumber, null, parts,
					sendIntents, null);
		} else {
			SmsManager.getDefault().sendTextMessage(phoneNumber, null, message,
					sentPI, null);
		}
	}

	/**
	 * Recomputes the badge for each NotifEvent; main-thread delivery lets it update the count
	 * label.
	 */
	public void onEventMainThread(ProfileActivityGuest.NotifEvent event) {
		loadBadgeCount();
	}
}
