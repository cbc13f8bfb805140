/*
 * Drives the History and Favorites screens under Robolectric, once per entry of screens(), against
 * a database seeded before each test with 20 rows of each type. Each test opens the screen's
 * activity and settles the main looper. It then reads the list by binding every adapter position
 * into a fresh view holder, and reads the stored rows straight from TranslatorDatabase. Both are
 * compared with expected(), which rebuilds the wanted order from the same text() and date()
 * formulas used for seeding. Swipes go through SwipeCallback with the activity as its listener.
 */
package com.ixlatra.alllanguagetranslator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.history.HistoryEntry;
import app.history.TranslatorDatabase;
import swipe.SwipeCallback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the History (type 1) and Favorites (type 2) screens, each run on both screens over
 * 20 stored rows of each type.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HistoryFavoriteTest {
    /**
     * Each row holds a name, a row type, an activity class and nine ids in a fixed order: list,
     * count label, search view, clear button, back button and sort spinner, then the count format,
     * deleted-row format and clear-all question strings. The constructor unpacks the ids by
     * position, so both rows must keep this order.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(
                new Object[]{"History", 1, HistoryActivity.class, new int[]{R.id.history_list, R.id.count_item_record, R.id.history_search_view,
                        R.id.clear_all, R.id.back_to_translator, R.id.sort_spinner, R.string.item_records, R.string.text_swipe_for_delete, R.string.text_ask_delete_all_history}},
                new Object[]{"Favorites", 2, FavoriteActivity.class, new int[]{R.id.recycler_view_his, R.id.text_history_total, R.id.search_view,
                        R.id.btn_clear_his, R.id.StartBack, R.id.spnLanguageFilter, R.string.txt_title_total_his, R.string.txt_del_item, R.string.msg_clearfav_dialog}});
    }

    /**
     * Orders row indexes by their seeded date, so DATE.reversed() is the newest-first order the
     * screens open with.
     */
    private static final Comparator<Integer> DATE = Comparator.comparing(HistoryFavoriteTest::date);
    /**
     * Resource ids for the screen under test, copied out of the parameter array.
     */
    private final int type, list, count, search, clear, back, spinner, countFormat, deletedFormat, askMessage;
    private final Class<? extends Activity> screen;
    /**
     * Set by open() or by a test's own build; every helper below reads its views from it.
     */
    private Activity activity;

    public HistoryFavoriteTest(String name, int type, Class<? extends Activity> screen, int[] ids) {
        this.type = type;
        this.screen = screen;
        list = ids[0]; count = ids[1]; search = ids[2]; clear = ids[3]; back = ids[4]; spinner = ids[5];
        countFormat = ids[6]; deletedFormat = ids[7]; askMessage = ids[8];
    }

    /** Row i of type t: alternating case ("item 00", "Item 01" ...), dates not in text order. */
    private static String text(int t, int i) {
        // Even indexes keep the word lower case and odd ones capitalise it, so index 1 of type 1
        // gives "Item 01" and index 2 of type 2 gives "fav 02". This mix makes plain text order
        // and case-insensitive order differ.
        String word = t == 1 ? "item" : "fav";
        return String.format("%s %02d", i % 2 == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1), i);
    }

    private static long date(int i) {
        // Multiplying by 7, which shares no factor with 20, maps indexes 0 to 19 onto distinct
        // offsets 0 to 19 out of text order. Index 1 gives 1007, index 3 gives 1001 and index 17
        // gives 1019, the newest, so row 17 heads a newest-first list.
        return 1000 + (i * 7 % 20);
    }

    @Before
    public void storeRowsOfBothTypes() {
        // Both types are stored in every test, so a screen can be checked to show, search and
        // clear only its own type.
        TranslatorDatabase database = new TranslatorDatabase(RuntimeEnvironment.getApplication());
        for (int t = 1; t <= 2; t++)
            for (int i = 0; i < 20; i++) database.addHistoryEntry(text(t, i), "trad " + i, "en", "es", date(i), t);
    }

    private List<String> expected(Comparator<Integer> order, String query) {
        List<Integer> rows = new ArrayList<>();
        // contains is case-sensitive, and an empty query keeps all 20 rows. The query "1" keeps 01
        // and 10 to 19, eleven rows, because neither word holds a digit.
        for (int i = 0; i < 20; i++) if (text(type, i).contains(query)) rows.add(i);
        rows.sort(order);
        List<String> texts = new ArrayList<>();
        for (int i : rows) texts.add(text(type, i));
        return texts;
    }

    private void open() {
        activity = Robolectric.buildActivity(screen).setup().get();
        // setup() runs the lifecycle through resume; the idle then runs what the screen posted to
        // the main looper, so the list and count match the database.
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private RecyclerView list() {
        return activity.findViewById(list);
    }

    private String label() {
        return ((TextView) activity.findViewById(count)).getText().toString();
    }

    private String count(int n) {
        return activity.getString(countFormat, n);
    }

    /** Each row's source text as the row shows it. */
    private List<String> shown() {
        RecyclerView.Adapter adapter = list().getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position instead of reading laid-out
            // children, so rows that are off screen are read too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list(), adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(R.id.history_input_text)).getText().toString());
        }
        return texts;
    }

    private List<String> stored(int t) {
        TranslatorDatabase database = new TranslatorDatabase(activity);
        List<String> texts = new ArrayList<>();
        // Reads the database directly, newest first, so deletion and undo are checked apart from
        // what the list shows; the bounds 0 and 99 take in all 20 rows of a type.
        for (Object entry : t == 1 ? database.listHistory("", "created_date", "DESC", 0, 99) : database.listFavorites("", "created_date", "DESC", 0, 99))
            texts.add(((HistoryEntry) entry).getInputText());
        return texts;
    }

    private void scrollToEnd() {
        // Position 14 is the last row of the first page of 15, and bringing it into view starts
        // the next page. The adapter then holds 16 items until the delayed page arrives. Advancing
        // the clock two seconds delivers that page, leaving all 20 rows.
        list().scrollToPosition(14);
        idle();
        assertEquals(16, list().getAdapter().getItemCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void swipe(int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // row is scrolled into view first.
        list().scrollToPosition(position);
        idle();
        // The callback is driven directly with a left swipe; the activity must implement
        // SwipeCallback.Listener or the cast fails.
        new SwipeCallback(0, ItemTouchHelper.LEFT, (SwipeCallback.Listener) activity)
                .onSwiped(list().findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        idle();
    }

    private void undo() {
        // Clicks the action button of the Snackbar that the swipe showed.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    @Test
    public void listsOwnTypeNewestFirstFifteenAtATimeAndLoadsMoreAtTheEnd() {
        // Only create() has run here, and the label already shows the first page's count of 15.
        // The full count of 20 appears once the rest of the lifecycle runs and the looper settles.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).create();
        activity = controller.get();
        assertEquals(count(15), label());
        controller.start().postCreate(null).resume().visible();
        idle();
        assertEquals(count(20), label());
        // The first page holds the 15 newest rows; scrollToEnd adds the remaining 5.
        assertEquals(expected(DATE.reversed(), "").subList(0, 15), shown());
        scrollToEnd();
        assertEquals(expected(DATE.reversed(), ""), shown());
    }

    @Test
    public void searchNarrowsListAndCountAndClosingRestoresIt() {
        open();
        android.widget.SearchView searchView = activity.findViewById(search);
        searchView.setIconified(false);
        // Reaching row 14 starts loading the second page before any query is typed.
        list().scrollToPosition(14);
        idle();
        // Typed while the next page loads: the late page neither takes a row nor adds its own.
        searchView.setQuery("1", false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(expected(DATE.reversed(), "1"), shown());
        assertEquals(count(11), label());
        searchView.setQuery("19", false);
        assertEquals(expected(DATE.reversed(), "19"), shown());
        assertEquals(count(1), label());
        int closeButton = activity.getResources().getIdentifier("android:id/search_close_btn", null, null);
        while (!searchView.isIconified()) searchView.findViewById(closeButton).performClick();
        // With the search closed, the list is back to the first unfiltered page and the count back
        // to all 20.
        assertEquals(expected(DATE.reversed(), "").subList(0, 15), shown());
        assertEquals(count(20), label());
    }

    @Test
    public void fourSortsOrderAsTheirLabelsSay() {
        open();
        Spinner sorts = activity.findViewById(spinner);
        // Ignoring case, "item 00" < "Item 01" < "item 02", so A to Z is plain index order.
        // Case-sensitive order would put every "Item" before every "item".
        Comparator<Integer> caseless = Comparator.comparing(i -> text(type, i), String.CASE_INSENSITIVE_ORDER);
        List<Comparator<Integer>> orders = Arrays.asList(DATE.reversed(), DATE, caseless, caseless.reversed());
        // Favorites labels both date sorts just "Date", while History names the direction.
        String[] labels = {type == 1 ? "Date, newest first" : "Date", type == 1 ? "Date, oldest first" : "Date", "Text A to Z", "Text Z to A"};
        // Walking from 3 down to 0 makes every setSelection a change, since the spinner opens on
        // newest first and reselecting an item does not fire its listener.
        for (int i = 3; i >= 0; i--) {
            sorts.setSelection(i);
            idle();
            assertEquals(labels[i], ((TextView) sorts.getSelectedView().findViewById(R.id.spinnerText)).getText().toString());
            assertEquals(expected(orders.get(i), "").subList(0, 15), shown());
        }
    }

    @Test
    public void swipeLeftDeletesShowsSnackbarAndUndoRestores() {
        open();
        // Position 1 is on the first page and laid out after open().
        String gone = shown().get(1);
        swipe(1);
        assertFalse(stored(type).contains(gone));
        assertFalse(shown().contains(gone));
        assertEquals(count(19), label());
        // The Snackbar text is the deleted-row format filled with the removed text.
        assertEquals(activity.getString(deletedFormat, gone),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        undo();
        assertEquals(expected(DATE.reversed(), "").subList(0, 15), shown());
        assertEquals(count(20), label());
        // Undo must also put the row back in the database, in its date place.
        assertEquals(expected(DATE.reversed(), ""), stored(type));
    }

    @Test
    public void entryLoadedByScrollingStaysDeleted() {
        open();
        scrollToEnd();
        // Position 17 belongs to the second page, loaded by scrolling rather than at open.
        String gone = shown().get(17);
        swipe(17);
        undo();
        // Undo must restore a paged-in row as well. The second swipe then deletes it for good,
        // which a freshly opened screen must reflect in both its count and its full list.
        assertEquals(expected(DATE.reversed(), ""), stored(type));
        swipe(17);
        open();
        assertEquals(count(19), label());
        scrollToEnd();
        List<String> left = expected(DATE.reversed(), "");
        left.remove(gone);
        assertEquals(left, shown());
    }

    @Test
    public void clearAllAsksThenDeletesOnlyThisType() {
        open();
        activity.findViewById(clear).performClick();
        // The clear button asks first; only the positive button deletes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(askMessage), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.emptyList(), shown());
        assertEquals(count(0), label());
        assertTrue(stored(type).isEmpty());
        // 3 - type is the other type (1 gives 2, 2 gives 1), whose 20 rows must survive.
        assertEquals(20, stored(3 - type).size());
    }

    private Object ad() {
        // Reads each screen's interstitialAd field, which the back test expects to be set at open
        // and cleared by the first back click.
        return activity instanceof HistoryActivity ? ((HistoryActivity) activity).interstitialAd : ((FavoriteActivity) activity).interstitialAd;
    }

    @Test
    public void backAndBackArrowReturnToMainThroughTheAd() {
        open();
        assertTrue(ad() != null);
        // The first back click leaves the ad field null and starts MainActivity; the second click,
        // with no ad left, starts it as well.
        activity.findViewById(back).performClick();
        assertEquals(null, ad());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // System back finishes the screen; on a freshly opened screen it is also seen starting
        // MainActivity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        open();
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAnEntryShowsItOnTheMainScreen() {
        open();
        String input = shown().get(2);
        // Row 2 is laid out after open(), so its holder exists and its texts can be read.
        RecyclerView.ViewHolder row = list().findViewHolderForAdapterPosition(2);
        String translation = ((TextView) row.itemView.findViewById(R.id.history_translate_text)).getText().toString();
        // Rows were stored as en to es and are shown by language name.
        assertEquals("English → Spanish", ((TextView) row.itemView.findViewById(R.id.history_languages)).getText().toString());
        row.itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent the row sent is fed to a new MainActivity, which must fill both text boxes
        // and both language labels from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(Arrays.asList(input, translation, "English", "Spanish"), Arrays.asList(
                ((TextView) main.findViewById(R.id.original_text)).getText().toString(),
                ((TextView) main.findViewById(R.id.translated_text)).getText().toString(),
                ((TextView) main.findViewById(R.id.original_language_label)).getText().toString(),
                ((TextView) main.findViewById(R.id.translated_language_label)).getText().toString()));
    }
}
