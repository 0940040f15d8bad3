/*
 * Plays a webinar video from the intent's "url" extra, or a copy saved on the device when the
 * video cache holds an entry with the same title and saved language whose file still exists. The
 * download button (which asks for storage permission at runtime on newer systems) queues the
 * remote file on a one-thread ThinDownloadManager into the app's files directory. When the
 * download finishes, the file is recorded in CacheDB and the user is offered a reload from that
 * file. Progress, completion and Cancel events pass over EventBus between this screen and
 * DownloadDialogFragment. For users whose activation is null, a one-second countdown marks the
 * webinar as watched once its ticks reach the "duration" extra. An orientation listener hides the
 * top and bottom bars outside portrait.
 */
package com.elviro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elviro.R;
import com.elviro.SessionStore;
import com.elviro.Shared;
import com.elviro.db.CacheDB;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.fragment.DownloadDialogFragment;
import com.elviro.model.Video;
import com.elviro.model.VideoData;
import com.elviro.model.WebinarsItem;
import com.elviro.utils.NetUtils;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class NewVideoViewWithDownloadActivity extends Activity {

    private RelativeLayout backToGuestLayout;
    private VideoView videoView;
    private ProgressDialog progressDialog;
    private MediaController mediaController;
    private TextView titleText;
    /**
     * Number of countdown ticks so far, one per second of the timer, compared against duration.
     */
    private int counter = 0;
    private CountDownTimer timer;
    private String url;
    /**
     * Tick count needed to mark the webinar watched; the default 0 turns watch tracking off.
     */
    private int duration;
    /**
     * Set by the first prepared callback that starts a timer, so at most one countdown is started
     * in the activity's life.
     */
    private boolean isTimerStart;

    private RelativeLayout downloadLayout;

    private WebinarsItem item;

    /**
     * One thread, so queued downloads run one after another.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 1;
    private ThinDownloadManager downloadManager;
    /**
     * Destination path built in processDownload; the completion listener stores it as the cached
     * video's url.
     */
    private String fileName;

    /**
     * Set when processDownload queues a request and cleared in onDownloadComplete.
     */
    private boolean isDownloading;
    private OrientationEventListener myOrientationEventListener;

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread(Cancel) receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        this.getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_new_watch_webinar);


        backToGuestLayout = (RelativeLayout) findViewById(R.id.layout_back_to_guest);
        downloadLayout = (RelativeLayout) findViewById(R.id.layout_join_the_team);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        titleText = (TextView) findViewById(R.id.text_title);

        // A missing extra gives 0, which skips the countdown in the prepared listener.
        duration = getIntent().getIntExtra("duration", 0);

        // The title in item is used to match cached videos and to name the downloaded file, and
        // item is passed to DownloadDialogFragment.
        item = new WebinarsItem();
        item.image = getIntent().getStringExtra("image");
        item.url = getIntent().getStringExtra("url");
        item.title = getIntent().getStringExtra("title");

        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);

        backToGuestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewVideoViewWithDownloadActivity.this.finish();
                NewVideoViewWithDownloadActivity.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        url = getIntent().getStringExtra("url");

        titleText.setText(getIntent().getStringExtra("title"));

        videoView = (VideoView) findViewById(R.id.video_view);

        downloadLayout.setVisibility(View.VISIBLE);
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permissions exist only above API 22, so older systems start the download
                // at once. Request code 1 is answered in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    processDownload();
                } else {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        processDownload();
                    }
                }
            }
        });

        // Returning true consumes every key event sent to the controller. Only Back acts on it,
        // finishing the activity with the same slide animation as the back button.
        mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ((Activity) getContext()).finish();
                    NewVideoViewWithDownloadActivity.this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
                }
                return true;
            }
        };

        // restore offline video
        VideoData storeVideos = CacheDB.restoreVideos(this);
        // The loading dialog is shown before any reloadVideo call, so that call's prepared or
        // error listener can dismiss it.
        progressDialog = ProgressDialog.show(this, "", "Loading Video....", true);

        // With no cache the remote url streams; otherwise the first entry whose title and language
        // both match decides. Example: entry ("Intro", "en", "/files/Intro.mp4") with saved
        // language "en" and title "Intro" plays the local file and hides the download button if
        // that file exists. If the file is missing, the remote url plays and the button stays.
        if (storeVideos == null) {
            reloadVideo(Uri.parse(url));
        } else if (!storeVideos.data.isEmpty()) {
            int size = storeVideos.data.size();
            String savedLanguage = SessionStore.restoreSavedLanguage(this);
            boolean isExist = false;
            for (int i = 0; i < size; i++) {
                String title = storeVideos.data.get(i).title;

                if (item.title.equals(title)) {
                    if (savedLanguage.equals(storeVideos.data.get(i).language)) {
                        File file = new File(storeVideos.data.get(i).url);
                        if (file.exists() && !file.isDirectory()) {
                            reloadVideo(Uri.parse(storeVideos.data.get(i).url));
                            isExist = true;
                        }
                        // The loop stops at the first title and language match even when its file
                        // is missing, so later entries with the same title are never checked.
                        break;
                    }
                }
            }
            if (isExist) {
                downloadLayout.setVisibility(View.GONE);
            } else {
                reloadVideo(Uri.parse(url));
                downloadLayout.setVisibility(View.VISIBLE);
            }

        } else {
            reloadVideo(Uri.parse(url));
            downloadLayout.setVisibility(View.VISIBLE);
        }

        // The listener reads the configuration orientation, not the sensor angle. The bars
        // therefore follow the screen's actual layout, checked on each sensor update.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    topLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        };

        // Devices without an orientation sensor never enable it.
        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }
    }

    /**
     * Binds the controller, sets the source and replaces all three listeners on each call. It is
     * called from onCreate with a remote or cached uri, and again from the download-complete
     * dialog with the local file.
     */
    public void reloadVideo(Uri uri) {
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setVideoURI(uri);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An error can come after the dialog was already dismissed by onPrepared, hence
                // the check.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Any exception thrown while showing the alert is printed and swallowed, so the
                // error still counts as handled.
                try {
                    NetUtils.showAlert(NewVideoViewWithDownloadActivity.this, "ALERT", "Please reload the page");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and skips the completion callback.
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {


                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                videoView.start();
                // Tracking runs only for a logged-in user whose activation is null and when a
                // nonzero duration was passed.
                if (Shared.loginUser.activation == null && duration != 0) {

                    // The countdown lasts the video's length in milliseconds and counts ticks, not
                    // playback position. Example: duration 30 marks the webinar watched on the
                    // 30th tick, saves the title, posts PostServerRequest and cancels the timer. A
                    // video shorter than 30 seconds finishes the timer first, and nothing is
                    // recorded.
                    timer = new CountDownTimer(videoView.getDuration(), 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                            counter++;
                            // Once the watched flag is stored, later ticks still count but do
                            // nothing.
                            if (!SessionStore.restoreIsWebinarWatched(NewVideoViewWithDownloadActivity.this) && duration != 0) {
                                if (duration <= counter) {
                                    SessionStore.isWebinarWatched(NewVideoViewWithDownloadActivity.this, true);
                                    SessionStore.isPostWatchKeyTitle(NewVideoViewWithDownloadActivity.this, titleText.getText().toString());
                                    EventBus.getDefault().post(new NewGuestWealthActivity.PostServerRequest(titleText.getText().toString()));
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    // On later prepared callbacks, such as a reload after downloading, a new timer
                    // is assigned to the field but not started.
                    if (!isTimerStart) {
                        isTimerStart = true;
                        timer.start();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pauses playback, shows the download dialog and builds the target path from the title with
     * all whitespace removed. Example: title "My First Webinar" gives
     * "<filesDir>/MyFirstWebinar.mp4". Nothing happens if videoView is null.
     */
    public void processDownload() {
        if (videoView != null) {
            videoView.pause();
            isDownloading = true;
            DownloadDialogFragment.newInstance(item).show(getFragmentManager(), "Download");
            Uri downloadUri = Uri.parse(item.url);
            String serverTitle = item.title.replaceAll("\\s+", "");
            fileName = getFilesDir().toString() + "/" + serverTitle + ".mp4";
            final Uri destinationUri = Uri.parse(fileName);

            final DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int id) {
                            // Hides the download button, tells the dialog the download is
                            // complete, then appends a Video entry to the cache and saves it. The
                            // cache object and its list are created if absent. Downloading the
                            // same title again adds another entry, and onCreate uses the first
                            // matching one.
                            isDownloading = false;
                            downloadLayout.setVisibility(View.GONE);
                            EventBus.getDefault().post(new DownloadDialogFragment.Complete());

                            VideoData videoData = CacheDB.restoreVideos(NewVideoViewWithDownloadActivity.this);
                            if (videoData == null) {
                                videoData = new VideoData();
                            }
                            Video videoElement = new Video();
                            videoElement.language = SessionStore.restoreSavedLanguage(NewVideoViewWithDownloadActivity.this);
                            videoElement.title = item.title;
                            videoElement.url = fileName;

                            if (videoData.data == null) {
                                videoData.data = new ArrayList<>();
                            }
                            videoData.data.add(videoElement);
                            CacheDB.saveVideos(videoData, NewVideoViewWithDownloadActivity.this);

                            // Yes plays the downloaded file through reloadVideo; No keeps the
                            // current playback.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            reloadVideo(destinationUri);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewVideoViewWithDownloadActivity.this);
                            // Each dialog label is looked up by key for the saved language, with
                            // the English text passed alongside.
                            builder.setMessage(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewVideoViewWithDownloadActivity.this), "Loadthenewdownloadedvideo", "Load the new downloaded video?")).setTitle(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewVideoViewWithDownloadActivity.this), "Downloadcomplete", "Download complete"))
                                    .setPositiveButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewVideoViewWithDownloadActivity.this), "Yes", "Yes"), dialogClickListener)
                                    .setNegativeButton(LanguageJsonExtractor.getMessage(SessionStore.restoreSavedLanguage(NewVideoViewWithDownloadActivity.this), "No", "No"), dialogClickListener).show();
                        }

                        @Override
                        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                            // Shows the message supplied by the download manager.
                            NetUtils.showAlert(NewVideoViewWithDownloadActivity.this, "ALERT", errorMessage);
                        }

                        @Override
                        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                            // Forwards the percentage to the download dialog as an event.
                            EventBus.getDefault().post(new DownloadDialogFragment.GetProgressEvent(progress));
                        }
                    });
            // The request waits in the manager's queue until its single thread is free.
            downloadManager.add(downloadRequest);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing session state after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        // Leaving the screen stops its downloads and their threads, so no listener runs on it
        // afterwards. A rotation keeps them, as before.
        if (!isChangingConfigurations()) {
            downloadManager.release();
        }
        // Stops sensor callbacks that would touch the destroyed views.
        myOrientationEventListener.disable();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        super.onBackPressed();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1:
                // This is the answer to the runtime request made by the download button's click
                // listener. An interrupted request delivers empty arrays, which count as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    processDownload();
                } else {
                    NetUtils.showAlert(NewVideoViewWithDownloadActivity.this, "ALERT", "Please allow saving to storage permission!");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * In this EventBus API the onEventMainThread name makes delivery happen on the main thread.
     * The handler cancels every queued and running request but keeps the manager usable.
     */
    public void onEventMainThread(Cancel event) {
        downloadManager.cancelAll();
    }

    /**
     * Empty marker event; posting it stops this screen's downloads.
     */
    public static class Cancel {
    }

}
