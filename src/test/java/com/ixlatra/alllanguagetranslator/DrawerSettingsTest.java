/*
 * Drives MainActivity under Robolectric with English to Spanish stored as the language pair. It
 * opens the drawer, taps its rows by adapter position and checks the intent each tap starts. It
 * then changes the settings screen while the main screen is paused and checks that the text boxes
 * and the text-to-speech engine use the new values after resume. The about and policy screens are
 * built from the intents the main screen sends, and their back controls are checked. Rows are
 * reached by scrolling to a position and idling the main looper first.
 */
package com.ixlatra.alllanguagetranslator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer menu, the settings screen as the main screen applies it, the policy and about screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsTest {
    /**
     * The store page without a scheme: the share text must hold it under https, and the rate row's
     * web fallback under http.
     */
    private static final String STORE = "play.google.com/store/apps/details?id=com.ixlatra.alllanguagetranslator";
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences preferences;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startWithEnglishToSpanish() {
        preferences = app.getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        // commit writes synchronously, so the pair is stored before setup starts MainActivity.
        preferences.edit().putString("FROM_LANGUAGE", "en").putString("TO_LANGUAGE", "es").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The drawer row at position i, scrolled into view. */
    private View row(int i) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Off-screen rows have no holder, so the list is scrolled and the looper idled to lay the
        // row out before the lookup.
        list.scrollToPosition(i);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private void tapRow(int i) {
        row(i).findViewById(R.id.item_click_area).performClick();
    }

    private String shownTitle(int i) {
        TextView title = row(i).findViewById(R.id.item_title_view);
        // A hidden title reads as "", which is how the expected title lists mark rows that have
        // none.
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "";
    }

    /** Opens the drawer with the menu button and gives its header row. */
    private View openDrawerHeader() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.menu_button).performClick();
        // Robolectric draws no frames: the drawer's slide advances through computeScroll.
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return row(0);
    }

    @Test
    public void menuButtonOpensDrawerWithHeader() {
        View header = openDrawerHeader();
        assertEquals("Translator", ((TextView) header.findViewById(R.id.item_header_title)).getText().toString());
        assertEquals("Version 1.0", ((TextView) header.findViewById(R.id.item_header_sub_title)).getText().toString());
        // The avatar is checked by the resource its drawable was created from.
        assertEquals(R.drawable.app_icon_transparent, shadowOf(((ImageView) header.findViewById(R.id.img_user_avatar)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowTapsStartWhatTheirTitlesName() {
        Class<?>[] screens = {FavoriteActivity.class, HistoryActivity.class, SettingActivity.class};
        String[] titles = {"Favorites", "History", "Settings"};
        for (int i = 0; i < 3; i++) {
            // Positions 3, 4 and 5 are Favorites, History and Settings. Each started intent is
            // taken off the shadow's queue before the next tap.
            assertEquals(titles[i], shownTitle(3 + i));
            tapRow(3 + i);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("Share this app", shownTitle(7));
        tapRow(7);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://" + STORE));

        // No store app: the store's web page; once a store app handles market://, its page there.
        assertEquals("Rate this app", shownTitle(8));
        // With checkActivities on, Robolectric throws when an intent resolves to no activity. So
        // the first tap can only reach the web page, and the market intent becomes usable only in
        // the second round.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + STORE));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixlatra.alllanguagetranslator"));
        for (Intent handled : new Intent[]{web, market}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "handler";
            info.activityInfo.name = "Handler";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(handled, info);
            tapRow(8);
            assertEquals(handled.getData(), shadowOf(activity).getNextStartedActivity().getData());
        }
        // Turned off again so the privacy row's start is not checked against resolve infos.
        shadowOf(app).checkActivities(false);

        assertEquals("Privacy policy", shownTitle(10));
        tapRow(10);
        assertEquals(PrivatePolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overlayPermissionGivenStartsWatcherAndRefreshesList() {
        assertFalse(((Switch) row(1).findViewById(R.id.toggle_switch)).isChecked());
        Intent permission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + app.getPackageName()));
        // The test issues request code 2084 itself, so the result below reaches MainActivity's
        // onActivityResult as a reply to that request.
        activity.startActivityForResult(permission, 2084);
        // Granted before the result is delivered, so the permission is in place when MainActivity
        // handles the result.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        // Idling runs the posted work that starts the service and rebinds the drawer rows.
        shadowOf(getMainLooper()).idle();
        assertEquals(CBTranslatorWatcherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(preferences.getBoolean("preference_service_on_air_key", false));
        assertTrue(((Switch) row(1).findViewById(R.id.toggle_switch)).isChecked());
        // Rebound rows keep their titles.
        String[] titles = {"", "Favorites", "History", "Settings", "", "Share this app", "Rate this app", "", "Privacy policy"};
        // Positions 2 to 10; "" marks the rows whose title is hidden.
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], shownTitle(2 + i));
    }

    /** Opens the settings screen over the paused main screen, changes it, and resumes the main screen. */
    private SettingActivity changeSettings(int barId, int progress) {
        // The main screen is paused first, so resumeMain goes through a real pause-to-resume step,
        // as when returning from settings.
        controller.pause();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SeekBar) settings.findViewById(barId)).setProgress(progress);
        return settings;
    }

    private void resumeMain() {
        controller.resume();
        activity = controller.get();
    }

    @Test
    public void textSizeAppliesToBothBoxes() {
        for (int size : new int[]{20, 30}) {
            // Progress is the size minus the bar's 8 sp minimum: 20 sp is progress 12, and 30 sp
            // is 22.
            changeSettings(R.id.setting_text_size, size - 8);
            resumeMain();
            float scaled = activity.getResources().getDisplayMetrics().scaledDensity;
            // getTextSize is in pixels; dividing by scaledDensity gives sp, within 0.01.
            assertEquals(size, ((TextView) activity.findViewById(R.id.original_text)).getTextSize() / scaled, 0.01);
            assertEquals(size, ((TextView) activity.findViewById(R.id.translated_text)).getTextSize() / scaled, 0.01);
        }
    }

    @Test
    public void speechRateAndDialectApplyWhenSpeaking() {
        String[] dialects = {"en_GB", "en_AU"};
        int[] progress = {10, 0};
        // Progress 10 stores (10 + 5) / 10 = 1.5 and progress 0 stores 0.5. The engine keeps rates
        // times 100, so the expected values are 150 and 50.
        int[] rates = {150, 50};
        for (int n = 0; n < 2; n++) {
            SettingActivity settings = changeSettings(R.id.setting_speech_rate, progress[n]);
            ListView dialectList = settings.findViewById(R.id.setting_dialect_list);
            for (int i = 0; i < dialectList.getCount(); i++)
                if (((app.history.LanguageLocale) dialectList.getItemAtPosition(i)).getLocale().toString().equals(dialects[n]))
                    dialectList.performItemClick(null, i, i);
            resumeMain();
            // substring(3) takes the country, "GB" or "AU", so the shadow reports that locale as
            // available.
            ShadowTextToSpeech.addLanguageAvailability(new Locale("en", dialects[n].substring(3)));
            // The test reports a successful init itself, through the listener the activity gave
            // the engine.
            shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            ((TextView) activity.findViewById(R.id.original_text)).setText("Good morning");
            activity.findViewById(R.id.speak_original).performClick();
            // The engine's language must be the stored dialect, not the bare "en".
            assertEquals(dialects[n], shadowOf(activity.textToSpeech).getCurrentLanguage().toString());
            // The shadow keeps no rate; setSpeechRate stores it (x100) in the engine's parameters.
            Bundle params = ReflectionHelpers.getField(activity.textToSpeech, "mParams");
            assertEquals(rates[n], params.getInt("rate"));
        }
    }

    @Test
    public void headerOpensAboutAndBackControlsReturnToMain() {
        openDrawerHeader().performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdsVersionActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the started intent, so the about screen gets whatever extras the main screen
        // sent.
        Activity about = Robolectric.buildActivity(AdsVersionActivity.class, opened).setup().get();
        // The first child of the content view is the page root; its children 1 and 2 are the title
        // and version text.
        ViewGroup aboutPage = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Translator", ((TextView) aboutPage.getChildAt(1)).getText().toString());
        assertEquals("Version 1.0", ((TextView) aboutPage.getChildAt(2)).getText().toString());
        about.findViewById(R.id.StartBack).performClick();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_back).performClick();
        // Both back controls must start MainActivity with CLEAR_TOP set, returning to the instance
        // below instead of stacking a new one.
        for (Activity screen : new Activity[]{settings, about}) {
            Intent back = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void policyScreenShowsLinkOpensItOutsideAndGoesBack() {
        PrivatePolicyActivity policy = Robolectric.buildActivity(PrivatePolicyActivity.class).setup().get();
        String link = policy.getString(R.string.link_private_policy);
        // The page shown inside the app is the link string itself.
        assertEquals(link, shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl());
        policy.findViewById(R.id.link_to_original_privacy_policy).performClick();
        Intent outside = shadowOf(policy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // The link button opens the same address in an outside viewer.
        assertEquals(Uri.parse(link), outside.getData());
        policy.findViewById(R.id.back_to_translator).performClick();
        // The back control finishes the policy screen instead of starting MainActivity.
        assertTrue(policy.isFinishing());
    }
}
