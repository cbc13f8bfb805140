/*
 * Lists favorite translations from TranslatorDatabase in a RecyclerView, 15 rows per page, with
 * text search, a four-entry sort spinner, swipe-to-delete with undo and a clear-all dialog. A
 * search, close, sort change or clear refills items from offset 0 and recounts totalCount.
 * Scrolling onto the last row appends the next page after a 2-second delay, behind a null loading
 * row. items, totalCount, currentPage, sortIndex and loadingMore are shared by all these handlers
 * on the main thread. Ads start once consent allows them, and a loaded interstitial shows when the
 * user leaves, its dismissal returning to MainActivity.
 */
package com.ixlatra.alllanguagetranslator;

import app.consent.ConsentManager;
import com.google.android.ump.FormError;
import app.history.HistoryEntry;
import app.history.TranslationPair;
import app.history.TranslatorDatabase;
import app.resources.FlagArrayAdapter;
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

public class FavoriteActivity extends AppCompatActivity implements SwipeCallback.Listener, HistoryAdapter.SwipeListener {

  /**
   * Lets initAdsOnce run its body at most once, however many consent callbacks arrive.
   */
  private final AtomicBoolean mobileAdsStarted = new AtomicBoolean(false);
  public ArrayList sortOptions = new ArrayList();
  InterstitialAd interstitialAd;
  /**
   * True from the start of an interstitial load until its success or failure callback, so loads
   * never overlap.
   */
  private boolean interstitialLoading;
  private RecyclerView recyclerView;
  private TextView countText;
  private View backButton;
  private ImageView clearHistoryButton;
  /**
   * Rows of the list in display order; while a page is loading, its last element is the null
   * placeholder.
   */
  private ArrayList items;
  private TranslatorDatabase favoriteStore;
  /**
   * Matching favorites for the current query and sort; paging stops once items reaches it, and
   * swipes or undo move it by one. It stays 0 until a search, close, sort selection or clear sets
   * it, and while it is 0 no further pages load.
   */
  private int totalCount;

  private RecyclerView.LayoutManager layoutManager;
  private CustomSearchView searchView;
  private HistoryAdapter adapter;
  private LinearLayout rootLayout;
  private TextView titleText;
  private ImageView searchIcon;
  /**
   * Last page loaded, counting from 1; onCreate raises it to 1 after the first page.
   */
  private int currentPage = 0;
  /**
   * Set by the scroll listener once a page request starts and cleared by the delayed runnable, so
   * one page loads at a time.
   */
  boolean loadingMore = false;
  /**
   * Index into sortOptions of the spinner's selection; 0 is date descending, the order onCreate's
   * first query also uses.
   */
  private int sortIndex;
  private SharedPreferences prefs;
  private ConsentManager consentInformation;

