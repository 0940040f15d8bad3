package com.elviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.activity.MemberAreaHome;
import com.elviro.activity.NewMemberAreaActivity;
import com.elviro.activity.NewSelectLanguageActivity;
import com.elviro.activity.ProfileActivity;
import com.elviro.db.LanguageJsonExtractor;
import com.elviro.fragment.LanguageDialogFragment;

import org.junit.Test;

public class LanguageTest extends AppTestBase {

    private static final String FRENCH = "Fran\u00e7ais";

    @Test
    public void j05_changeLanguageRelabelsOpenScreens() {
        savedMember();
        NewMemberAreaActivity area = start(NewMemberAreaActivity.class);
        ProfileActivity profile = start(ProfileActivity.class);
        click(profile, R.id.button_change_language);
        NewSelectLanguageActivity picker = start(NewSelectLanguageActivity.class, shadowOf(profile).getNextStartedActivity());
        click(picker, R.id.layout_french);
        click(picker, R.id.layout_allow);

        assertTrue(picker.isFinishing());
        assertEquals(FRENCH, SessionStore.restoreSavedLanguage(app()));
        assertEquals(FRENCH, text(profile, R.id.text_language));
        assertEquals("Langue", text(profile, R.id.label_language));
        assertEquals("Prospecteur", text(area, R.id.text_prospector));
    }

    @Test
    public void languageDialogSavesTappedLanguageAndRelabels() {
        savedMember();
        MemberAreaHome home = start(MemberAreaHome.class);
        Dialog dialog = ((LanguageDialogFragment) home.getFragmentManager().findFragmentByTag("Language")).getDialog();
        RecyclerView list = dialog.findViewById(R.id.list_languages);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_main).performClick();
        dialog.findViewById(R.id.layout_choose).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(FRENCH, SessionStore.restoreSavedLanguage(app()));
        assertTrue(SessionStore.restoreIsSaveLanguageSelectorLoaded(app()));
        assertEquals("Prospecteur", text(home, R.id.text_prospector));
    }

    @Test
    public void languageLookupFallsBackToEnglish() {
        assertEquals("Langue", LanguageJsonExtractor.getMessage(FRENCH, "language", "Language"));
        assertEquals("Idioma", LanguageJsonExtractor.getMessage("Espa\u00f1ol", "language", "Language"));
        assertEquals("\uc5b8\uc5b4", LanguageJsonExtractor.getMessage("\ud55c\uad6d\uc5b4", "language", "Language"));
        assertEquals("Language", LanguageJsonExtractor.getMessage("English", "language", "Language"));
        assertEquals("Language", LanguageJsonExtractor.getMessage(FRENCH, "noSuchLabel", "Language"));
        assertEquals("Language", LanguageJsonExtractor.getMessage("Deutsch", "language", "Language"));
    }
}
