/*
 * Drives SelectLanguageActivity under Robolectric through its full list and its recent list. Each
 * test reads the rows as they are laid out on screen, taps one and reads the code from the result
 * intent. Every test starts from cleared preferences, so the recent list, a comma-separated string
 * of codes, is empty unless a test writes it first. The last test runs MainActivity and the picker
 * together and feeds each picker result back to the main screen.
 */
package com.ixlatra.alllanguagetranslator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageTest {
    private SharedPreferences preferences;

    @Before
    public void clearRecent() {
        // This is the preference file the app reads. Clearing it with a synchronous commit wipes
        // the stored recent languages and any FROM/TO pair left by an earlier test.
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    private SelectLanguageActivity open(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLanguageActivity.class);
        // The extra carries the currently chosen code, which the picker marks with the flag. setup
        // runs create, start and resume, so the lists are laid out.
        return Robolectric.buildActivity(SelectLanguageActivity.class, intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", code)).setup().get();
    }

    /** Names in the list's rows on screen, and "*" after the one whose flag mark shows. */
    private List<String> rows(Activity activity, int listId) {
        // Idling lets posted layout and adapter work finish first. getChildCount counts only rows
        // laid out on screen, not every adapter item, so the full count is read from getCount
        // instead.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.item_title)).getText()
                    + (row.findViewById(R.id.item_flag).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return names;
    }

    /** Taps a row and returns the code handed back with RESULT_OK. */
    private String pick(Activity activity, int listId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // performItemClick calls the list's item listener as a tap would. The picker then finishes
        // with the chosen code in its result.
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(position);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("EXTRA_SELECTED_LANGUAGE_CODE");
    }

    private String recent() {
        return preferences.getString("preference_recent_languages_key", null);
    }

    @Test
    public void searchMatchesAnyPartOfNameIgnoringCaseAndClearingShowsAll() throws Exception {
        SelectLanguageActivity activity = open("es");
        List<String> all = rows(activity, R.id.listView_all_languages);
        // The picker was opened with es, so only Spanish, at position 1 after English, shows the
        // flag.
        assertEquals("English", all.get(0));
        assertEquals("Spanish*", all.get(1));
        CustomSearchView search = activity.findViewById(R.id.searchView);
        search.setQuery("SPAN", false);
        // The filtered rows arrive only after the query is set, so the test polls until the list
        // has shrunk.
        TestSupport.waitFor(() -> rows(activity, R.id.listView_all_languages).size() < all.size());
        assertEquals(Arrays.asList("Spanish*"), rows(activity, R.id.listView_all_languages));
        // Matching is by substring, so ese hits Portuguese, Vietnamese, Japanese and both Chinese
        // entries in their full-list order, and Spanish drops out.
        search.setQuery("ese", false);
        TestSupport.waitFor(() -> !rows(activity, R.id.listView_all_languages).contains("Spanish*"));
        assertEquals(Arrays.asList("Portuguese", "Vietnamese", "Japanese", "Chinese (Simplified)", "Chinese (Traditional)"),
                rows(activity, R.id.listView_all_languages));
        search.setQuery("", false);
        TestSupport.waitFor(() -> rows(activity, R.id.listView_all_languages).size() == all.size());
        assertEquals(all, rows(activity, R.id.listView_all_languages));
        // After clearing, the adapter again holds one row per entry of the language code array.
        assertEquals(activity.getResources().getStringArray(R.array.array_languages_code_name).length,
                ((ListView) activity.findViewById(R.id.listView_all_languages)).getCount());
    }

    @Test
    public void pickFromFullListReturnsCodeAndRecordsIt() {
        SelectLanguageActivity activity = open("en");
        assertEquals(Arrays.asList(), rows(activity, R.id.listView_recent_languages));
        assertEquals("French", rows(activity, R.id.listView_all_languages).get(2));
        assertEquals("fr", pick(activity, R.id.listView_all_languages, 2));
        // A first pick is stored alone, with no separator.
        assertEquals("fr", recent());
    }

    @Test
    public void pickFromRecentListReturnsCodeAndLeavesListAlone() {
        // Stored recent codes are shown in the stored order, French then German.
        preferences.edit().putString("preference_recent_languages_key", "fr,de").commit();
        SelectLanguageActivity activity = open("de");
        assertEquals(Arrays.asList("French", "German*"), rows(activity, R.id.listView_recent_languages));
        assertEquals("fr", pick(activity, R.id.listView_recent_languages, 0));
        // A pick from the recent list returns its code but leaves the stored order as it was.
        assertEquals("fr,de", recent());
    }

    @Test
    public void recentListGrowsToFourThenNewestGoesFirst() {
        // These are the expected stored strings after each pick. The full-list positions are 2
        // French, 3 German, 4 Italian, 0 English and 1 Spanish. A repeat leaves the string
        // unchanged, and new codes are appended until there are four. The fifth new code, es, goes
        // first and en drops off the end.
        String[] picks = {"fr", "fr,de", "fr,de", "fr,de,it", "fr,de,it,en", "fr,de,it,en", "es,fr,de,it", "es,fr,de,it"};
        int[] positions = {2, 3, 2, 4, 0, 3, 1, 1};
        for (int i = 0; i < picks.length; i++) {
            pick(open("en"), R.id.listView_all_languages, positions[i]);
            assertEquals(picks[i], recent());
        }
        // The recent rows follow the stored order, with the flag on the code the picker was opened
        // with.
        assertEquals(Arrays.asList("Spanish", "French*", "German", "Italian"), rows(open("fr"), R.id.listView_recent_languages));
    }

    @Test
    public void backButtonReturnsToMainScreen() {
        SelectLanguageActivity activity = open("en");
        // The toolbar back button starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of only
        // finishing.
        activity.findViewById(R.id.toolbar_back_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void languageChosenFromMainScreenLabelsAndArrowsShowsThere() {
        preferences.edit().putString("FROM_LANGUAGE", "en").putString("TO_LANGUAGE", "es").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each case holds the view tapped, the request code it must use and the full-list position
        // to pick. Both the label and the arrow use 1892 for the source side and 1893 for the
        // target side. The positions are 3 German, 2 French, 4 Italian and 5 Portuguese.
        int[][] cases = {{R.id.original_language_label, 1892, 3}, {R.id.from_more_languages_button, 1892, 2},
                {R.id.translated_language_label, 1893, 4}, {R.id.to_more_languages_button, 1893, 5}};
        String[] shown = {"German", "French", "Italian", "Portuguese"};
        for (int k = 0; k < cases.length; k++) {
            main.findViewById(cases[k][0]).performClick();
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(cases[k][1], request.requestCode);
            String key = cases[k][1] == 1892 ? "FROM_LANGUAGE" : "TO_LANGUAGE";
            // The request carries that side's current code. For the second case this is de, stored
            // by the first pick.
            assertEquals(preferences.getString(key, ""), request.intent.getStringExtra("EXTRA_SELECTED_LANGUAGE_CODE"));
            SelectLanguageActivity picker = Robolectric.buildActivity(SelectLanguageActivity.class, request.intent).setup().get();
            pick(picker, R.id.listView_all_languages, cases[k][2]);
            // Hands the picker's result to MainActivity as if the started activity had returned.
            shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            int label = cases[k][1] == 1892 ? R.id.original_language_label : R.id.translated_language_label;
            assertEquals(shown[k], ((TextView) main.findViewById(label)).getText().toString());
        }
        // Later picks overwrite earlier ones on the same side. German then French leaves fr, and
        // Italian then Portuguese leaves pt.
        assertEquals(Arrays.asList("fr", "pt"), Arrays.asList(preferences.getString("FROM_LANGUAGE", ""), preferences.getString("TO_LANGUAGE", "")));
    }
}