  /**
   * getAndSet returns the previous value, so only the first caller initializes; the first
   * interstitial load waits for initialization to finish.
   */
  private void initAdsOnce() {
    if (mobileAdsStarted.getAndSet(true)) return;
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
        loadInterstitialAd();
      }
    });
  }

  /**
   * Runs when consent gathering reports back: ads start once requesting them is allowed, and the
   * options menu is rebuilt if a privacy options entry is required.
   */
  private void onConsentUpdated(FormError update) {
    if (consentInformation.canRequestAds()) initAdsOnce();
    if (consentInformation.isPrivacyOptionsRequired()) invalidateOptionsMenu();
  }

  /**
   * Sort column and order are fixed when the page is requested, but the query is read when the
   * delayed runnable runs. Example: startPage 3 asks for offset (3 − 1) × 15 = 30 with limit 15,
   * rows 31 to 45.
   */
  private void loadMoreItems(final int startPage) {
    TranslationPair sortOption = (TranslationPair) sortOptions.get(sortIndex);
    final String sortColumn = sortOption.getTargetText();
    final String sortOrder = sortOption.getSourceLanguage();

    // null placeholder stands for the loading row
    items.add(null);
    adapter.notifyItemInserted(items.size() - 1);

    // The no-argument Handler posts to the current thread's looper, here the main thread, so the
    // runnable shares items with the UI handlers.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // A search, sort, close or clear during the delay rebuilt the list from page 1 and
        // dropped the placeholder, so this page no longer follows it and is not appended.
        int loadFrom = items.indexOf(null);
        if (loadFrom == -1) {
          loadingMore = false;
          return;
        }

        // Remove the loading null
        items.remove(loadFrom);
        adapter.notifyItemRemoved(loadFrom);

        List historyItems = favoriteStore.listFavorites(searchView.getQuery().toString(), sortColumn, sortOrder, (startPage - 1) * 15, 15);

        for (int i = 0; i < historyItems.size(); i++) {
          // Every field of the row is carried into the new entry, id and date included.
          HistoryEntry item = new HistoryEntry();
          item.setId(((HistoryEntry) historyItems.get(i)).getId());
          item.setCreatedDate(((HistoryEntry) historyItems.get(i)).getCreatedDate());
          item.setInputText(((HistoryEntry) historyItems.get(i)).getInputText());
          item.setFromLanguage(((HistoryEntry) historyItems.get(i)).getFromLanguage());
          item.setToLanguage(((HistoryEntry) historyItems.get(i)).getToLanguage());
          item.setTranslateText(((HistoryEntry) historyItems.get(i)).getTranslateText());
          item.setHistoryType(((HistoryEntry) historyItems.get(i)).getHistoryType());
          items.add(item);
        }
        // Rebinds every row rather than announcing only the appended range.
        adapter.notifyDataSetChanged();
        // Cleared only after the page is in, so the next bottom-of-list scroll can request another
        // page.
        loadingMore = false;
      }
    }, 2000);

  }


  /**
   * Without a loaded ad nothing is shown; a load for a later call starts if consent allows, and
   * loadInterstitialAd ignores it while one is already loading.
   */
  private void showInterstitialAd() {
    if (interstitialAd != null) {
      interstitialAd.show(FavoriteActivity.this);
    } else {
      if (consentInformation.canRequestAds()) loadInterstitialAd(); // prefetch next time
    }
  }

  @Override
  public void onViewHolderSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
    if (viewHolder instanceof HistoryAdapter.ItemViewHolder) {
      // The entry is captured before removal so undo can put the same object back at its old
      // index.
      final HistoryEntry deletedItem = (HistoryEntry) items.get(viewHolder.getAdapterPosition());
      final int deletedIndex = viewHolder.getAdapterPosition();

      adapter.removeItem(viewHolder.getAdapterPosition());

      // Keeps the counter text and the paging bound in step with the deletion.
      totalCount--;

      countText.setText(getResources().getString(R.string.txt_title_total_his, totalCount));

      // showing snack bar with Undo option
      String snackbarMessage = String.format(getString(R.string.txt_del_item), deletedItem.getInputText());

      Snackbar snackbar = Snackbar
              .make(rootLayout, snackbarMessage, Snackbar.LENGTH_LONG);
      snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // undo is selected, restore the deleted item
          adapter.restoreItem(deletedItem, deletedIndex);

          totalCount++;

          countText.setText(getResources().getString(R.string.txt_title_total_his, totalCount));
        }
      });
      snackbar.setActionTextColor(Color.YELLOW);
      snackbar.show();
    }
  }

  /**
   * Same delete-with-undo flow as onViewHolderSwiped, keyed by adapter position.
   */
  @Override
  public void onItemSwiped(int position) {
    // backup of removed item for undo purpose
    final HistoryEntry deletedItem = (HistoryEntry) items.get(position);
    final int deletedIndex = position;

    adapter.removeItem(position);

    totalCount--;

    countText.setText(getResources().getString(R.string.txt_title_total_his, totalCount));

    // showing snack bar with Undo option
    String snackbarMessage = String.format(getString(R.string.txt_del_item), deletedItem.getInputText());

    Snackbar snackbar = Snackbar
            .make(rootLayout, snackbarMessage, Snackbar.LENGTH_LONG);
    snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // undo is selected, restore the deleted item
        adapter.restoreItem(deletedItem, deletedIndex);

        totalCount++;

        countText.setText(getResources().getString(R.string.txt_title_total_his, totalCount));
      }
    });
    snackbar.setActionTextColor(Color.YELLOW);
    snackbar.show();
  }

  /**
   * Returns early while a load is pending or an ad is already held, so at most one interstitial
   * exists at a time.
   */
  public void loadInterstitialAd() {
    if (interstitialLoading || this.interstitialAd != null) return;
    interstitialLoading = true;
    AdRequest req = new AdRequest.Builder().build();
    InterstitialAd.load(this, getString(R.string.interstitial_id), req, new InterstitialAdLoadCallback() {
      @Override
      public void onAdFailedToLoad(LoadAdError error) {
        // Clearing both fields lets a later showInterstitialAd start a fresh load.
        interstitialAd = null;
        interstitialLoading = false;
      }

      @Override
      public void onAdLoaded(InterstitialAd ad) {
        interstitialAd = ad;
        interstitialLoading = false;
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
          @Override public void onAdClicked() {}
          @Override public void onAdDismissedFullScreenContent() {
            // Dropping the used ad lets loadInterstitialAd fetch another, since it refuses while
            // one is held.
            interstitialAd = null;
            // After the back key this screen has finished, and MainActivity below it shows.
            if (isFinishing()) return;
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
          }
          // The user was leaving, so a failed show leaves as a dismissed ad does.
          @Override public void onAdFailedToShowFullScreenContent(AdError adError) { onAdDismissedFullScreenContent(); }
          @Override public void onAdImpression() {}
          @Override public void onAdShowedFullScreenContent() {}
        });
      }
    });
  }

  /**
   * Each TranslationPair is reused as a sort entry: sourceText is the label, targetText the
   * column, sourceLanguage the ordering passed to the queries and targetLanguage the direction
   * word. Index 0 must stay date descending to match onCreate's first query.
   */
  public void initSortOptions() {
    TranslationPair sortoptionS0 = new TranslationPair();
    sortoptionS0.setSourceText(getResources().getString(R.string.date));
    sortoptionS0.setTargetText("created_date");
    sortoptionS0.setSourceLanguage("DESC");
    sortoptionS0.setTargetLanguage("down");
    sortOptions.add(sortoptionS0);

    TranslationPair sortoptionS1 = new TranslationPair();
    sortoptionS1.setSourceText(getResources().getString(R.string.date));
    sortoptionS1.setTargetText("created_date");
    sortoptionS1.setSourceLanguage("ASC");
    sortoptionS1.setTargetLanguage("up");
    sortOptions.add(sortoptionS1);

    TranslationPair sortoptionS2 = new TranslationPair();
    sortoptionS2.setSourceText(getResources().getString(R.string.name));
    sortoptionS2.setTargetText("input_text");
    // COLLATE NOCASE makes the name orderings ignore letter case.
    sortoptionS2.setSourceLanguage("COLLATE NOCASE ASC");
    sortoptionS2.setTargetLanguage("up");
    sortOptions.add(sortoptionS2);

    TranslationPair sortoptionS3 = new TranslationPair();
    sortoptionS3.setSourceText(getResources().getString(R.string.name1));
    sortoptionS3.setTargetText("input_text");
    sortoptionS3.setSourceLanguage("COLLATE NOCASE DESC");
    sortoptionS3.setTargetLanguage("down");
    sortOptions.add(sortoptionS3);
  }

  /**
   * super finishes the activity right after the ad is asked to show. An ad dismissed after that
   * leaves MainActivity below to show, without starting it again.
   */
  @Override
  public void onBackPressed() {
    showInterstitialAd();
    super.onBackPressed();
  }

  /**
   * With an ad loaded, navigation waits for the ad's dismissal callback; otherwise MainActivity is
   * brought back at once. No ad load is started from here.
   */
  View.OnClickListener backListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (interstitialAd != null) {
        showInterstitialAd();
      } else {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    }
  };

  /**
   * Order matters: the first page is read with an empty query and date descending before the sort
   * options exist, and initSortOptions must run before any handler reads
   * sortOptions.get(sortIndex).
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_favorite);

    backButton = findViewById(R.id.StartBack);
    clearHistoryButton = findViewById(R.id.btn_clear_his);
    recyclerView = findViewById(R.id.recycler_view_his);
    countText = findViewById(R.id.text_history_total);
    rootLayout = findViewById(R.id.root_history_layout);
    backButton.setOnClickListener(backListener);

    prefs = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);

    favoriteStore = new TranslatorDatabase(this);

    items = favoriteStore.listFavorites("", "created_date", "DESC", 0, 15);

    adapter = new HistoryAdapter(getApplicationContext(), items, countText);

    layoutManager = new LinearLayoutManager(this);

    recyclerView.setLayoutManager(layoutManager);

    recyclerView.setAdapter(adapter);


    // The first page is now loaded, so the next scroll load asks for page 2.
    currentPage++;

    searchView = findViewById(R.id.search_view);
    searchIcon = findViewById(R.id.ImageViewSearch);
    titleText = this.findViewById(R.id.textView10);


    // No drag directions and only left swipes; this activity is the listener.
    SwipeCallback callback = new SwipeCallback(0, ItemTouchHelper.LEFT, this);
    new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);


    // Submit and change run the same reload with the current sort; returning false leaves the
    // SearchView's default handling in place.
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {

        TranslationPair sortOption = (TranslationPair) sortOptions.get(sortIndex);
        String sortColumn = sortOption.getTargetText();
        String sortOrder = sortOption.getSourceLanguage();

        items.clear();

        items.addAll(favoriteStore.listFavorites(query, sortColumn, sortOrder, 0, 15));
        adapter.notifyDataSetChanged();

        totalCount = favoriteStore.countFavorites(query, sortColumn, sortOrder);

        countText.setText(getResources().getString(R.string.txt_title_total_his, totalCount));

        currentPage = 1;

        return false;
      }

      @Override
      public boolean onQueryTextChange(String query) {

        TranslationPair sortOption = (TranslationPair) sortOptions.get(sortIndex);
        String sortColumn = sortOption.getTargetText();
        String sortOrder = sortOption.getSourceLanguage();

        items.clear();

        items.addAll(favoriteStore.listFavorites(query, sortColumn, sortOrder, 0, 15));
        adapter.notifyDataSetChanged();

        totalCount = favoriteStore.countFavorites(query, sortColumn, sortOrder);

        countText.setText(getResources().getString(R.string.txt_title_total_his, totalCount));

        currentPage = 1;

        return false;
      }
    });

    // The header icon and title make room for the expanded field; onClose brings them back.
    searchView.setOnSearchClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        searchIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
      }
    });


    // Reloads with an empty query rather than the field's text.
    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override
      public boolean onClose() {
        searchIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);

        TranslationPair sortOption = (TranslationPair) sortOptions.get(sortIndex);
        String sortColumn = sortOption.getTargetText();
        String sortOrder = sortOption.getSourceLanguage();

        items.clear();

        items.addAll(favoriteStore.listFavorites("", sortColumn, sortOrder, 0, 15));
        adapter.notifyDataSetChanged();

        totalCount = favoriteStore.countFavorites("", sortColumn, sortOrder);

        countText.setText(getResources().getString(R.string.txt_title_total_his, totalCount));

        currentPage = 1;

        return false;
      }
    });

    // The label first shows the size of the first page, at most 15, until a handler sets
    // totalCount.
    countText = findViewById(R.id.text_history_total);
    countText.setText(getResources().getString(R.string.txt_title_total_his, items.size()));

    clearHistoryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        new AlertDialog.Builder(FavoriteActivity.this).setMessage(getResources().getString(R.string.msg_clearfav_dialog)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The reload after clearing uses date descending whatever the spinner shows, and
            // currentPage is left as it was.
            favoriteStore.clearFavorites();
            items.clear();
            items.addAll(favoriteStore.listFavorites("", "created_date", "DESC", 0, 15));

            adapter.notifyDataSetChanged();

            totalCount = favoriteStore.countFavorites("", "created_date", "DESC");

            countText.setText(getResources().getString(R.string.txt_title_total_his, totalCount));

            dialog.dismiss();
          }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).show();
      }
    });

    Spinner spinnerSort = findViewById(R.id.spnLanguageFilter);

    initSortOptions();

    Resources res = getResources();

    // The spinner renders the TranslationPair sort entries through FlagArrayAdapter.
    FlagArrayAdapter sortOptionsAdapter = new FlagArrayAdapter(this, R.layout.custom_sort_item, sortOptions, res);

    spinnerSort.setAdapter(sortOptionsAdapter);

    spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Stored so later searches, closes and page loads use the same sort.
        sortIndex = i;

        TranslationPair sortOption = (TranslationPair) sortOptions.get(i);
        String sortColumn = sortOption.getTargetText();
        String sortOrder = sortOption.getSourceLanguage();

        items.clear();

        // The current query is kept; only the ordering changes.
        items.addAll(favoriteStore.listFavorites(searchView.getQuery().toString(), sortColumn, sortOrder, 0, 15));
        adapter.notifyDataSetChanged();

        totalCount = favoriteStore.countFavorites(searchView.getQuery().toString(), sortColumn, sortOrder);

        countText.setText(getResources().getString(R.string.txt_title_total_his, totalCount));

        currentPage = 1;
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // A request starts when none is pending, the last row is visible and fewer rows are held
        // than totalCount. Example: 15 rows of 40 bumps currentPage to 2 and loads offset 15.
        if (!loadingMore) {
          if (layoutManager != null && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == items.size() - 1) {
            // bottom of list!

            if (items.size() < totalCount) {
              ++currentPage;

              loadMoreItems(currentPage);

              // Set after the call returns; the page itself arrives later on the same thread, so
              // no scroll can slip in between.
              loadingMore = true;
            }
          }
        }
      }
    });

    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override public void onInitializationComplete(InitializationStatus initializationStatus) {}
    });
    // The immediate canRequestAds check covers consent that is already known before gatherConsent
    // calls back.
    consentInformation = ConsentManager.getInstance(getApplicationContext());
    consentInformation.gatherConsent(this, info -> onConsentUpdated(info));
    if (consentInformation.canRequestAds()) initAdsOnce();
  }

  /**
   * The screen stays marked active while it shows, as MainActivity does. commit() writes
   * synchronously on the main thread.
   */
  @Override
  public void onResume() {
    super.onResume();

    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("preference_active", true);
    prefsEditor.commit();
  }

  @Override
  protected void onStart() {
    super.onStart();

    SharedPreferences.Editor prefsEditor = prefs.edit();
    // Marked true from onStart until onStop overwrites it.
    prefsEditor.putBoolean("preference_active", true);
    prefsEditor.commit();
  }

  /**
   * Written synchronously so the flag reads false as soon as the screen is no longer visible.
   */
  @Override
  protected void onStop() {
    super.onStop();

    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("preference_active", false);
    prefsEditor.commit();
  }
}
