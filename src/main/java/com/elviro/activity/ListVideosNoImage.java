/*
 * Lists entries read from an RSS address given in the launching Intent, without per-row images,
 * and starts a web view activity when a YoutubePlayerEventNoImage arrives. The load path is the
 * same three EventBus steps: loadFeed shows a progress dialog and posts ParseVideos, onEventAsync
 * fetches and parses the XML on a background thread, and a main-thread handler receives
 * ParseVideosResult or Error to dismiss the dialog and refresh the list. Only titles, encoded
 * content and descriptions are read from each item, with the description stored as imageUrl. The
 * rssItems list is shared with the adapter and changed in place.
 */
package com.elviro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.adapter.VideoViewAdapterNoImage;
import com.elviro.model.ElviRoRssItem;
import com.elviro.utils.DeviceUtils;
import com.elviro.widget.PreCachingLayoutManager;
import com.elviro.utils.NetUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ListVideosNoImage extends BaseActivity {
	
	private ProgressDialog progressDialog;
	private RelativeLayout backToGuest;
	private TextView emptyText, titleText;
	
	private PreCachingLayoutManager layoutManager;
	
	private VideoViewAdapterNoImage videosAdapter;
	/**
	 * Shared by reference with the adapter created in setupAdapter, so it must be cleared and
	 * refilled rather than reassigned.
	 */
	private ArrayList<ElviRoRssItem> rssItems = new ArrayList<ElviRoRssItem>();
	private RecyclerView videosList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_list_videos);
		// Must run before setupAdapter, whose loadFeed call posts the event this object handles.
		EventBus.getDefault().register(this);
		
		backToGuest = (RelativeLayout) this.findViewById(R.id.layout_back_to_guest);
		videosList = (RecyclerView) this.findViewById(R.id.list_videos);
		titleText = (TextView) this.findViewById(R.id.text_title);
		emptyText = (TextView) this.findViewById(R.id.text_empty);
		// A missing "title" extra shows as the text "null" through the string concatenation.
		titleText.setText("" + this.getIntent().getStringExtra("title"));
		
		layoutManager = new PreCachingLayoutManager(this.getBaseContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
		videosList.setLayoutManager(layoutManager);
		
		setupAdapter();
		
		backToGuest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	private void setupAdapter() {
		if (videosAdapter == null) {
			videosAdapter = new VideoViewAdapterNoImage(this.getBaseContext(), rssItems);
		}
		videosList.setAdapter(videosAdapter);
		
		// Loading begins as soon as the adapter is attached.
		loadFeed();
	}
	
	public void loadFeed() {
		String language = SessionStore.restoreSavedLanguage(ListVideosNoImage.this);
		// A language outside the four listed gives an empty message; the dialog remains until a
		// result or error event dismisses it.
		progressDialog = ProgressDialog.show(ListVideosNoImage.this, "",
				language.equals("Español") ? "Recuperacion de datos...":
				language.equals("한국어") ? "가져 오기 데이터...":
					language.equals("Français") ? "Récupération des données...":
						language.equals("English") ? "Fetching Data...":"", true);
		// EventBus delivers this to onEventAsync on a background thread, keeping the download and
		// parse off the UI thread.
		EventBus.getDefault().post(new ParseVideos());
	}
	
	public class ParseVideos {
		
	}
	
	/**
	 * Any Exception raised while reading the "rssurl" address, opening the stream or parsing leads
	 * to a single Error post instead of a result.
	 */
	@SuppressWarnings("deprecation")
	public void onEventAsync(ParseVideos event) {
		InputStream stream = null;
		try {
			ArrayList<ElviRoRssItem> items = new ArrayList<ElviRoRssItem>();
			URL url = new URL(ListVideosNoImage.this.getIntent().getStringExtra("rssurl"));
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces off, the prefixed tag name "content:encoded" reaches getName as
			// written and can be matched as a plain string.
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(stream = this.getInputStream(url), "UTF_8");
			// Only tags inside an item are copied, so channel-level tags with the same names are
			// ignored.
			boolean insideItem = false;

			ElviRoRssItem currentItem = new ElviRoRssItem();
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("item")) {
						insideItem = true;
					} else if (xpp.getName().equalsIgnoreCase("title")) {
						if (insideItem) {
							// Each item's title starts a new object, so later fields of that item
							// are attached to it only if they follow the title.
							currentItem = new ElviRoRssItem();
							currentItem.title = xpp.nextText(); //extract the headline
						}
					} else if (xpp.getName().equalsIgnoreCase("content:encoded")) {
						if (insideItem) {
							currentItem.link = xpp.nextText();
						}
					} else if (xpp.getName().equalsIgnoreCase("description")) {
						if (insideItem) {
							// The description text goes into imageUrl.
							currentItem.imageUrl = xpp.nextText();
						}
					}
				} else if(eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
					items.add(currentItem);
					insideItem = false;
				}
				eventType = xpp.next(); //move to next element
			}
			
			EventBus.getDefault().post(new ParseVideosResult(items));
		} catch (Exception e) {
			EventBus.getDefault().post(new Error());
		} finally {
			// Closes the stream after both success and failure.
			NetUtils.close(stream);
		}
	}
	
	/**
	 * Connection failures are reported as a null return rather than an exception.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
	
	public class ParseVideosResult {
		public ArrayList<ElviRoRssItem> rssItems;
		
		public ParseVideosResult(ArrayList<ElviRoRssItem> items) {
			rssItems = items;
		}
	}
	
	/**
	 * Replaces the shown entries with the parsed ones, reversed first when the "reverse" extra is
	 * true, then toggles the empty text and redraws.
	 */
	@SuppressWarnings("deprecation")
	public void onEventMainThread(ParseVideosResult result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		rssItems.clear();
		if (getIntent().getBooleanExtra("reverse", false)) {
			Collections.reverse(result.rssItems);
		}
		rssItems.addAll(result.rssItems);
		if (rssItems.isEmpty()) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
		videosAdapter.notifyDataSetChanged();
	}
	
	public class Error {
		
	}
	
	/**
	 * Leaves any entries already shown; the empty text is visible only if nothing has loaded.
	 */
	public void onEventMainThread(Error event) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (rssItems.isEmpty()) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Static, so code outside the activity can create it without an enclosing instance.
	 */
	public static class YoutubePlayerEventNoImage {
		public String mp3Url;
		public String url;
		public String title;
		
		public YoutubePlayerEventNoImage(String url, String mp3Url, String title) {
			this.mp3Url = mp3Url;
			this.url = url;
			this.title = title;
		}
	}
	
	/**
	 * mp3Url is carried by the event but not passed on; only the url and title extras reach the
	 * started activity.
	 */
	public void onEventMainThread(YoutubePlayerEventNoImage event) {
		Intent intent = new Intent(this, NewWebView.class);
		intent.putExtra("url", event.url);
		intent.putExtra("title", event.title);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
}
