/*
 * Exercises MainActivity's translation screen under Robolectric, using translate.TranslateServer
 * on port 18765. It covers translating, swapping, pasting, clearing, copying, sharing, favorites,
 * speech output, voice input, recreation and launch extras. Each test gets a fresh activity whose
 * stored pair is English to Spanish. Results land on later looper passes, so the helpers type, tap
 * Translate and poll until the progress circle is gone before reading the result box. History and
 * favorite rows are read back through TranslatorDatabase to check what a tap wrote.
 */
package com.ixlatra.alllanguagetranslator;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.history.Dialect;
import app.history.HistoryEntry;
import app.history.TranslatorDatabase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslateJobsTest {
    private SharedPreferences preferences;
    /**
     * The controller is kept so a test can pause, resume or recreate the same activity. activity
     * is reassigned after a recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startTranslationServer() throws Exception {
        // The server is started once for the class, before any activity is built, and every test
        // shares its port.
        translate.TranslateServer.start(18765);
    }

    @Before
    public void startWithEnglishToSpanish() {
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        // The pair is written before setup, so the activity sees English to Spanish when it is
        // created.
        preferences.edit().putString("FROM_LANGUAGE", "en").putString("TO_LANGUAGE", "es").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private void translate(String source) throws InterruptedException {
        view(R.id.original_text).setText(source);
        activity.findViewById(R.id.translate_button).performClick();
        waitForTranslation();
    }

    /**
     * The progress circle going GONE marks the end of a request, including one started indirectly
     * by swap or paste.
     */
    private void waitForTranslation() throws InterruptedException {
        TestSupport.waitFor(() -> activity.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
    }

    private List<HistoryEntry> entries(int type) {
        TranslatorDatabase database = new TranslatorDatabase(activity);
        // Type 1 reads history and any other type reads favorites, both with an empty search
        // string, created_date and DESC. Callers take get(0) as the entry just written.
        return type == 1 ? database.listHistory("", "created_date", "DESC", 0, 50) : database.listFavorites("", "created_date", "DESC", 0, 50);
    }

    @Test
    public void translateShowsResultButtonsAndWritesHistory() throws Exception {
        translate("Hello world");
        // The result is compared lowercased, so only the words count, not their capitals.
        assertEquals("hola mundo", text(R.id.translated_text).toLowerCase());
        // The result buttons become visible once a result is shown.
        for (int id : new int[]{R.id.copy_button, R.id.share_button, R.id.favorite_button, R.id.speak_translated})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        HistoryEntry entry = entries(1).get(0);
        // The history row keeps the source text, the pair codes and exactly the text shown.
        assertEquals(Arrays.asList("Hello world", "en", "es"), Arrays.asList(entry.getInputText(), entry.getFromLanguage(), entry.getToLanguage()));
        assertEquals(text(R.id.translated_text), entry.getTranslateText());
    }

    @Test
    public void translateRefusesEmptyTextNoNetworkAndUnknownPair() throws Exception {
        translate("");
        // Empty input is refused with a toast.
        assertEquals(activity.getString(R.string.msg_please_input_text), ShadowToast.getTextOfLatestToast());
        preferences.edit().putString("TO_LANGUAGE", "fr").commit();
        // Pausing and resuming makes the activity pick up the changed target, French, from
        // preferences.
        controller.pause().resume();
        translate("Good morning");
        // For en to fr, the message appears in the result box itself rather than in a toast.
        assertEquals(activity.getString(R.string.msg_no_need_to_translation), text(R.id.translated_text));
        // Once there is no active network, the same tap ends in the internet-missing toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        translate("Good morning");
        assertEquals(activity.getString(R.string.msg_interner_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swapExchangesLanguagesAndTranslatesResultBack() throws Exception {
        translate("Good morning");
        String spanish = text(R.id.translated_text);
        // Swap exchanges the labels and stored codes and moves the Spanish result into the source
        // box. It then translates that text back, so the test waits again.
        activity.findViewById(R.id.swap_languages_button).performClick();
        waitForTranslation();
        assertEquals("Spanish", text(R.id.original_language_label));
        assertEquals("English", text(R.id.translated_language_label));
        assertEquals("es", preferences.getString("FROM_LANGUAGE", ""));
        assertEquals("en", preferences.getString("TO_LANGUAGE", ""));
        assertEquals(spanish, text(R.id.original_text));
        assertEquals("good morning", text(R.id.translated_text).toLowerCase());
    }

    @Test
    public void pasteTranslatesClipboardText() throws Exception {
        ClipData clip = ClipData.newPlainText("t", "The house");
        // A second, URI-only item is added, and only the first item's text is expected in the box.
        clip.addItem(new ClipData.Item(Uri.parse("content://media/external/images/1")));
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        // The box is emptied first so its final text can only come from the paste, which also
        // starts a translation.
        view(R.id.original_text).setText("");
        activity.findViewById(R.id.paste_button).performClick();
        waitForTranslation();
        assertEquals("The house", text(R.id.original_text));
        assertEquals("la casa", text(R.id.translated_text).toLowerCase());
    }

    @Test
    public void clearEmptiesBothBoxesAndHidesResultButtons() throws Exception {
        translate("Hello world");
        activity.findViewById(R.id.clear_button).performClick();
        assertEquals("", text(R.id.original_text));
        assertEquals("", text(R.id.translated_text));
        for (int id : new int[]{R.id.copy_button, R.id.share_button, R.id.favorite_button, R.id.speak_translated})
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
    }

    @Test
    public void copyAndShareHandOnTheResult() throws Exception {
        translate("Hello world");
        // The flag is reset to false, so reading true afterwards shows that the copy tap sets it.
        preferences.edit().putBoolean("preference_active", false).commit();
        activity.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(R.id.translated_text), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(preferences.getBoolean("preference_active", false));
        activity.findViewById(R.id.share_button).performClick();
        // Share goes through a chooser, and the send intent with the result text is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(R.id.translated_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favoriteWritesBothTextsAndLanguages() throws Exception {
        translate("Hello world");
        // Each save shows the star, which fades out and hides 300 ms later.
        for (int save = 0; save < 2; save++) {
            activity.findViewById(R.id.favorite_button).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.favorite_icon).getVisibility());
            // Advances the looper clock by 300 ms, so the end of the fade runs and hides the star.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.favorite_icon).getVisibility());
        }
        // Type 2 reads favorites. The newest row carries both texts, the pair and history type 2.
        HistoryEntry entry = entries(2).get(0);
        assertEquals(Arrays.asList("Hello world", text(R.id.translated_text), "en", "es", 2),
                Arrays.asList(entry.getInputText(), entry.getTranslateText(), entry.getFromLanguage(), entry.getToLanguage(), entry.getHistoryType()));
    }

    @Test
    public void speakUsesLanguageOrStoredDialectAndHonoursSilentMode() throws Exception {
        // Only these locales are reported as available, so Spanish stays unavailable.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "GB"));
        ShadowTextToSpeech tts = shadowOf(activity.textToSpeech);
        // Calls the activity's own init listener with SUCCESS, marking the engine ready before any
        // speak tap.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        view(R.id.original_text).setText("Hello");
        activity.findViewById(R.id.speak_original).performClick();
        assertEquals("Hello", tts.getLastSpokenText());
        // With no dialect stored, the bare code en becomes the locale.
        assertEquals(new Locale("en"), tts.getCurrentLanguage());
        Dialect dialect = new Dialect();
        dialect.setLanguage("en");
        dialect.setLanguageCode("en_GB");
        // A stored dialect for en with code en_GB makes the next speak use the en_GB locale.
        new TranslatorDatabase(activity).insertDialect(dialect);
        activity.findViewById(R.id.speak_original).performClick();
        assertEquals(new Locale("en", "GB"), tts.getCurrentLanguage());
        // The spoken text is cleared, so null below shows that the silent-mode tap spoke nothing.
        tts.clearLastSpokenText();
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        activity.findViewById(R.id.speak_original).performClick();
        assertEquals(activity.getString(R.string.msg_sound_off_released), ShadowToast.getTextOfLatestToast());
        assertEquals(null, tts.getLastSpokenText());
        view(R.id.translated_text).setText("Hola");
        // The ringer is still silent, yet speaking the Spanish result reports the language as
        // unavailable and opens the TTS data install screen.
        activity.findViewById(R.id.speak_translated).performClick();
        assertEquals(activity.getString(R.string.msg_tts_language_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void voiceResultLandsInSourceBox() {
        activity.findViewById(R.id.voice_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", request.getAction());
        ArrayList<String> results = new ArrayList<>(Arrays.asList("good evening", "good even"));
        // Of the several recognition results, the first lands in the source box.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", results));
        assertEquals("good evening", text(R.id.original_text));
    }

    @Test
    public void pickedLanguagesRelabelAndSurviveRotation() throws Exception {
        activity.findViewById(R.id.original_language_label).performClick();
        // The result is handed straight back without running the picker, with the started intent
        // serving as the request.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_SELECTED_LANGUAGE_CODE", "fr"));
        activity.findViewById(R.id.translated_language_label).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_SELECTED_LANGUAGE_CODE", "de"));
        assertEquals("French", text(R.id.original_language_label));
        assertEquals("German", text(R.id.translated_language_label));
        assertEquals("fr", preferences.getString("FROM_LANGUAGE", ""));
        assertEquals("de", preferences.getString("TO_LANGUAGE", ""));
        view(R.id.original_text).setText("Bonjour");
        view(R.id.translated_text).setText("Hallo");
        // The button is forced visible to check that result-button visibility also survives
        // recreation.
        activity.findViewById(R.id.copy_button).setVisibility(View.VISIBLE);
        // recreate saves state, destroys and rebuilds the activity. The field is reassigned so
        // view() reads the new instance.
        activity = controller.recreate().get();
        assertEquals("French", text(R.id.original_language_label));
        assertEquals("German", text(R.id.translated_language_label));
        assertEquals("Bonjour", text(R.id.original_text));
        assertEquals("Hallo", text(R.id.translated_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.copy_button).getVisibility());
    }

    @Test
    public void launchExtrasFillTheScreen() {
        // Launch extras override the stored en to es pair, and a given TRANSLATE_TEXT brings up
        // the result buttons.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("FROM_LANGUAGE", "es").putExtra("TO_LANGUAGE", "en")
                .putExtra("INPUT_TEXT", "Buenos dias").putExtra("TRANSLATE_TEXT", "Good morning");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Spanish", text(R.id.original_language_label));
        assertEquals("English", text(R.id.translated_language_label));
        assertEquals("Buenos dias", text(R.id.original_text));
        assertEquals("Good morning", text(R.id.translated_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.copy_button).getVisibility());
    }
}
