package com.elviro;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.db.DBClassUtil;
import com.elviro.model.Alert;
import com.elviro.model.DeepLinkUser;
import com.elviro.model.MemberUser;
import com.elviro.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** Runs each test on a fresh app against the stand-in server; the app's statics start anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshApp() throws Exception {
        // Started here, not in @BeforeClass: its TLS must come from the Conscrypt provider Robolectric installs per test.
        StubServer.start();
        StubServer.reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Shared.loginUser = new MemberUser();
        Shared.deepLinkUser = new DeepLinkUser();
        Shared.isFromMember = false;
        Shared.iso = "";
        Shared.sharedPodcast = "";
        Shared.status = null;
        // The app's database helper is static: dropped here, so each test opens its own empty cache.
        DBClassUtil.destroyHelper();
        // A phone has an ANDROID_ID (the login and push forms send it); Robolectric's has none.
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the app's threads and the server work. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app(), activity));
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        return controller.setup().get();
    }

    /** The screen after a rotation: started, then destroyed and created anew from its saved state. */
    protected static <T extends Activity> T rotated(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        return controller.recreate().get();
    }

    /** The phone's GPS is on, the app may read it, and it last saw this place. */
    protected static void locatedAt(Location place) {
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);
    }

    /** Allows or declines the location prompt a screen shows. */
    protected static void answerLocationPrompt(boolean allow) {
        for (Dialog prompt : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (prompt.isShowing() && prompt.findViewById(R.id.layout_allow) != null) {
                prompt.findViewById(allow ? R.id.layout_allow : R.id.layout_cancel).performClick();
            }
        }
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    protected static Intent nextStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        waitFor("a started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Member 1001 of the stand-in server's data file, saved as the app saves a member login. */
    protected static MemberUser savedMember() {
        MemberUser user = guestSponsor();
        user.activation = "A1001";
        user.ForceWizard = "NO";
        SessionStore.saveFusionUser(app(), user);
        SessionStore.isSaveRepId(app(), user.repId);
        Shared.loginUser = user;
        return user;
    }

    /** A guest of member 1001 (the record has no activation), saved as the app saves a guest login. */
    protected static MemberUser savedGuest(boolean health) {
        MemberUser user = guestSponsor();
        SessionStore.saveFusionUser(app(), user);
        SessionStore.isHealth(app(), health);
        Shared.loginUser = user;
        return user;
    }

    private static MemberUser guestSponsor() {
        MemberUser user = new MemberUser();
        user.SUCCESS = "1";
        user.repId = "1001";
        user.sitename = "member1001";
        user.MemberName = "Member 1001";
        user.countrycode = "US";
        user.cellphone = "+15550101001";
        user.sampleRequest = "YES";
        user.scheduleOnce = "https://www.group-portal.example/schedule/member1001";
        user.photo_name = "https://media.app-cdn.example/images/member1001.jpg";
        return user;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The title of the latest dialog, trimmed; null when there is none. */
    protected static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.title);
        return title == null ? null : title.getText().toString().trim();
    }

    private static int millis;

    /** A new alert for the member with the given repId, each with its own millis. */
    protected static Alert alert(String repId, String message) {
        Alert alert = new Alert();
        alert.repID = repId;
        alert.message = message;
        alert.isNew = true;
        alert.millis = String.valueOf(++millis);
        alert.date = "May 17, 2025";
        return alert;
    }

    /** How many rows the screen's list holds, or -1 while it has no adapter. */
    protected static int rowCount(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row at the position of the screen's list, laid out as the screen would. */
    protected static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row at the position of the screen's video list. */
    protected static void tapRow(Activity screen, int position) {
        row(screen, R.id.list_videos, position).findViewById(R.id.layout_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String rowTitle(Activity screen, int position) {
        return ((TextView) row(screen, R.id.list_videos, position).findViewById(R.id.text_title)).getText().toString();
    }

    /** Lays the screen out as a 1080x1920 phone does. */
    protected static void laidOut(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The text in the view textId of each row the list shows. */
    protected static List<String> rowTexts(Activity activity, int listId, int textId) {
        laidOut(activity);
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The shown row whose view textId reads text. */
    protected static View rowShowing(Activity activity, int listId, int textId, String text) {
        int index = rowTexts(activity, listId, textId).indexOf(text);
        assertNotEquals(text + " is not shown", -1, index);
        return ((RecyclerView) activity.findViewById(listId)).getChildAt(index);
    }
}
