/*
 * Shows a scrolling list of entries read from an RSS address passed in the launching Intent, and
 * starts a detail activity when a YoutubePlayerEvent names an entry. Loading takes three EventBus
 * hops: loadFeed shows a blocking progress dialog and posts ParseVideos, onEventAsync downloads
 * and pull-parses the XML off the main thread, and then either ParseVideosResult or Error reaches
 * a main-thread handler that dismisses the dialog and updates the list. The rssItems list is
 * shared with the adapter, so it is cleared and refilled in place rather than replaced. Events are
 * only delivered between the register call in onCreate and the unregister call in onDestroy.
 */
package com.elviro.activity;

import android.app.Activity;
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
import com.elviro.adapter.VideoViewAdapter;
import com.elviro.model.ElviRoRssItem;
import com.elviro.utils.DeviceUtils;
import com.elviro.views.SmartTextView;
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

public class ListVideos extends Activity {
	
	private ProgressDialog progressDialog;
	private RelativeLayout backToGuest;
	private SmartTextView emptyText;
	private TextView titleText;
	
	private PreCachingLayoutManager layoutManager;
	
	private VideoViewAdapter videosAdapter;
	/**
	 * This exact instance is given to the adapter in setupAdapter, so the result handler must
	 * mutate it rather than assign a new list, or the adapter would keep showing the old contents.
	 */
	private ArrayList<ElviRoRssItem> rssItems = new ArrayList<ElviRoRssItem>();
	private RecyclerView videosList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_list_videos);
		// Registration must come before setupAdapter, because setupAdapter posts ParseVideos and
		// the only subscriber for it is this object.
		EventBus.getDefault().register(this);
		
		backToGuest = (RelativeLayout) this.findViewById(R.id.layout_back_to_guest);
		videosList = (RecyclerView) this.findViewById(R.id.list_videos);
		titleText = (TextView) this.findViewById(R.id.text_title);
		emptyText = (SmartTextView) this.findViewById(R.id.text_empty);
		// Concatenating with an empty string turns a missing "title" extra into the text "null"
		// instead of passing null to setText.
		titleText.setText("" + this.getIntent().getStringExtra("title"));
		
		layoutManager = new PreCachingLayoutManager(this.getBaseContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getBaseContext()));
		videosList.setLayoutManager(layoutManager);
		
		// Besides attaching the adapter, this starts the feed load.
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
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
		super.onBackPressed();
	}
	
	private void setupAdapter() {
		// The adapter is built only once, so a repeated call reuses it and keeps its link to
		// rssItems.
		if (videosAdapter == null) {
			videosAdapter = new VideoViewAdapter(this.getBaseContext(), rssItems);
		}
		videosList.setAdapter(videosAdapter);
		
		loadFeed();
	}
	
	public void loadFeed() {
		String language = SessionStore.restoreSavedLanguage(ListVideos.this);
		// The message is picked by the saved language; any value other than the four listed gives
		// an empty message. The final true makes the dialog indeterminate, and it stays up until
		// one of the result or error handlers dismisses it.
		progressDialog = ProgressDialog.show(ListVideos.this, "",
				language.equals("Español") ? "Recuperacion de datos...":
				language.equals("한국어") ? "가져 오기 데이터...":
					language.equals("Français") ? "Récupération des données...":
						language.equals("English") ? "Fetching Data...":"", true);
		// Posting returns at once; EventBus runs onEventAsync on a background thread because of
		// that method's name prefix, so the network read never blocks the UI.
		EventBus.getDefault().post(new ParseVideos());
	}
	
	/**
	 * A marker event with no data; its type alone routes it to onEventAsync.
	 */
	public class ParseVideos {
		
	}
	
	/**
	 * Runs on an EventBus background thread and reads the address from the "rssurl" extra. Any
	 * Exception, whether from a malformed address, the connection or the parser, is turned into an
	 * Error post, so the dialog is dismissed either way.
	 */
	@SuppressWarnings("deprecation")
	public void onEventAsync(ParseVideos event) {
		InputStream stream = null;
		try {
			ArrayList<ElviRoRssItem> items = new ArrayList<ElviRoRssItem>();
			URL url = new URL(ListVideos.this.getIntent().getStringExtra("rssurl"));
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Because namespace handling is off, a prefixed tag is reported with its prefix, which
			// is why "content:encoded" is matched as a literal name below.
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(stream = this.getInputStream(url), "UTF_8");
			// The flag keeps tags that share a name with item fields, such as a channel-level
			// title, from being read outside an item.
			boolean insideItem = false;

			ElviRoRssItem currentItem = new ElviRoRssItem();
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("item")) {
						insideItem = true;
					} else if (xpp.getName().equalsIgnoreCase("title")) {
						if (insideItem) {
							// A new object is started at each title inside an item, so within an
							// item the title must come before the other fields to land on the same
							// object.
							currentItem = new ElviRoRssItem();
							currentItem.title = xpp.nextText(); //extract the headline
						}
					} else if (xpp.getName().equalsIgnoreCase("link")) {
						if (insideItem) {
							currentItem.linkUrl = xpp.nextText();
						}
					} else if (xpp.getName().equalsIgnoreCase("content:encoded")) {
						if (insideItem) {
							currentItem.link = xpp.nextText();
						}
					} else if (xpp.getName().equalsIgnoreCase("description")) {
						if (insideItem) {
							currentItem.description = xpp.nextText();
						}
					} else if (xpp.getName().equalsIgnoreCase("enclosure")) {
						if (insideItem) {
							// This stores the parser's position text for the tag rather than an
							// attribute value; the YoutubePlayerEvent handler later takes the text
							// between the first pair of single quotes from it.
							currentItem.mp3File = xpp.getPositionDescription();
						}
					} else if (xpp.getName().equalsIgnoreCase("featuredImage")) {
						if (insideItem) {
							currentItem.featuredImage = xpp.nextText();
						}
					}
				} else if(eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
					items.add(currentItem);
					insideItem = false;
				}
				eventType = xpp.next(); //move to next element
			}
			
			// Handed to onEventMainThread(ParseVideosResult), which swaps the list on the UI
			// thread.
			EventBus.getDefault().post(new ParseVideosResult(items));
		} catch (Exception e) {
			e.getMessage();
			EventBus.getDefault().post(new Error());
		} finally {
			// Runs after both success and failure, so the stream opened for the parser is closed
			// on every path.
			NetUtils.close(stream);
		}
	}
	
	/**
	 * An IOException gives null instead of propagating.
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
	 * The isShowing check keeps a second dismiss from acting on a dialog that is already closed.
	 * With the "reverse" extra set, parsed items A, B, C are shown as C, B, A; the empty-state
	 * text appears only when no items remain.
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
	 * A failed load keeps whatever is already listed; the empty text appears only if the list was
	 * empty before.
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
	 * Static so it can be built without a ListVideos instance; it carries one entry's addresses
	 * and title to the handler below.
	 */
	public static class YoutubePlayerEvent {
		public String mp3Url;
		public String url;
		public String title;
		public String linkUrl;
		
		public YoutubePlayerEvent(String url, String mp3Url, String title, String linkUrl) {
			this.mp3Url = mp3Url;
			this.url = url;
			this.title = title;
			this.linkUrl = linkUrl;
		}
	}
	
	public void onEventMainThread(YoutubePlayerEvent event) {
		// An entry with an mp3Url goes to the audio-capable activity; any other goes to the plain
		// one with sharing enabled and its linkUrl.
		if (event.mp3Url != null) {
			Intent intent = new Intent(this, NewWebViewMp3.class);
			// The string must contain at least one single quote, or indexing the split result
			// throws; for text x 'a.mp3' y the result is a.mp3.
			String urlString = event.mp3Url.split("'")[1];
			intent.putExtra("withMp3", true);
			intent.putExtra("mp3Url", urlString);
			intent.putExtra("url", event.url);
			intent.putExtra("title", event.title);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		} else {
			Intent intent = new Intent(this, NewWebView.class);
			intent.putExtra("url", event.url);
			intent.putExtra("title", event.title);
			intent.putExtra("linkUrl", event.linkUrl);
			intent.putExtra("showShareUrl", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
	
}
