/*
 * Shows two tabs of videos, webinars on the overview tab (tabVideo 0) and success stories from an
 * RSS feed (tabVideo 1), with a preview image and a play button. Loading runs through EventBus.
 * loadFeed posts a request event, an onEventAsync handler downloads and pull-parses the XML off
 * the main thread, and it posts a result or error event. The onEventMainThread handlers then
 * dismiss the progress dialog, refill the lists the adapters wrap, and make the first item the
 * current selection. Selection events from the list and language changes update the same shared
 * fields, which the play button reads to pick the activity to start. The fragment registers on the
 * bus in onCreate and unregisters in onDestroy, and it keeps its inflated view across onCreateView
 * calls.
 */
package com.elviro.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.activity.NewVideoViewWithDownloadActivity;
import com.elviro.activity.NewWebView;
import com.elviro.activity.NewWebViewMp3;
import com.elviro.adapter.WealthOverviewAdapter;
import com.elviro.adapter.WealthSuccessAdapter;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.model.ChangeLanguageEvent;
import com.elviro.model.ElviRoRssItem;
import com.elviro.model.WebinarsItem;
import com.elviro.utils.DeviceUtils;
import com.elviro.utils.LinksUtil;
import com.elviro.utils.NetUtils;
import com.elviro.utils.StringUtils;
import com.elviro.views.AutoBgButton;
import com.elviro.views.SmartTextView;
import com.elviro.widget.PreCachingLayoutManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WealthVideosFragment extends Fragment {

    /**
     * Language saved in the session when the view was last built or reused; onCreateView compares
     * it with the stored one to decide whether to reload.
     */
    private String currentLanguage;

    private RelativeLayout overViewLayout;
    private RelativeLayout successLayout;
    private ImageView imageVideo;
    private AutoBgButton playButton;
    private ProgressDialog progressDialog;
    private RecyclerView videosList;
    private SmartTextView emptyText;
    private WealthSuccessAdapter videosAdapter;
    private WealthOverviewAdapter wealthOverviewAdapter;

    private PreCachingLayoutManager layoutManager;
    private View wealthVideosViews;

    /**
     * Feed address read by the success-story parser on its background thread; it is reread from
     * LinksUtil on first build, on switching to tab 1 and on language refresh.
     */
    private String videosUrl="";

    /**
     * 0 selects the webinar tab and 1 the success-story tab; it decides which adapter is attached,
     * which feed loadFeed fetches and what the play button opens.
     */
    private int tabVideo=0;

    /**
     * List wrapped by WealthSuccessAdapter; its contents are replaced in place with clear and
     * addAll so the adapter keeps the same list object.
     */
    private ArrayList<ElviRoRssItem> rssItems = new ArrayList<>();
    /**
     * List wrapped by WealthOverviewAdapter, refilled in place the same way as rssItems.
     */
    private ArrayList<WebinarsItem> webinarItems= new ArrayList<>();
    /**
     * Webinar the play button opens on tab 0; it is null after an overview load error or a
     * language refresh, and the play button then shows an alert instead.
     */
    private WebinarsItem itemSelected = new WebinarsItem();

    /**
     * Playback data of the current success story, copied from an rssItems entry; vidURL null means
     * nothing can be played on tab 1.
     */
    private String vidURL,videoTitle,eventMp3,linkUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The isRegistered check keeps the same fragment from being registered on the bus twice if
        // onCreate runs again.
        if(!EventBus.getDefault().isRegistered(WealthVideosFragment.this)){
            EventBus.getDefault().register(WealthVideosFragment.this);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is built once and reused; it has to leave its old parent before it is returned,
        // because a view that still has a parent cannot be added to the new container.
        if (wealthVideosViews != null) {
            ViewGroup parent = (ViewGroup) wealthVideosViews.getParent();
            if (parent == null) {
                parent = container;
            }
            parent.removeView(wealthVideosViews);
            // the language may have changed while the view was detached
            if (!currentLanguage.equals(SessionStore.restoreSavedLanguage(getActivity()))){
                refreshFeedInChangeLanguageAndResume();
            }
            // Stored after the comparison above, so the next reuse compares against the language
            // now in effect.
            currentLanguage = SessionStore.restoreSavedLanguage(getActivity());
        } else {
            currentLanguage = SessionStore.restoreSavedLanguage(getActivity());
            // Initial feed address for the success stories, used when the user first switches to
            // tab 1.
            videosUrl = LinksUtil.getWealthSuccessStories(getActivity());

            wealthVideosViews = inflater.inflate(R.layout.fragment_health_videos,
                    container, false);

            overViewLayout = (RelativeLayout) wealthVideosViews.findViewById(R.id.layout_overview);
            successLayout = (RelativeLayout) wealthVideosViews.findViewById(R.id.layout_success);
            imageVideo = (ImageView) wealthVideosViews.findViewById(R.id.image_video);
            videosList = (RecyclerView) wealthVideosViews.findViewById(R.id.list_videos);
            emptyText = (SmartTextView) wealthVideosViews.findViewById(R.id.text_empty);
            playButton = (AutoBgButton) wealthVideosViews.findViewById(R.id.button_play);
            layoutManager = new PreCachingLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
            videosList.setLayoutManager(layoutManager);

            // onCreateView runs on the main thread, so runOnUiThread runs setupAdapter at once,
            // before the view is returned.
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupAdapter();
                }
            });

            overViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when switching away from tab 1; a click on the tab already shown
                    // does nothing.
                    if (tabVideo==1) {

                        // Selection is reset to the first row so the highlight matches the item a
                        // load result selects.
                        WealthOverviewAdapter.selected=0;

                        overViewLayout.setBackgroundResource(R.drawable.main_bar_selected);
                        successLayout.setBackgroundResource(R.drawable.main_bar);
                        tabVideo=0;
                        videosList.setAdapter(wealthOverviewAdapter);
                        // With webinars already held, for example 5 from an earlier load, the feed
                        // reloads quietly without a dialog and the old rows stay visible until the
                        // result replaces them.
                        if (!webinarItems.isEmpty()) {
                            loadFeed(tabVideo, false);
                        } else {
                            loadFeed(tabVideo, true);
                        }
                    }
                }
            });

            successLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A user with no activation who has not yet watched the webinar gets an alert
                    // and stays on the overview tab.
                    if(Shared.loginUser.activation==null && !SessionStore.restoreIsWebinarWatched(getActivity())){
                       finishWebinarAlert();
                    }else{

                        if (tabVideo==0) {

                            WealthSuccessAdapter.selected=0;

                            successLayout.setBackgroundResource(R.drawable.main_bar_selected);
                            overViewLayout.setBackgroundResource(R.drawable.main_bar);
                            // The address is reread so the feed follows the current settings
                            // before the load is posted.
                            videosUrl = LinksUtil.getWealthSuccessStories(getActivity());
                            tabVideo=1;
                            videosList.setAdapter(videosAdapter);
                            // As on the other tab, a progress dialog is shown only when there are
                            // no stories to show yet.
                            if (!rssItems.isEmpty()){
                                loadFeed(tabVideo,false);
                            }else{
                                loadFeed(tabVideo,true);
                            }
                        }

                    }
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On tab 1 the play button opens the success story taken from the last load or
                    // list selection.
                    if (tabVideo==1){
                        if(vidURL!=null){

                            // A story with an enclosure opens in the mp3 web view; the mp3 address
                            // is the text between the first and second single quote of the stored
                            // enclosure description, so a text of the form x='a' y gives a.
                            if(eventMp3!=null){
                                Intent intent=new Intent(getActivity(), NewWebViewMp3.class);
                                String mp3UrlFile = eventMp3.split("'")[1];
                                intent.putExtra("withMp3",true);
                                intent.putExtra("mp3Url",mp3UrlFile);
                                intent.putExtra("url",vidURL);
                                intent.putExtra("title",videoTitle);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                            }else{
                                // A story without an enclosure opens as a web page with its link
                                // and a share option.
                                Intent intent=new Intent(getActivity(), NewWebView.class);
                                intent.putExtra("url",vidURL);
                                intent.putExtra("title",videoTitle);
                                intent.putExtra("linkUrl",linkUrl);
                                intent.putExtra("showShareUrl",true);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                            }
                        }else{
                            NetUtils.showAlert(getActivity(), "ALERT", "No Video is Selected");
                        }
                    }else{
                        // On tab 0 the selected webinar opens in the video player with its
                        // address, image, duration and title.
                        if (itemSelected!=null){

                            Intent intent=new Intent(getActivity(), NewVideoViewWithDownloadActivity.class);
                            intent.putExtra("isGuestAreaHomeWealth", true);
                            intent.putExtra("withJoinTeam",false);
                            intent.putExtra("url", itemSelected.url);
                            intent.putExtra("image",itemSelected.image);
                            intent.putExtra("isComingFromPresentations",true);
                            // duration arrives as text from the webinar list and is sent as an
                            // int, 0 when it holds none.
                            intent.putExtra("duration",StringUtils.getDurationSeconds(itemSelected.duration));
                            intent.putExtra("title",itemSelected.title);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        }else{
                            NetUtils.showAlert(getActivity(), "ALERT", "No Video is Selected");
                        }
                    }
                }
            });
        }
        return wealthVideosViews;
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the bus from delivering results to a destroyed fragment.
        if(EventBus.getDefault().isRegistered(WealthVideosFragment.this)){
            EventBus.getDefault().unregister(WealthVideosFragment.this);
        }
        super.onDestroy();
    }

    /**
     * The alert title is picked by comparing the saved language with three names, and any other
     * language gets the English title; the message comes from LanguageJsonExtractor with the
     * English text as fallback.
     */
    public void finishWebinarAlert(){
        String title=SessionStore.restoreSavedLanguage(getActivity());

        if (title.equals("Español")){
            title = "Alerta";
        } else if (title.equals("한국어")){
            title = "경보";
        } else if (title.equals("Français")) {
            title = "Alerte";
        } else{
            title = "Alert";
        }

        NetUtils.showAlert(getActivity(), title,
                LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()),
                        "FinishWatchingWebinarFirst", "Finish Watching Webinar First"));
    }


    /**
     * Runs only on the first view build, while tabVideo is still 0, so the overview adapter is
     * attached and the webinar feed is loaded with a dialog. Each adapter is created once around
     * its shared list.
     */
    private void setupAdapter(){
        if (videosAdapter == null) {
            videosAdapter = new WealthSuccessAdapter(getActivity(),rssItems);
        }

        if (wealthOverviewAdapter == null) {
            wealthOverviewAdapter = new WealthOverviewAdapter(getActivity(),webinarItems);
        }
        videosList.setAdapter(wealthOverviewAdapter);
        loadFeed(tabVideo,true);

    }

    /**
     * EventBus runs onEventAsync handlers on a background thread, so this download and parse do
     * not block the UI. The result travels back as ParseVideosResult or Error, which are handled
     * on the main thread.
     */
    public void onEventAsync(ParseVideos event) {
        InputStream stream = null;
        try {
            boolean insideItem = false;

            // A local list, named the same as the field, so the background thread never changes
            // the list the adapter is drawing.
            ArrayList<ElviRoRssItem> rssItems = new ArrayList<>();

            URL url = new URL(videosUrl);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(stream = getInputStream(url), "UTF_8");

            // A title tag starts each new item object, so the other fields of an item are filled
            // into the object made at its title.
            ElviRoRssItem rssItem = new ElviRoRssItem();
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // insideItem keeps the channel's own title, link and description, which come
                    // before the first item, out of the items.
                    if (xmlPullParser.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (xmlPullParser.getName().equalsIgnoreCase("title")) {
                        if (insideItem) {
                            rssItem = new ElviRoRssItem();
                            rssItem.title = xmlPullParser.nextText();
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("link")) {
                        if (insideItem) {
                            rssItem.linkUrl = xmlPullParser.nextText();
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("content:encoded")) {
                        if (insideItem) {
                            // The text of content:encoded is stored as link; it later becomes
                            // vidURL, the address the play button opens.
                            rssItem.link = xmlPullParser.nextText();
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("description")) {
                        if (insideItem) {
                            rssItem.description = xmlPullParser.nextText();
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("enclosure")) {
                        if (insideItem) {
                            // the position description holds the tag with its attributes; the mp3 url is cut out of it on play
                            rssItem.mp3File = xmlPullParser.getPositionDescription();
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("featuredImage")) {

                        if (insideItem){
                            rssItem.featuredImage = xmlPullParser.nextText();
                        }
                    }


                } else if (eventType == XmlPullParser.END_TAG &&
                        xmlPullParser.getName().equalsIgnoreCase("item")) {

                    insideItem = false;
                    // Each closing item tag adds the object built since the last title.
                    rssItems.add(rssItem);
                }
                // nextText has already moved the parser to the end tag of the element it read, so
                // next() continues after that element.
                eventType = xmlPullParser.next();
            }

            EventBus.getDefault().post(new ParseVideosResult(rssItems));

        } catch (Exception e) {
            e.getMessage();
            EventBus.getDefault().post(new Error());
        } finally {
            NetUtils.close(stream);
        }
    }

    /**
     * Returns null instead of throwing when the connection cannot be opened.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fills the story list from a finished parse and selects its first entry, whose image and
     * playback data become the current ones.
     */
    public void onEventMainThread(ParseVideosResult event) {
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        rssItems.clear();
        // Reversing puts the last item of the feed first; a feed of A, B, C is shown as C, B, A
        // and C is selected. The reverse changes the event's own list before it is copied.
        Collections.reverse(event.rssItems);
        rssItems.addAll(event.rssItems);

        // An empty result shows the empty text and returns before any image or playback field is
        // touched.
        if (rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            videosAdapter.notifyDataSetChanged();
            return;
        }

        // The preview uses featuredImage when the item has one and otherwise the image
        // StringUtils.getImage finds in the description; when neither is found, the placeholder
        // color is drawn.
        String imageUrl="";
        if (rssItems.get(0).featuredImage==null){
            imageUrl = (StringUtils.getImage(rssItems.get(0).description));
        }else{
            imageUrl = (rssItems.get(0).featuredImage);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getActivity()).load(imageUrl).resize(300,200).placeholder(R.color.text_color_main).into(imageVideo);
        } else {
            Picasso.with(getActivity()).load(R.color.text_color_main).resize(300,200).into(imageVideo);
        }

        if (rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // The adapter highlight and the playback fields both point at row 0 here, matching the
        // image loaded above.
        WealthSuccessAdapter.selected=0;
        eventMp3 = rssItems.get(0).mp3File;
        vidURL = rssItems.get(0).link;
        videoTitle = rssItems.get(0).title;
        linkUrl = rssItems.get(0).linkUrl;

        videosAdapter.notifyDataSetChanged();
    }

    /**
     * Within this class Error means the nested marker class below, not java.lang.Error. The
     * handler draws the placeholder, and clearing vidURL makes the play button show its alert.
     */
    public void onEventMainThread(Error event) {
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Picasso.with(getActivity()).load(R.color.text_color_main).resize(300,200).into(imageVideo);
        vidURL=null;

        // Items from an earlier successful load stay in the list, so the empty text shows only
        // when there are none.
        if (rssItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the request event for the given tab; the matching onEventAsync handler does the
     * download. The dialog message is chosen by the saved language, and a language not listed
     * leaves it empty.
     */
    public void loadFeed(int videoTabSelected,boolean progressDialogShow) {

        String language = SessionStore.restoreSavedLanguage(getActivity());
        String progressDialogTitle="";

        if (videoTabSelected==1) {

            if (language.equals("Español")) {
                progressDialogTitle = "Recuperacion de datos...";
            }else if (language.equals("\uD55C\uAD6D\uC5B4")){
                progressDialogTitle = "가져 오기 데이터...";
            }else if (language.equals("Français")){
                progressDialogTitle = "Récupération des données...";
            } else if (language.equals("English")) {
                progressDialogTitle = "Fetching Data...";
            }

            if (progressDialogShow){
                // The dialog is kept in a field so the result and error handlers can dismiss it;
                // when progressDialogShow is false, no new dialog is shown.
                progressDialog = ProgressDialog.show(getActivity(), "", progressDialogTitle, true);
            }
            EventBus.getDefault().post(new ParseVideos());

        }else{

            if (language.equals("Español")) {
                progressDialogTitle = "Captación de Webinars...";
            }else if (language.equals("\uD55C\uAD6D\uC5B4")){
                progressDialogTitle = "가져 오기 웹 세미나...";
            }else if (language.equals("Français")){
                progressDialogTitle = "Comparaison Webinaires...";
            } else if (language.equals("English")) {
                progressDialogTitle = "Fetching Webinars...";
            }

            if (progressDialogShow){
                progressDialog = ProgressDialog.show(getActivity(), "",progressDialogTitle, true);
            }
            // Received by onEventAsync(WebinarList), which fetches the address from
            // LinksUtil.getWebinarList.
            EventBus.getDefault().post(new WebinarList());
        }
    }

    /**
     * Moves the success-story selection to the given row. The image comes from the event, but the
     * playback data is read from rssItems at event.position, so that position must lie inside the
     * current list.
     */
    public void onEventMainThread(WealthVideosFragment.YoutubePlayerEvent event) {

        WealthSuccessAdapter.selected=event.position;
        videosAdapter.notifyDataSetChanged();

        if(!TextUtils.isEmpty(event.image)){
            Picasso.with(getActivity()).load(event.image).placeholder(R.color.text_color_main).into(imageVideo);
        }else{
            // With no image, only the background color is set on the image view.
            imageVideo.setBackgroundColor(getActivity().getResources().getColor(R.color.text_color_main));
        }
        eventMp3 = rssItems.get(event.position).mp3File;
        vidURL = rssItems.get(event.position).link;
        videoTitle = rssItems.get(event.position).title;
        linkUrl = rssItems.get(event.position).linkUrl;
    }

    /**
     * Moves the webinar selection to the given row; when the item has no image the previous
     * preview stays shown.
     */
    public void onEventMainThread(WebinarSelectEvent event){

        WealthOverviewAdapter.selected=event.position;
        wealthOverviewAdapter.notifyDataSetChanged();
        if(!TextUtils.isEmpty(event.item.image)){
            Picasso.with(getActivity()).load(event.item.image).placeholder(R.drawable.background_circle_gray).into(imageVideo);
        }
        itemSelected=new WebinarsItem();
        itemSelected = event.item;
    }


    /**
     * Same loop as the story parser but for webinars: a title starts each item, and url, image and
     * Duration fill it. The tag names match case-insensitively.
     */
    public void onEventAsync(WebinarList event) {

        InputStream stream = null;
        try {
            boolean insideItem = false;

            ArrayList<WebinarsItem> rssItems = new ArrayList<>();

            URL url = new URL(LinksUtil.getWebinarList(getActivity()));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(stream = getInputStream(url), "UTF_8");

            WebinarsItem rssItem = new WebinarsItem();
            int eventType = xmlPullParser.getEventType();


            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                    } else if (xmlPullParser.getName().equalsIgnoreCase("title")) {
                        if (insideItem) {
                            rssItem = new WebinarsItem();
                            rssItem.title = xmlPullParser.nextText();
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("url")) {
                        if (insideItem) {
                            rssItem.url = xmlPullParser.nextText();
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("image")) {
                        if (insideItem) {
                            rssItem.image = xmlPullParser.nextText();
                        }
                    } else if (xmlPullParser.getName().equalsIgnoreCase("Duration")) {
                        if (insideItem) {
                            rssItem.duration = xmlPullParser.nextText();
                        }
                    }

                } else if (eventType == XmlPullParser.END_TAG &&
                        xmlPullParser.getName().equalsIgnoreCase("item")) {

                    insideItem = false;
                    rssItems.add(rssItem);
                }
                eventType = xmlPullParser.next();
            }
            // Handled by onEventMainThread(WebinarListResult); any failure above posts
            // ErrorForOverView instead.
            EventBus.getDefault().post(new WebinarListResult(rssItems));

        } catch (Exception e) {
            EventBus.getDefault().post(new ErrorForOverView());
        } finally {
            NetUtils.close(stream);
        }
    }

    /**
     * Unlike the stories, webinars keep the feed order, and the first one becomes itemSelected and
     * the preview image.
     */
    public void onEventMainThread(WebinarListResult event) {
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        webinarItems.clear();
        webinarItems.addAll(event.webinarItems);

        if (webinarItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // With no webinars, itemSelected keeps whatever it held before this result.
        if (webinarItems.isEmpty()) {
            wealthOverviewAdapter.notifyDataSetChanged();
            return;
        }

        if(!TextUtils.isEmpty(webinarItems.get(0).image)){
            Picasso.with(getActivity()).load(webinarItems.get(0).image).placeholder(R.drawable.background_circle_gray).into(imageVideo);
        }else{
            Picasso.with(getActivity()).load(R.color.text_color_main).resize(300,200).into(imageVideo);
        }
        itemSelected=new WebinarsItem();
        itemSelected = webinarItems.get(0);
        wealthOverviewAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing itemSelected makes the play button on tab 0 show its alert until a load or a
     * selection sets a webinar again.
     */
    public void onEventMainThread(ErrorForOverView event) {
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (webinarItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        itemSelected=null;
        Picasso.with(getActivity()).load(R.color.text_color_main).resize(300,200).into(imageVideo);

    }

    /**
     * Reloads the webinars without a dialog, whichever tab is shown.
     */
    public void onEventMainThread(ReloadOverView event) {
        loadFeed(0,false);
    }


    public void onEventMainThread(ChangeLanguageEvent event){
        refreshFeedInChangeLanguageAndResume();
    }


    /**
     * Used both for ChangeLanguageEvent and from onCreateView when the language changed while the
     * view was detached. It clears both selections and both lists, rereads the feed address and
     * the empty text for the new language, and reattaches the adapter of the current tab. It then
     * reloads that tab without a dialog.
     */
    public void refreshFeedInChangeLanguageAndResume(){
        itemSelected=null;
        vidURL=null;
        Picasso.with(getActivity()).load(R.color.text_color_main).resize(300,200).into(imageVideo);
        rssItems.clear();
        webinarItems.clear();
        videosUrl = LinksUtil.getWealthSuccessStories(getActivity());

        emptyText.setText(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(getActivity()),
                "SorryNoDataFound", "Sorry No Data Found"));

        if (tabVideo == 0) {
            videosList.setAdapter(wealthOverviewAdapter);
        } else {
            videosList.setAdapter(videosAdapter);
        }

        // Both adapters are notified because both lists were just emptied.
        wealthOverviewAdapter.notifyDataSetChanged();
        videosAdapter.notifyDataSetChanged();
        loadFeed(tabVideo, false);
    }

    /**
     * Posted with a success-story row's data; the handler here reads only image and position and
     * takes the rest from rssItems.
     */
    public static class YoutubePlayerEvent {
        public String mp3Url;
        public String url;
        public String title;
        public String linkUrl;
        public String image;
        public int position;

        public YoutubePlayerEvent(String url,String mp3Url,String title,String linkUrl,String image,int position) {
            this.mp3Url = mp3Url;
            this.url = url;
            this.title = title;
            this.linkUrl = linkUrl;
            this.image = image;
            this.position = position;
        }
    }


    /**
     * Request to reload the webinar list without a dialog.
     */
    public static class ReloadOverView {
    }


    /**
     * Request for the success-story feed, posted by loadFeed for tab 1.
     */
    public class ParseVideos {

    }

    /**
     * Posted from the webinar parser when it fails.
     */
    public class ErrorForOverView {
    }

    /**
     * Posted from the success-story parser when it fails.
     */
    public class Error {
    }

    /**
     * Parsed stories in feed order; the main-thread handler reverses this list itself.
     */
    public class ParseVideosResult {
        public ArrayList<ElviRoRssItem> rssItems;
        public ParseVideosResult(ArrayList<ElviRoRssItem> items) {
            rssItems = items;
        }
    }

    /**
     * Request for the webinar feed, posted by loadFeed for tab 0.
     */
    public static class WebinarList {}


    /**
     * Parsed webinars in feed order.
     */
    public static class WebinarListResult {
        public ArrayList<WebinarsItem> webinarItems;

        public WebinarListResult(ArrayList<WebinarsItem> items) {
            webinarItems = items;
        }
    }

    /**
     * Webinar chosen in the list and its row index, which becomes the overview adapter's
     * highlighted row.
     */
    public static class WebinarSelectEvent {
        public WebinarsItem item;
        public int position;

        public WebinarSelectEvent(WebinarsItem item, int position) {
            this.item = item;
            this.position = position;
        }
    }
}
