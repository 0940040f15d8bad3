/*
 * Checks three things: choosing a language relabels screens that are already open, the language
 * dialog on the member home stores the row the user taps, and label lookup returns the given
 * English text when a language or key has no entry. The two screen tests seed a saved member
 * first. The dialog test starts the home twice and clears the selector-loaded flag in between.
 * textsOn, addTextsWithin and bounds read which texts sit on a view's area, so an assert sees the
 * label a user would see and not the text field of one widget.
 */
package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.activity.MemberAreaHome;
import com.elviro.activity.NewMemberAreaActivity;
import com.elviro.activity.NewSelectLanguageActivity;
import com.elviro.activity.ProfileActivity;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.fragment.LanguageDialogFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LanguageTest extends AppTestBase {

    /**
     * Used both as the stored language value and as the text the profile shows for it.
     */
    private static final String FRENCH = "Fran\u00e7ais";

    @Test
    public void j05_changeLanguageRelabelsOpenScreens() {
        savedMember();
        NewMemberAreaActivity area = start(NewMemberAreaActivity.class);
        // Both screens are started before the change, so the later asserts pass only if the change
        // reaches screens that are already live.
        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals(Collections.singletonList("LOGOUT"), textsOn(profile, R.id.button_logout));
        click(profile, R.id.button_change_language);
        // The picker is built from the intent the profile actually started, so it opens the way a
        // tap would open it.
        NewSelectLanguageActivity picker = start(NewSelectLanguageActivity.class, shadowOf(profile).getNextStartedActivity());
        click(picker, R.id.layout_french);
        click(picker, R.id.layout_allow);

        // The picker finishes itself after allow; the profile and the member area are then read
        // without being restarted.
        assertTrue(picker.isFinishing());
        assertEquals(FRENCH, SessionStore.restoreSavedLanguage(app()));
        assertEquals(FRENCH, text(profile, R.id.text_language));
        assertEquals("Langue", text(profile, R.id.label_language));
        assertEquals(Collections.singletonList("D\u00e9connexion"), textsOn(profile, R.id.button_logout));
        assertEquals("Prospecteur", text(area, R.id.text_prospector));
    }

    @Test
    public void languageDialogSavesTappedLanguageAndRelabels() {
        savedMember();
        // Spanish is stored before the first start, so tapping choose without touching a row must
        // leave that value in place.
        SessionStore.isSaveLanguage(app(), "Espa\u00f1ol");
        Dialog untouched = ((LanguageDialogFragment) start(MemberAreaHome.class).getFragmentManager().findFragmentByTag("Language")).getDialog();
        untouched.findViewById(R.id.layout_choose).performClick();
        assertEquals("Espa\u00f1ol", SessionStore.restoreSavedLanguage(app()));

        // Cleared before the second start; the assert on this flag below shows that choosing sets
        // it back to true.
        SessionStore.isSaveLanguageSelectorLoaded(app(), false);
        MemberAreaHome home = start(MemberAreaHome.class);
        Dialog dialog = ((LanguageDialogFragment) home.getFragmentManager().findFragmentByTag("Language")).getDialog();
        RecyclerView list = dialog.findViewById(R.id.list_languages);
        // Position 2 is the row whose choice the assert expects to store as French, so the test
        // depends on the list order.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_main).performClick();
        dialog.findViewById(R.id.layout_choose).performClick();
        // Runs the work posted by the choose tap (dismissal and relabelling) before the asserts
        // read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(FRENCH, SessionStore.restoreSavedLanguage(app()));
        assertTrue(SessionStore.restoreIsSaveLanguageSelectorLoaded(app()));
        assertEquals("Prospecteur", text(home, R.id.text_prospector));
    }

    @Test
    public void languageLookupFallsBackToEnglish() {
        // Each call takes a language, a key and English fallback text; English, the unknown key
        // "noSuchLabel" and the unlisted "Deutsch" all return that fallback.
        assertEquals("Langue", LanguageJsonExtractor.getMessage(FRENCH, "language", "Language"));
        assertEquals("Idioma", LanguageJsonExtractor.getMessage("Espa\u00f1ol", "language", "Language"));
        assertEquals("\uc5b8\uc5b4", LanguageJsonExtractor.getMessage("\ud55c\uad6d\uc5b4", "language", "Language"));
        assertEquals("Language", LanguageJsonExtractor.getMessage("English", "language", "Language"));
        assertEquals("Language", LanguageJsonExtractor.getMessage(FRENCH, "noSuchLabel", "Language"));
        assertEquals("Language", LanguageJsonExtractor.getMessage("Deutsch", "language", "Language"));
        // The fallback "LOGOUT" differs from the key "Logout", so the Spanish text here is found
        // by key and not by the fallback.
        assertEquals("Salir", LanguageJsonExtractor.getMessage("Espa\u00f1ol", "Logout", "LOGOUT"));
        assertEquals("Regresar", LanguageJsonExtractor.getMessage("Espa\u00f1ol", "Back", "Back"));
    }

    /** The texts a user reads on the view: every shown text, its own included, centred within its bounds. */
    private static List<String> textsOn(Activity screen, int id) {
        // bounds reads screen position and measured size, which stay zero on an unmeasured view,
        // so layout has to come before the walk.
        laidOut(screen);
        List<String> texts = new ArrayList<>();
        // The walk starts at the decor view and not at the target, so a separate TextView drawn
        // over the target counts too, as long as its centre lies within the target's bounds.
        addTextsWithin(screen.getWindow().getDecorView(), bounds(screen.findViewById(id)), texts);
        return texts;
    }

    /**
     * Depth first in child order; a view that is not VISIBLE prunes its whole subtree, groups are
     * descended but never tested themselves, and empty TextViews are skipped. A Button is a
     * TextView, so a button's own label is picked up.
     */
    private static void addTextsWithin(View view, Rect area, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTextsWithin(((ViewGroup) view).getChildAt(i), area, texts);
            }
        } else if (view instanceof TextView && ((TextView) view).length() > 0
                && area.contains(bounds(view).centerX(), bounds(view).centerY())) {
            texts.add(((TextView) view).getText().toString());
        }
    }

    /**
     * Screen coordinates are used for both views so they can be compared: a view at (10,20) sized
     * 100x40 gives Rect(10,20,110,60).
     */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
