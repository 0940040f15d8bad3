/*
 * Guest home screen that lists webinars from an XML feed, shows a guest alerts badge, can ask for
 * the device location and registers the device for push messages. onCreate builds the views and
 * calls setupAdapter, which calls loadFeed. loadFeed shows a progress dialog and posts WebinarList
 * on the EventBus. onEventAsync parses the feed on a background thread and posts WebinarListResult
 * or Error back, and the main-thread handlers close the dialog and refill the list the adapter
 * shows. Session flags live in SessionStore and shared values in the static fields of Shared, so
 * location, device ID and badge state outlive this screen.
 */
package com.elviro.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gcm.GCMRegistrar;
import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.adapter.OwnWebinarAdapterSmall;
import com.elviro.api.LoginApi;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.model.WebinarsItem;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.GPSTracker;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.LogUtil;
import com.elviro.utils.NetUtils;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;
import com.elviro.widget.PreCachingLayoutManager;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Registered with the default EventBus from onCreate to onDestroy, so every public onEvent method
 * below receives events of its type posted anywhere while the activity lives.
 */
public class GuestAreaHomeWealth extends BaseGuestActivity {
	private SmartTextView guestMenuRightTitle, alertsText, guestText;
	private RelativeLayout guestToHomeLayout, photoLayout, teamAlertsLayout;
	private AutoBgButton guestAlertsButton;
	private RecyclerView webinarsList;
	private PreCachingLayoutManager layoutManager;
	private OwnWebinarAdapterSmall adapter;
	/**
	 * The adapter wraps this exact list instance, and results are copied into it in place;
	 * assigning a new list to the field would leave the adapter showing the old one.
	 */
	private ArrayList<WebinarsItem> rssItems = new ArrayList<>();
	private GPSTracker gps;
	private ProgressDialog progressDialog;
	private TextView alertsNumberText;
	/**
	 * Set only by PostServerRequest events and forwarded to GuestAreaHome from onResume; stays
	 * null if no such event arrived.
	 */
	private String titleSelected;
	private CircleImageView profileImage;
	private boolean isOkForResumeGetLocation;
	/**
	 * Read from the "fromDeeplink" intent extra (false when absent) and passed on to LoginApi when
	 * the device ID is sent.
	 */
	private boolean fromDeepLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_guest_area_home_wealth);
		// Registration must come before setupAdapter, whose loadFeed posts WebinarList; an
		// unregistered activity would never get the async parse or its result.
		EventBus.getDefault().register(this);
		fromDeepLink = getIntent().getBooleanExtra("fromDeeplink", false);

		// A null activation is treated as the guest case: only guests register a device ID and get
		// the photo, Home title and badge set up below.
		if(Shared.loginUser.activation == null)
			setDeviceID();

		photoLayout = (RelativeLayout)findViewById(R.id.layout_photo);
		profileImage = (CircleImageView)findViewById(R.id.profile_image);
		guestToHomeLayout = (RelativeLayout) findViewById(R.id.layout_guest_to_home);
		guestMenuRightTitle = (SmartTextView) findViewById(R.id.text_guest_right_menu_title);

		webinarsList = (RecyclerView)findViewById(R.id.list_webinars);
		layoutManager = new PreCachingLayoutManager(getBaseContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
		webinarsList.setLayoutManager(layoutManager);

		teamAlertsLayout = (RelativeLayout) findViewById(R.id.layout_team_alerts);
		alertsNumberText = (TextView)findViewById(R.id.text_alerts_number);
		guestAlertsButton = (AutoBgButton) findViewById(R.id.button_guest_alerts);
		alertsText = (SmartTextView)findViewById(R.id.text_alerts);
		guestText = (SmartTextView)findViewById(R.id.text_guest);
		if(Shared.loginUser.activation == null) {
			photoLayout.setVisibility(View.VISIBLE);
			if(Shared.loginUser.photo_name != null) {
				Picasso.with(GuestAreaHomeWealth.this)
						.load(Shared.loginUser.photo_name)
						.into(profileImage);
			}
			guestMenuRightTitle.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"Home","Home"));
			guestToHomeLayout.setOnClickListener(homeOnClickListener);
			photoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GuestAreaHomeWealth.this, ProfileActivityGuest.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});
			loadBadgeCount();
		}
		initClickListeners();

		// The feed is fetched on every create, whether or not location was granted.
		setupAdapter();

		// The prompt returns on each create until the finished flag is saved, which happens on
		// cancel or after a successful location read. It is not shown at all when the saved
		// language is Korean.
		if(!SessionStore.restoreIsFinishAskingForLocation(this)) {
			if(!SessionStore.restoreSavedLanguage(this).equals("한국어")) {
				final Dialog popupDialog = new Dialog(this, R.style.AlertBox);
				popupDialog.setContentView(R.layout.dialog_prompt);
				popupDialog.setCancelable(false);
				// Back does not close the prompt, but a touch outside does, and that path saves no
				// flag, so the prompt returns next time.
				popupDialog.setCanceledOnTouchOutside(true);
				popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				RelativeLayout allowLayout = (RelativeLayout) popupDialog.findViewById(R.id.layout_allow);
				RelativeLayout cancelLayout = (RelativeLayout) popupDialog.findViewById(R.id.layout_cancel);
				allowLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupDialog.dismiss();
						// Up to API 22 permissions are granted at install, so location is read at
						// once; later versions ask at runtime with code 2, answered in
						// onRequestPermissionsResult.
						if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
							getLocation();
						else if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(
									new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 2);
							return;
						} else
							getLocation();
					}
				});
				cancelLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupDialog.dismiss();
						SessionStore.isFinishAskingForLocation(GuestAreaHomeWealth.this, true);
					}
				});
				popupDialog.show();
			}
		}
	}

	/**
	 * When a location provider is available, stores the coordinates and country ISO in Shared,
	 * saves the ISO and the finished-asking flag, then refetches the feed. Otherwise it opens
	 * location settings with request code 1, whose return is handled in onActivityResult.
	 */
	public void getLocation() {
		gps = new GPSTracker(GuestAreaHomeWealth.this);
		if(gps.canGetLocation()) {
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			Shared.iso = gps.getCountryISO(this, latitude, longitude);
			Shared.latitude = latitude;
			Shared.longitude = longitude;

			SessionStore.isSaveISO(GuestAreaHomeWealth.this, Shared.iso);
			SessionStore.isFinishAskingForLocation(GuestAreaHomeWealth.this, true);

			loadFeed();
		} else
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data) {
		// Code 1 here is the location settings screen. The same number is also the phone-state
		// permission code, but the two arrive through different callbacks. The result code is not
		// checked. If location is still off, settings are not opened again; the prompt returns on
		// the next create.
		if(requestCode == 1) {
			if(!SessionStore.restoreIsFinishAskingForLocation(GuestAreaHomeWealth.this) && new GPSTracker(this).canGetLocation()) {
				try {
					getLocation();
				} catch (Exception e) {
					LogUtil.e("Error", e);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Checked on every resume, the first one after onCreate included. When a watched webinar
		// is recorded, this screen is replaced by GuestAreaHome with the last selected title and
		// fromWealth set to true. The flag is read but not cleared here.
		if(SessionStore.restoreIsWebinarWatched(this)) {
			finish();
			Intent intent = new Intent(GuestAreaHomeWealth.this, GuestAreaHome.class);
			intent.putExtra("title", titleSelected);
			intent.putExtra("fromWealth",true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
		}
		super.onResume();
	}

	/**
	 * The adapter is built once around rssItems; later calls only reattach it and refetch.
	 */
	private void setupAdapter() {
		if(adapter == null)
			adapter = new OwnWebinarAdapterSmall(getBaseContext(), rssItems);
		webinarsList.setAdapter(adapter);
		loadFeed();
	}
	private void loadFeed() {
		// A fetch still running has its dialog up; it is closed here, as the new one takes its place.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		String language = SessionStore.restoreSavedLanguage(this);
		// Message text follows the saved language; any language other than the four listed gets an
		// empty message. The dialog is indeterminate.
		progressDialog = ProgressDialog.show(this,
				"",
				language.equals("Español")?"Captación de Webinars...":
						language.equals("한국어")?"가져 오기 웹 세미나...":
								language.equals("Français")?"Comparaison Webinaires...":
										language.equals("English")?"Fetching Webinars...":"",
				true);

		// Delivered to onEventAsync on a background thread, so the download and parse stay off the
		// main thread.
		EventBus.getDefault().post(new WebinarList());
	}
	public View.OnClickListener homeOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
		}
	};
	public void initClickListeners() {
		guestAlertsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Members get a localized refusal instead of the alerts screen. The title falls
				// back to "Alert" for any language other than Spanish, Korean or French.
				if(Shared.loginUser.activation != null) {
					String language = SessionStore.restoreSavedLanguage(GuestAreaHomeWealth.this);
					String alert = language.equals("Español")?"Alerta":
						language.equals("한국어")?"경보":
								language.equals("Français")?"Alerte":"Alert";
					NetUtils.showAlert(GuestAreaHomeWealth.this,
							alert,
							LanguageJsonExtractor
									.getMessage(SessionStore.restoreSavedLanguage(GuestAreaHomeWealth.this), "membersnotallowedtoview", "Members are not allowed to view this page."));
				} else {
					Intent intent = new Intent(GuestAreaHomeWealth.this, GuestAlerts.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			}
		});
	}
	/**
	 * Opens a stream on the given URL, or returns null on failure.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public static class WebinarList {}
	/**
	 * Any exception while building the URL, reading or parsing posts an Error instead of a result,
	 * so the main thread receives one of the two events and can close the progress dialog.
	 */
	public void onEventAsync(WebinarList event) {
		InputStream stream = null;
		try {
			// The list is built locally and handed over inside the result event, so the field the
			// adapter reads is changed only on the main thread.
			ArrayList<WebinarsItem> rssItems = new ArrayList<WebinarsItem>();

			URL url = new URL(LinksUtil.getWebinarList(this));

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(stream = getInputStream(url), "UTF_8");

			// Tags are matched case-insensitively and count only between an item's start and end
			// tags, so a channel-level title or image is ignored.
			boolean insideItem = false;
			WebinarsItem webinarsItem = new WebinarsItem();

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					if (xpp.getName().equalsIgnoreCase("item")) {
						insideItem = true;
					} else if (xpp.getName().equalsIgnoreCase("title")) {
						if (insideItem) {
							// A new item is started at each title inside an item, and url, image
							// and Duration read afterwards fill that object. For example, an item
							// with title A, then url u, then Duration 30 is added at its end tag
							// as title A, url u, duration 30.
							webinarsItem = new WebinarsItem();
							webinarsItem.title = xpp.nextText();
						}
					} else if (xpp.getName().equalsIgnoreCase("url")) {
						if (insideItem) {
							webinarsItem.url = xpp.nextText();
						}
					} else if (xpp.getName().equalsIgnoreCase("image")) {
						if (insideItem) {
							webinarsItem.image = xpp.nextText();
						}
					} else if (xpp.getName().equalsIgnoreCase("Duration")) {
						if (insideItem) {
							webinarsItem.duration = xpp.nextText();
						}
					}

				} else if(eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
					insideItem = false;
					rssItems.add(webinarsItem);
				}
				// nextText leaves the parser on the field's end tag, so next() moves past it
				// without skipping a sibling.
				eventType = xpp.next();
			}
			EventBus.getDefault().post(new WebinarListResult(rssItems));
		} catch (Exception e) {
			EventBus.getDefault().post(new Error());
		} finally {
			// Runs on success and failure, so the connection's stream is handed to NetUtils.close
			// either way.
			NetUtils.close(stream);
		}
	}

	public static class WebinarListResult {
		public ArrayList<WebinarsItem> rssItems;
		public WebinarListResult(ArrayList<WebinarsItem> rssItems) {
			this.rssItems = rssItems;
		}
	}
	/**
	 * Dismisses the dialog, replaces the list contents with the parsed items and tells the adapter
	 * to redraw.
	 */
	public void onEventMainThread(WebinarListResult result) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();

		rssItems.clear();
		rssItems.addAll(result.rssItems);
		adapter.notifyDataSetChanged();
	}

	public class Error {}
	/**
	 * Only closes the dialog; the list keeps whatever it showed before the failed fetch.
	 */
	public void onEventMainThread(Error e) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();
	}
	public static class WebinarSelectEvent {
		public WebinarsItem item;
		public WebinarSelectEvent(WebinarsItem item) {
			this.item = item;
		}
	}
	/**
	 * Carries a title that this activity only stores in titleSelected.
	 */
	public static class PostServerRequest {
		public String title;
		public PostServerRequest(String title) {
			this.title = title;
		}
	}
	public void onEventMainThread(WebinarSelectEvent event) {
	}
	public static class SetDeviceID {
		public String registrationId;
		public SetDeviceID(String registrationId) {
			this.registrationId = registrationId;
		}
	}

	public static class NotifEvent {
	}

	/**
	 * Re-reads the stored count so the badge follows new notifications while the screen is open.
	 */
	public void onEventMainThread(NotifEvent notifEvent) {
		loadBadgeCount();
	}

	/**
	 * With a stored count below 1 the alerts layout is hidden and the launcher badge is left
	 * untouched. Otherwise the count goes to the launcher icon and the text: a count of 3 sets the
	 * icon badge to 3 and shows "3". Launchers without badge support may throw, which is printed
	 * and ignored.
	 */
	private void loadBadgeCount() {
		if(SessionStore.restoreIsGuestBadgeCount(this)<1)
			teamAlertsLayout.setVisibility(View.GONE);
		else {
			try {
				ShortcutBadger.applyCount(this, SessionStore.restoreIsGuestBadgeCount(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			alertsNumberText.setText(""+SessionStore.restoreIsGuestBadgeCount(this));
			teamAlertsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Ends the subscription begun in onCreate; the bus would otherwise keep a reference to the
		// finished activity and keep calling it.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public static class SetDeviceIDEvent {
	}
	/**
	 * Before API 23 the phone-state permission is granted at install; later versions ask at
	 * runtime with code 1, and a grant leads to isRegisterNewRegId from
	 * onRequestPermissionsResult.
	 */
	public void setDeviceID() {
		if(Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
			isRegisterNewRegId();
		else if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED){
			requestPermissions(
					new String[]{Manifest.permission.READ_PHONE_STATE},
					1);
			return;
		} else
			isRegisterNewRegId();
	}
	/**
	 * Compares the app's version name with the stored one. On the first run or a changed version,
	 * for example stored "1.2" and current "1.3", it saves the new name, clears the guest
	 * device-ID flag and registers with GCM. On an unchanged version it registers only if no guest
	 * device ID was saved yet. If the package lookup fails, only that saved-flag check applies.
	 */
	public void isRegisterNewRegId() {
		String versionName = null;
		boolean isRegisterNewRegId = false;
		try {
			versionName = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;

			if(SessionStore.restoreIsVersionNameNew(getBaseContext()) == null){
				SessionStore.saveIsVersionNameNew(getBaseContext(), versionName);
				isRegisterNewRegId = true;
			} else {
				if(!versionName.equals(SessionStore.restoreIsVersionNameNew(getBaseContext()))){
					SessionStore.saveIsVersionNameNew(getBaseContext(), versionName);
					isRegisterNewRegId = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(isRegisterNewRegId){
			SessionStore.isSaveDeviceIdGuest(GuestAreaHomeWealth.this, false);
			Shared.isFromMember = false;
			GCMRegistrar.register(GuestAreaHomeWealth.this, "YOUR_GCM_SENDER_ID");
		} else if(!SessionStore.restoreIsSaveDeviceIdGuest(GuestAreaHomeWealth.this)){
			Shared.isFromMember = false;
			GCMRegistrar.register(GuestAreaHomeWealth.this, "YOUR_GCM_SENDER_ID");
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		// Code 1 comes from setDeviceID and code 2 from the location prompt. An empty result array
		// counts as a denial, which shows an English alert and retries nothing. Other codes go to
		// the superclass.
		switch (requestCode) {
			case 1:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					isRegisterNewRegId();
				else
					NetUtils.showAlert(this, "ALERT", "Please allow read phone state permission!");
				return;
			case 2:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					getLocation();
				else
					NetUtils.showAlert(this, "ALERT", "Please allow access fine location permission!");
				return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	/**
	 * Runs on a background thread: saves the registration ID locally, then sends it through
	 * LoginApi with the site name and the deep-link flag.
	 */
	public void onEventAsync(GuestAreaHomeWealth.SetDeviceID event) {
		SessionStore.isSaveDeviceIDString(this, event.registrationId);
		LoginApi.setDeviceID(true, this, Shared.loginUser.sitename, event.registrationId, fromDeepLink);
	}
	/**
	 * Marks the guest device ID as saved, so isRegisterNewRegId skips registration until the
	 * version name changes.
	 */
	public void onEventMainThread(GuestAreaHomeWealth.SetDeviceIDEvent event) {
		SessionStore.isSaveDeviceIdGuest(GuestAreaHomeWealth.this, true);
	}

	/**
	 * Refetches by posting WebinarList directly rather than through loadFeed, so no new progress
	 * dialog appears. The result handler only dismisses a dialog that is showing. The three labels
	 * are then reloaded in the new language.
	 */
	public void onEventMainThread(ChangeLanguageEvent event) {
		EventBus.getDefault().post(new WebinarList());
		guestMenuRightTitle.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"Home","Home"));
		alertsText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"alerts","Alerts"));
		guestText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(this),"Guest","Guest"));
	}

	/**
	 * Lets any code posting CloseThisPage close this screen without the exit animation.
	 */
	public void onEventMainThread(CloseThisPage page) {
		finish();
	}
	public void onEventMainThread(PostServerRequest request) {
		titleSelected = request.title;
	}

	public static class CloseThisPage {
	}
}
