/*
 * Lets the user pick a language and hands the chosen code back to the caller as an activity
 * result. It builds one list of all languages from a string resource of comma-joined name and code
 * pairs. It builds a second list of recent languages from a comma-joined code string in shared
 * preferences, and in both lists it marks the entry whose code matches the one passed in. Tapping
 * an entry in the full list first updates that stored recent string, then returns the code and
 * finishes; tapping a recent entry only returns the code. Search text filters only the full list.
 */
package com.ixlatra.alllanguagetranslator;

import app.resources.LanguageListAdapter;
import app.history.LanguageItem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectLanguageActivity extends AppCompatActivity{

    /**
     * Static, so both adapters are shared by every instance of this activity and are replaced on
     * each onCreate; the search listener reads allLanguagesAdapter through this field.
     */
    private static LanguageListAdapter allLanguagesAdapter;
    private static LanguageListAdapter recentLanguagesAdapter;
    private CustomSearchView searchView;
    private View backButton;
    private ArrayList allLanguages;
    private ArrayList recentLanguages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_select_language);

        //Back Button
        backButton = findViewById(R.id.toolbar_back_button);
        backButton.setOnClickListener(backClickListener);

        //Search View
        searchView = findViewById(R.id.searchView);

        //Data Retrieve & List Initialization
        String[] allLanguagesArrayCombined = getResources().getStringArray(R.array.array_languages_code_name);
        // Parallel arrays: the name and code at the same index come from the same resource entry,
        // so a code's index from indexOf also locates its name.
        String[] allLanguagesArrayCode = new String[allLanguagesArrayCombined.length];
        String[] allLanguagesArrayName = new String[allLanguagesArrayCombined.length];

        // Holds the code from the launching intent's extra, or stays at this default when there is
        // no extra, and is used to flag the matching item as selected in both lists.
        String selectedLanguageCode = "";
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null && bundle.getString("EXTRA_SELECTED_LANGUAGE_CODE") != null)
        {
            selectedLanguageCode = bundle.getString("EXTRA_SELECTED_LANGUAGE_CODE");
        }

        allLanguages = new ArrayList<LanguageItem>();
        recentLanguages = new ArrayList<LanguageItem>();

        for(int iLanguageIndex=0; iLanguageIndex < allLanguagesArrayCombined.length; iLanguageIndex++)
        {
            // Each resource entry must contain a comma: the text before the first comma is the
            // display name and the text after it is the code, so an entry like "Name,xx" gives
            // name "Name" and code "xx".
            allLanguagesArrayName[iLanguageIndex] = allLanguagesArrayCombined[iLanguageIndex].split(",")[0];
            allLanguagesArrayCode[iLanguageIndex] = allLanguagesArrayCombined[iLanguageIndex].split(",")[1];
            LanguageItem l = new LanguageItem();
            l.setCode(allLanguagesArrayCode[iLanguageIndex]);
            l.setName(allLanguagesArrayName[iLanguageIndex]);
            if(allLanguagesArrayCode[iLanguageIndex].equals(selectedLanguageCode))
                l.setSelected(true);
            else
                l.setSelected(false);
            allLanguages.add(l);
        }

        SharedPreferences sharedPrefs = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        String recentLanguagesStringCombined = sharedPrefs.getString("preference_recent_languages_key", "");
        // When nothing is stored yet, the default "" splits into a one-element array holding an
        // empty string, not an empty array; the click listener relies on this through its isEmpty
        // check.
        String[] recentLanguagesArrayCombined = recentLanguagesStringCombined.split(",");

        for(int iLanguageIndex=0; iLanguageIndex < recentLanguagesArrayCombined.length; iLanguageIndex++)
        {
            // Recent codes are kept in their stored order, and any code that is not found among
            // the resource codes gives -1 and is skipped.
            int languageCodeIndex = Arrays.asList(allLanguagesArrayCode).indexOf(recentLanguagesArrayCombined[iLanguageIndex]);
            if(languageCodeIndex >= 0 && languageCodeIndex < allLanguagesArrayCombined.length) {
                LanguageItem l = new LanguageItem();
                l.setCode(allLanguagesArrayCode[languageCodeIndex]);
                l.setName(allLanguagesArrayName[languageCodeIndex]);
                if(allLanguagesArrayCode[languageCodeIndex].equals(selectedLanguageCode))
                    l.setSelected(true);
                else
                    l.setSelected(false);
                recentLanguages.add(l);
            }
        }

        allLanguagesAdapter = new LanguageListAdapter(allLanguages, getApplicationContext());
        recentLanguagesAdapter = new LanguageListAdapter(recentLanguages, getApplicationContext());

        ListView allLanguagesListView = findViewById(R.id.listView_all_languages);
        allLanguagesListView.setAdapter(allLanguagesAdapter);
        allLanguagesListView.setTextFilterEnabled(true);

        ListView recentLanguagesListView = findViewById(R.id.listView_recent_languages);
        recentLanguagesListView.setAdapter(recentLanguagesAdapter);
        recentLanguagesListView.setTextFilterEnabled(true);

        allLanguagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> listAdapter, View view, int position, long id){
                LanguageItem l = (LanguageItem) listAdapter.getItemAtPosition(position);

                // Store the chosen language in the recent list; once it holds four, the newest goes first and the oldest drops out
                SharedPreferences.Editor sharedPrefEditor = sharedPrefs.edit();
                String newRecentLanguagesStringCombined = "";

                // Four or more stored codes: a new code is shifted in at the front. For example,
                // stored "a,b,c,d" plus "e" copies right to left into [a,a,b,c], then sets index
                // 0, and stores "e,a,b,c". A code that is already present leaves the preference
                // unchanged.
                if(recentLanguagesArrayCombined.length >= 4){
                    int iLanguageIndex = Arrays.asList(recentLanguagesArrayCombined).indexOf(l.getCode());
                    if(iLanguageIndex == -1) {
                        // Walks from the end toward index 1 so that each slot is overwritten only
                        // after its old value has been copied one place to the right; this mutates
                        // the array captured from onCreate.
                        for (int iRecentLanguageIndex = recentLanguagesArrayCombined.length - 1; iRecentLanguageIndex > 0; iRecentLanguageIndex--) {
                            recentLanguagesArrayCombined[iRecentLanguageIndex] = recentLanguagesArrayCombined[iRecentLanguageIndex - 1];
                        }
                        recentLanguagesArrayCombined[0] = l.getCode();
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int iRecentLanguageIndex = 0; iRecentLanguageIndex < recentLanguagesArrayCombined.length; iRecentLanguageIndex++) {
                            if (iRecentLanguageIndex == 0)
                                stringBuffer.append(recentLanguagesArrayCombined[iRecentLanguageIndex]);
                            else
                                stringBuffer.append(",").append(recentLanguagesArrayCombined[iRecentLanguageIndex]);
                        }
                        newRecentLanguagesStringCombined = stringBuffer.toString();
                        sharedPrefEditor.putString("preference_recent_languages_key", newRecentLanguagesStringCombined);
                        sharedPrefEditor.apply();
                    }
                } else {
                    // With fewer than four codes, an empty stored string is replaced by the chosen
                    // code alone, while a non-empty one gets a code that is not yet present
                    // appended at the end, so "a,b" becomes "a,b,c".
                    if (recentLanguagesArrayCombined.length == 0 || recentLanguagesStringCombined.isEmpty()) {
                        newRecentLanguagesStringCombined = l.getCode();
                        sharedPrefEditor.putString("preference_recent_languages_key", newRecentLanguagesStringCombined);
                        sharedPrefEditor.apply();
                    } else {
                        int iLanguageIndex = Arrays.asList(recentLanguagesArrayCombined).indexOf(l.getCode());
                        if (iLanguageIndex == -1) {
                            // Builds on the string read in onCreate, not on a fresh read of the
                            // preferences, so it reflects what was stored when this activity was
                            // created.
                            newRecentLanguagesStringCombined = recentLanguagesStringCombined + "," + l.getCode();
                            sharedPrefEditor.putString("preference_recent_languages_key", newRecentLanguagesStringCombined);
                            sharedPrefEditor.apply();
                        }
                    }
                }

                Intent result = new Intent();
                // The result uses the same extra key that the activity reads on launch, so the
                // caller can pass the returned code straight back in on the next launch.
                result.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", l.getCode());
                setResult(SelectLanguageActivity.RESULT_OK, result);
                finish();
            }
        });

        recentLanguagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> listAdapter, View view, int position, long id){
                // Choosing a recent language returns its code without touching the stored recent
                // order.
                LanguageItem l = (LanguageItem) listAdapter.getItemAtPosition(position);
                Intent result = new Intent();
                result.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", l.getCode());
                setResult(SelectLanguageActivity.RESULT_OK, result);
                finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit handling to the SearchView's default behaviour;
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Only the full list is filtered. The recent list has text filtering enabled, but
                // no query is ever sent to its adapter.
                allLanguagesAdapter.getFilter().filter(query);
                return false;
            }
        });
    }

    /**
     * Goes back by starting MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes any
     * activities above an existing MainActivity instance in the task. It neither sets a result nor
     * calls finish here.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivityIntent);
        }
    };
}
