/*
 * Shows the saved translation history as a list that loads 15 rows per page, with search, a choice
 * of four sort orders, swipe-left delete with undo, clear-all, and an interstitial ad offered on
 * the way out. The list object in entries is shared with HistoryAdapter, so every change to it is
 * followed by a notify call. Search, sort and close each replace entries with page one and set
 * pageNumber to 1. When the last row scrolls into view and fewer rows are loaded than totalCount,
 * the next page is appended after a delay. Ads load only after ConsentManager allows it.
 */
package com.ixlatra.alllanguagetranslator;

import app.resources.FlagArrayAdapter;
import app.history.HistoryEntry;
import app.history.TranslationPair;
import app.history.TranslatorDatabase;
import com.google.android.ump.FormError;
import app.consent.ConsentManager;
import swipe.SwipeCallback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HistoryActivity
    extends AppCompatActivity
    implements SwipeCallback.Listener, HistoryAdapter.SwipeListener {

   private TranslatorDatabase historyDb;
   /**
    * The same list object is handed to HistoryAdapter, so it is edited in place and never
    * reassigned after onCreate; while a page loads it holds one null placeholder at its end.
    */
   private ArrayList entries;
   private HistoryAdapter historyAdapter;
   private RecyclerView historyList;
   private View backButton;
   private ImageView clearButton, titleIcon;
   private TextView titleText, countText;
   private CustomSearchView searchView;
   private SharedPreferences preferences;
   InterstitialAd interstitialAd;
   private ConsentManager consentManager;
   /**
    * Number of rows that match the current query and sort. The scroll listener compares it with
    * entries.size() to decide whether more pages exist, and swipe delete and undo adjust it by
    * one.
    */
   private int totalCount;
   private RecyclerView.LayoutManager layoutManager;
   private LinearLayout container;
   /**
    * Lets the consent callback and onCreate both call loadAdsOnce while initialization and the
    * first load still happen only once.
    */
   private final AtomicBoolean adRequested = new AtomicBoolean(false);

   private void loadAdsOnce() {
     // getAndSet returns the old value, so only the first caller sees false and goes on.
     if (adRequested.getAndSet(true)) return;

     MobileAds.initialize(this, new OnInitializationCompleteListener() {
       @Override
       public void onInitializationComplete(InitializationStatus status) {
         loadInterstitialAd();
       }
     });
   }


   /**
    * Callback passed to gatherConsent; it loads ads only when consent allows requests, and
    * rebuilds the options menu when privacy options are required.
    */
   private void onConsentUpdated(FormError formError) {
     // Chỉ load ads khi hợp lệ
     if (consentManager.canRequestAds()) {
       loadAdsOnce();
     }

     if (consentManager.isPrivacyOptionsRequired()) {
       invalidateOptionsMenu();
     }
   }

   /**
    * pageNumber is 1-based, so the offset is (pageNumber - 1) * 15; for page 3 that is 30, giving
    * rows 31 to 45. The sort is fixed here, when the page is asked for.
    */
   private void loadNextPage(int pageNumber){
      final TranslationPair sortOption = (TranslationPair) sortOptions.get(filterIndex);
      String sortName = sortOption.getTargetText();
      String sortType = sortOption.getSourceLanguage();
      // The null entry is a placeholder at the end of the list; it is removed before new rows
      // are appended.
      entries.add(null);
      historyAdapter.notifyItemInserted(entries.size()-1);
      // The Handler is bound to the calling thread, here the main thread, so the delayed task
      // edits the list and adapter on the same thread as the scroll listener.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         @Override
         public void run () {
            // A search, sort, close or clear during the delay rebuilt the list from page 1 and
            // dropped the placeholder, so this page no longer follows it and is not appended.
            int placeholder = entries.indexOf(null);
            if (placeholder == -1) {
               isLoadingMore = false;
               return;
            }
            entries.remove(placeholder);
            historyAdapter.notifyItemRemoved(placeholder);
            // The query is read when the task runs, while the sort was fixed when the page was
            // requested.
            List<HistoryEntry> nextList = historyDb.listHistory(searchView.getQuery().toString(), sortName, sortType,
                (pageNumber - 1)*15, 15) ;
            // Each new entry copies every field of its row, id and date included.
            for (int i = 0; i < nextList.size(); i++){
               HistoryEntry entry = new HistoryEntry();
               entry.setId(nextList.get(i).getId());
               entry.setCreatedDate(nextList.get(i).getCreatedDate());
               entry.setInputText(nextList.get(i).getInputText());
               entry.setFromLanguage(nextList.get(i).getFromLanguage());
               entry.setToLanguage(nextList.get(i).getToLanguage());
               entry.setTranslateText(nextList.get(i).getTranslateText());
               entry.setHistoryType(nextList.get(i).getHistoryType());
               entries.add(entry);
            }
            historyAdapter.notifyDataSetChanged();
            // The flag is cleared only in this delayed load, so the scroll listener starts no
            // further page until it has run.
            isLoadingMore = false;
         }
      }, 2000);
   }

   /**
    * Does no navigation itself; each caller decides how to leave. With no ad held, it only starts
    * a load for a later exit.
    */
   private void showAdBeforeLeaving() {
      if (interstitialAd != null) {
         // Chỉ show khi đã có ad
         interstitialAd.show(this);
      } else {
         if (consentManager.canRequestAds()) {
            // Returns at once if a load is already running or an ad is already held.
            loadInterstitialAd();
         }
      }
   }

   /**
    * Handles swipes reported through SwipeCallback; holders that are not ItemViewHolder are
    * ignored.
    */
   @Override
   public void onViewHolderSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position){
      if (viewHolder instanceof HistoryAdapter.ItemViewHolder) {
         // The entry and its index are read before removeItem, because after removal that position
         // belongs to the next row and the holder's adapter position changes.
         HistoryEntry swipeEntry = (HistoryEntry) entries.get(viewHolder.getAdapterPosition());
         final int deletedIndex = viewHolder.getAdapterPosition();
         historyAdapter.removeItem(viewHolder.getAdapterPosition());
         totalCount -= 1;
         countText.setText(getResources().getString(R.string.item_records, totalCount));
         String outputText = String.format(getString(R.string.text_swipe_for_delete),
             swipeEntry.getInputText());
         Snackbar snackbar = Snackbar.make(container,
             outputText,
             Snackbar.LENGTH_LONG);
         snackbar.setAction(getString(R.string.undo_swipe_delete), new View.OnClickListener(){
            @Override
            public void onClick(View v){
               // Undo puts the same entry object back at the index it had when it was swiped.
               historyAdapter.restoreItem(swipeEntry, deletedIndex);
               totalCount += 1;
               countText.setText(getResources().getString(R.string.item_records, totalCount));
            }
         });
         snackbar.setActionTextColor(Color.YELLOW);
         snackbar.show();
      }
   }

   /**
    * Same delete-and-undo steps as onViewHolderSwiped, but the adapter passes the position
    * directly.
    */
   @Override
   public void onItemSwiped(int position) {
      final HistoryEntry swipeEntry = (HistoryEntry) entries.get(position);
      final int deletedIndex = position;
      historyAdapter.removeItem(position);
      totalCount -= 1;
      countText.setText(getResources().getString(R.string.item_records, totalCount));
      String outputText = String.format(getString(R.string.text_swipe_for_delete),
          swipeEntry.getInputText());
      Snackbar snackbar = Snackbar.make(container,
          outputText,
          Snackbar.LENGTH_LONG);
      snackbar.setAction(getString(R.string.undo_swipe_delete), new View.OnClickListener(){
         @Override
         public void onClick(View v){
            historyAdapter.restoreItem(swipeEntry, deletedIndex);
            totalCount += 1;
            countText.setText(getResources().getString(R.string.item_records, totalCount));
         }
      });
      snackbar.setActionTextColor(Color.YELLOW);
      snackbar.show();
   }

   /**
    * At most one load runs and at most one ad is held at a time; isLoadingAD is set before the
    * asynchronous load and cleared in both callbacks.
    */
   public void loadInterstitialAd() {
      if(isLoadingAD || interstitialAd != null){
         return;
      }
      isLoadingAD = true;
      String AD_INTERSTITIAL_UNIT_ID = getString(R.string.ad_interstitial_unit_id);
      AdRequest interstitialAdRequest = new AdRequest.Builder().build();
      InterstitialAd.load(
          this,
          AD_INTERSTITIAL_UNIT_ID,
          interstitialAdRequest,
          new InterstitialAdLoadCallback() {
             @Override
             public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With the ad left null, the next showAdBeforeLeaving tries to load again.
                interstitialAd = null;
                isLoadingAD = false;
             }

             @Override
             public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                isLoadingAD = false;
                interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                       @Override
                       public void onAdClicked() {
                       }

                       @Override
                       public void onAdDismissedFullScreenContent() {
                          // An interstitial is shown only once, so it is dropped here; a later
                          // exit starts a new load.
                          interstitialAd = null;
                          // After the back key this screen has finished, and MainActivity below
                          // it shows.
                          if (isFinishing()) return;
                          Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                          // CLEAR_TOP finishes the activities above an existing MainActivity in
                          // the task, this one included.
                          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          startActivity(intent);
                       }

                       @Override
                       public void onAdFailedToShowFullScreenContent(AdError adError) {
                          // The user was leaving, so a failed show leaves as a dismissed ad does.
                          onAdDismissedFullScreenContent();
                       }

                       @Override
                       public void onAdImpression() {
                       }

                       @Override
                       public void onAdShowedFullScreenContent() {
                       }
                    });
             }
          });
   }

   /**
    * Count of pages loaded so far; it is 1 after onCreate and is pre-incremented before each
    * loadNextPage.
    */
   private int pageNumber = 0;
   /**
    * Spinner position of the chosen sort; its default 0 is date descending, the order onCreate
    * uses for page one.
    */
   private int filterIndex;
   private boolean isLoadingAD;
   /**
    * Set while a delayed page load is pending so that scrolling does not start a second one.
    */
   boolean isLoadingMore = false;
   /**
    * Each TranslationPair is reused as a sort option: sourceText is the label, targetText the
    * column, sourceLanguage the ordering clause, and targetLanguage "up" or "down" for the spinner
    * adapter.
    */
   public ArrayList sortOptions = new ArrayList();
   /**
    * The order of the options is their spinner position and filterIndex, so index 0 has to stay
    * date descending to match the first page loaded in onCreate.
    */
   public void buildSortOptions(){
      TranslationPair sortOption1 = new TranslationPair();
      sortOption1.setSourceText(getResources().getString(R.string.string_date_descending));
      sortOption1.setTargetText("created_date");
      sortOption1.setSourceLanguage("DESC");
      sortOption1.setTargetLanguage("down");
      sortOptions.add(sortOption1);
      TranslationPair sortOption2 = new TranslationPair();
      sortOption2.setSourceText(getResources().getString(R.string.string_date_ascending));
      sortOption2.setTargetText("created_date");
      sortOption2.setSourceLanguage("ASC");
      sortOption2.setTargetLanguage("up");
      sortOptions.add(sortOption2);
      TranslationPair sortOption3 = new TranslationPair();
      sortOption3.setSourceText(getResources().getString(R.string.string_text_ascending));
      sortOption3.setTargetText("input_text");
      // The clause is passed whole to listHistory and countHistory, so it holds the collation as
      // well as the direction; SQLite's NOCASE ignores ASCII letter case.
      sortOption3.setSourceLanguage("COLLATE NOCASE ASC");
      sortOption3.setTargetLanguage("up");
      sortOptions.add(sortOption3);
      TranslationPair sortOption4 = new TranslationPair();
      sortOption4.setSourceText(getResources().getString(R.string.string_text_descending));
      sortOption4.setTargetText("input_text");
      sortOption4.setSourceLanguage("COLLATE NOCASE DESC");
      sortOption4.setTargetLanguage("down");
      sortOptions.add(sortOption4);
   }

   /**
    * With an ad loaded, leaving waits for its dismiss callback; with none, MainActivity starts at
    * once.
    */
   View.OnClickListener backClickListener = new View.OnClickListener(){
      @Override
      public void onClick(View v){
         if (interstitialAd != null) {
            showAdBeforeLeaving();
         } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
         }
      }
   };

   /**
    * Tries to show a held ad, or starts a load when none is held, then leaves as the system back
    * would.
    */
   @Override
   public void onBackPressed(){
      showAdBeforeLeaving();
      // Runs right after show is called, whether or not an ad was shown; an ad dismissed after
      // that leaves MainActivity below to show, without starting it again.
      super.onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_history);
      backButton = findViewById(R.id.back_to_translator);
      clearButton = findViewById(R.id.clear_all);
      backButton.setOnClickListener(backClickListener);
      preferences = getSharedPreferences("preference_translator_key",
          Context.MODE_PRIVATE);

      historyList = findViewById(R.id.history_list);
      container = findViewById(R.id.history_activity);
      historyDb = new TranslatorDatabase(this);
      // Page one is loaded by date descending with an empty query, which matches sort option 0.
      entries = (ArrayList) historyDb.listHistory("", "created_date",
          "DESC", 0, 15);
      pageNumber += 1;
      layoutManager = new LinearLayoutManager(this);
      historyList.setLayoutManager(layoutManager);
      historyAdapter = new HistoryAdapter(getApplicationContext(), entries, countText);
      historyList.setAdapter(historyAdapter);

      // No drag directions and left swipe only, so rows can only be swiped left to delete.
      SwipeCallback swipeCallback = new SwipeCallback(0, ItemTouchHelper.LEFT, this);
      ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
      itemTouchHelper.attachToRecyclerView(historyList);
      searchView = findViewById(R.id.history_search_view);
      titleIcon = findViewById(R.id.translator_logo);
      titleText = findViewById(R.id.translator_title);
      // Both callbacks reload page one with the typed text and the current sort, and reset the
      // count and page number.
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
         @Override
         public boolean onQueryTextSubmit(String s) {
            TranslationPair sortOption = (TranslationPair) sortOptions.get(filterIndex);
            String sortName = sortOption.getTargetText();
            String sortType = sortOption.getSourceLanguage();
            entries.clear();
            entries.addAll(historyDb.listHistory(s, sortName, sortType, 0, 15));
            historyAdapter.notifyDataSetChanged();
            totalCount = historyDb.countHistory(s, sortName, sortType);
            countText.setText(getResources().getString(R.string.item_records, totalCount));
            pageNumber = 1;
            // Returning false leaves the SearchView's own default handling in place.
            return false;
         }

         @Override
         public boolean onQueryTextChange(String s) {
            TranslationPair sortOption = (TranslationPair) sortOptions.get(filterIndex);
            String sortName = sortOption.getTargetText();
            String sortType = sortOption.getSourceLanguage();
            entries.clear();
            entries.addAll(historyDb.listHistory(s, sortName, sortType, 0, 15));
            historyAdapter.notifyDataSetChanged();
            // Scrolls back to the top because the list now shows a fresh page one.
            historyList.scrollToPosition(0);
            totalCount = historyDb.countHistory(s, sortName, sortType);
            countText.setText(getResources().getString(R.string.item_records, totalCount));
            pageNumber = 1;
            return false;
         }
      });
      // Hides the title while the search field is open; onClose shows it again.
      searchView.setOnSearchClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
              titleIcon.setVisibility(View.GONE);
              titleText.setVisibility(View.GONE);
         }
      });
      // Closing the search reloads page one with an empty query but keeps the chosen sort.
      searchView.setOnCloseListener(new SearchView.OnCloseListener() {
         @Override
         public boolean onClose() {
            titleIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            TranslationPair sortOption = (TranslationPair) sortOptions.get(filterIndex);
            String sortName = sortOption.getTargetText();
            String sortType = sortOption.getSourceLanguage();
            entries.clear();
            entries.addAll(historyDb.listHistory("", sortName, sortType, 0, 15));
            historyAdapter.notifyDataSetChanged();
            totalCount = historyDb.countHistory("", sortName, sortType);
            countText.setText(getResources().getString(R.string.item_records, totalCount));
            pageNumber = 1;
            return false;
         }
      });
      countText = findViewById(R.id.count_item_record);
      // This starts as the number of rows on page one, not a database count.
      totalCount = entries.size();
      countText.setText(getResources().getString(R.string.item_records, entries.size()));
      clearButton.setOnClickListener(new View.OnClickListener(){
         @Override
         public void onClick(View view){
            new AlertDialog.Builder(HistoryActivity.this)
                .setMessage(getResources().getString(R.string.text_ask_delete_all_history))
                .setPositiveButton(getResources().getString(R.string.text_delete), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                      // After clearHistory the list is reloaded with an empty query and
                      // date-descending order, whatever the spinner shows.
                      historyDb.clearHistory();
                      entries.clear();
                      entries.addAll(historyDb.listHistory("", "created_date",
                          "DESC", 0, 15));
                      totalCount = historyDb.countHistory("", "created_date",
                          "DESC");
                      countText.setText(getResources().getString(R.string.item_records, totalCount));
                      historyAdapter.notifyDataSetChanged();
                      dialog.dismiss();
                   }
                })
                .setNegativeButton(getResources().getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                   }
                })
                .show();
         }
      });
      Spinner sortSpinner = findViewById(R.id.sort_spinner);
      // Must run before the spinner adapter is built and before any listener reads
      // sortOptions.get(filterIndex).
      buildSortOptions();
      Resources res = getResources();
      FlagArrayAdapter adapter = new FlagArrayAdapter(this, R.layout.filter_spinner_layout, sortOptions, res);
      sortSpinner.setAdapter(adapter);
      sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
         @Override
         public void onItemSelected (AdapterView<?> adapterView, View view, int i, long l){
            // Stored so that later searches, closes and page loads use the same order.
            filterIndex = i;
            TranslationPair sortOption = (TranslationPair) sortOptions.get(i);
            String sortName = sortOption.getTargetText();
            String sortType = sortOption.getSourceLanguage();
            entries.clear();
            entries.addAll(historyDb.listHistory(searchView.getQuery().toString(), sortName, sortType, 0, 15));
            historyAdapter.notifyDataSetChanged();
            totalCount = historyDb.countHistory(searchView.getQuery().toString(), sortName, sortType);
            countText.setText(getResources().getString(R.string.item_records, totalCount));
            pageNumber = 1;
         }

         @Override
         public void onNothingSelected (AdapterView<?> adapterView){
         }
      });
      historyList.addOnScrollListener(new RecyclerView.OnScrollListener(){
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState){
            super.onScrollStateChanged(recyclerView, newState);
         }

         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy){
            super.onScrolled(recyclerView, dx, dy);
            // Example: totalCount 40 and 15 rows loaded; when index 14 is the last visible row,
            // loadNextPage(2) reads offset 15. After 30 rows it loads the last 10 and stops at 40.
            if (!isLoadingMore) {
               if (layoutManager != null && ((LinearLayoutManager) layoutManager)
                   .findLastVisibleItemPosition() == entries.size() - 1) {
                  if (entries.size() < totalCount) {
                     loadNextPage(++pageNumber);
                     // Setting the flag after the call still works, because loadNextPage only
                     // posts delayed work and sets nothing back before it runs.
                     isLoadingMore = true;
                  }
               }
            }
         }
      });
      // Only initializes the SDK here; loading an ad is left to loadAdsOnce.
      MobileAds.initialize(this, new OnInitializationCompleteListener(){
         public void onInitializationComplete(InitializationStatus initializationStatus){
         }
      });

      consentManager = ConsentManager.getInstance(getApplicationContext());
      consentManager.gatherConsent(this, update -> onConsentUpdated(update));
      // Checked right away so that consent already on record loads ads without waiting for the
      // callback; adRequested makes a second call harmless.
      if (consentManager.canRequestAds()) {
         loadAdsOnce();
      }
   }

   @Override
   public void onResume(){
      super.onResume();
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("preference_active", true);
      editor.commit();

   }

   @Override
   protected void onStart() {
      super.onStart();
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("preference_active", true);
      editor.commit();
   }

   @Override
   protected void onStop() {
      super.onStop();
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("preference_active", false);
      editor.commit();
   }

}
