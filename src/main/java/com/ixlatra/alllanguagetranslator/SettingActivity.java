/*
 * Loads the stored text size, speech rate and source language from the shared
 * "preference_translator_key" preferences and shows each on its control. Every change is written
 * back at once, so MainActivity only has to read the values again when it comes back to the front.
 * The dialect list is built from the platform's available locales for the source language. A tap
 * stores the chosen locale in the dialect table under the language code, adding the row the first
 * time and updating it after that.
 */
package com.ixlatra.alllanguagetranslator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import app.history.Dialect;
import app.history.LanguageLocale;
import app.history.TranslatorDatabase;
import app.resources.DialectAdapter;

/**
 * Sets the values that MainActivity reads: the text size of both boxes, the speech rate of the
 * speak buttons and the dialect (locale) they speak the source language in.
 */
public class SettingActivity extends AppCompatActivity {

    // The text size bar runs from 8 sp (progress 0) to 40 sp (progress 32).
    private static final int MIN_TEXT_SIZE = 8;

    private SharedPreferences preferences;
    private TranslatorDatabase database;
    /**
     * The source language code stored under FROM_LANGUAGE, which is also the key of the dialect
     * row this screen reads and writes.
     */
    private String languageCode;
    /**
     * Display name of languageCode from R.array.languages, or the code itself when the array does
     * not list it.
     */
    private String languageName;

    private TextView textSizeLabel;
    private TextView speechRateLabel;
    private TextView dialectLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        preferences = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        database = new TranslatorDatabase(this);

        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same return as the about screen: CLEAR_TOP reuses the MainActivity below.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Text size in sp; the default is the one MainActivity uses when nothing is stored.
        float defaultSize = getResources().getDimension(R.dimen.text_size) / getResources().getDisplayMetrics().scaledDensity;
        textSizeLabel = findViewById(R.id.setting_text_size_label);
        SeekBar textSizeBar = findViewById(R.id.setting_text_size);
        // Example: a stored 20 sp gives progress 12. With nothing stored, the default size is cast
        // down to whole sp.
        int textSize = preferences.getInt("preference_textsize_key", (int) defaultSize);
        textSizeBar.setProgress(textSize - MIN_TEXT_SIZE);
        textSizeLabel.setText(getString(R.string.setting_text_size, textSize));
        // The listener is attached after the first setProgress, so showing the stored value does
        // not write it back.
        textSizeBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int size = MIN_TEXT_SIZE + progress;
                preferences.edit().putInt("preference_textsize_key", size).apply();
                textSizeLabel.setText(getString(R.string.setting_text_size, size));
            }
        });

        // Speech rate: progress p gives (p + 5) / 10, so 0.5 to 2.0 with 1.0 (normal) at 5.
        speechRateLabel = findViewById(R.id.setting_speech_rate_label);
        SeekBar speechRateBar = findViewById(R.id.setting_speech_rate);
        float speechRate = preferences.getFloat("preference_speech_rate", 1.0F);
        // Rounding absorbs float error. A stored 1.5 gives 15 - 5 = progress 10, and moving back
        // to 10 stores (10 + 5) / 10 = 1.5 again.
        speechRateBar.setProgress(Math.round(speechRate * 10) - 5);
        speechRateLabel.setText(getString(R.string.setting_speech_rate, speechRate));
        speechRateBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float rate = (progress + 5) / 10F;
                preferences.edit().putFloat("preference_speech_rate", rate).apply();
                speechRateLabel.setText(getString(R.string.setting_speech_rate, rate));
            }
        });

        // The source language as MainActivity keeps it: the stored code, else the first entry.
        String[] languages = getResources().getStringArray(R.array.languages);
        // Entries are "Name,code": field 1 is the code and field 0 the name.
        languageCode = preferences.getString("FROM_LANGUAGE", languages[0].split(",")[1]);
        languageName = languageCode;
        for (String language : languages) {
            // The loop has no break, so if two entries share a code, the later entry's name wins.
            if (language.split(",")[1].equals(languageCode)) languageName = language.split(",")[0];
        }

        // The language's locales, the one without country first, sorted by code (en, en_AU, en_GB...).
        String language = new Locale(languageCode.split("-")[0]).getLanguage();
        TreeMap<String, Locale> locales = new TreeMap<>();
        // The bare language is always listed, even when no available locale has it. Because keys
        // are locale strings, a repeated locale replaces the earlier one.
        locales.put(language, new Locale(language));
        for (Locale locale : Locale.getAvailableLocales()) {
            // Locales with a script or variant are skipped. That leaves only language or
            // language_country codes, which showDialect can turn back into a tag.
            if (locale.getLanguage().equals(language) && locale.getScript().isEmpty() && locale.getVariant().isEmpty())
                locales.put(locale.toString(), locale);
        }
        // Built from the TreeMap's values, so the list order, and with it each click position,
        // follows the sorted keys.
        final ArrayList<LanguageLocale> items = new ArrayList<>();
        for (Locale locale : locales.values()) {
            LanguageLocale item = new LanguageLocale();
            item.setLocale(locale);
            item.setLanguageName(languageName);
            items.add(item);
        }

        dialectLabel = findViewById(R.id.setting_dialect_label);
        Dialect stored = database.findDialect(languageCode);
        // With no stored row, the label shows the bare language. That is the locale the list puts
        // first, since it is a prefix of every other key.
        showDialect(stored == null ? language : stored.getLanguageCode());
        ListView dialectList = findViewById(R.id.setting_dialect_list);
        dialectList.setAdapter(new DialectAdapter(items, this));
        dialectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String localeCode = items.get(position).getLocale().toString();
                // The row is looked up again on each tap, so a second tap updates the row that the
                // first tap inserted.
                Dialect dialect = database.findDialect(languageCode);
                if (dialect == null) {
                    dialect = new Dialect();
                    dialect.setLanguage(languageCode);
                    dialect.setLanguageCode(localeCode);
                    database.insertDialect(dialect);
                } else {
                    dialect.setLanguageCode(localeCode);
                    database.updateDialect(dialect);
                }
                showDialect(localeCode);
            }
        });
    }

    // Shows the chosen locale code (en_GB) by name: "Dialect of English: English (United Kingdom)".
    private void showDialect(String localeCode) {
        // forLanguageTag reads BCP 47 tags, which use hyphens, so the stored underscore form is
        // converted first.
        String name = Locale.forLanguageTag(localeCode.replace('_', '-')).getDisplayName();
        dialectLabel.setText(getString(R.string.setting_dialect, languageName, name));
    }

    // Only progress changes matter to this screen.
    private abstract static class BarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Touch start and stop need no handling; subclasses implement only onProgressChanged.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
