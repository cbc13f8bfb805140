/*
 * Checks that MainActivity, started with a stored Spanish-to-English pair, labels both languages
 * by name, grants the daily 5 points and shows a dialog at start.
 */
package com.ixlatra.alllanguagetranslator;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsStoredPairAndGrantsDailyPoints() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the pair is in place before the activity reads it in
        // setup().
        preferences.edit().putString("FROM_LANGUAGE", "es").putString("TO_LANGUAGE", "en").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Spanish", ((TextView) activity.findViewById(R.id.original_language_label)).getText().toString());
        assertEquals("English", ((TextView) activity.findViewById(R.id.translated_language_label)).getText().toString());
        // No points were stored beforehand, so these 5 come from the start alone.
        assertEquals(5, preferences.getInt("preference_rewarded_point_key", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
