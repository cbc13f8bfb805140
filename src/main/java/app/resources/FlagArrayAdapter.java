/*
 * Shows TranslationPair entries in a spinner, drawing both the closed view and each drop-down row
 * through one method that pairs the source text with a drawable found by the target language's
 * name.
 */
package app.resources;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.history.TranslationPair;

import com.ixlatra.alllanguagetranslator.R;

import java.util.ArrayList;

public class FlagArrayAdapter extends ArrayAdapter {
    private ArrayList items;
    private Activity activity;
    LayoutInflater inflater;
    public Resources resources;
    /**
     * Holds the item from the most recent createItemView call and is overwritten on every row
     * drawn.
     */
    TranslationPair currentItem = null;

    public FlagArrayAdapter(Activity activity, int textViewResourceId,  ArrayList items, Resources resources) {
        super(activity, textViewResourceId, items);

        this.activity = activity;
        this.items = items;

        this.resources = resources;
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return createItemView(position, convertView, parent);
    }

    public View createItemView(int position, View convertView, ViewGroup parent){
        // A fresh row is inflated on every call and convertView is never reused, so each call
        // allocates a new view.
        View itemView = inflater.inflate(R.layout.spinner_language_row, parent, false);

        currentItem = ( TranslationPair ) items.get(position);

        TextView languageTextView = itemView.findViewById(R.id.spinnerText);
        ImageView languageImageView = itemView.findViewById(R.id.spinnerImage);

        languageTextView.setText(currentItem.getSourceText());
        // The drawable is found by name, so a target language value of es looks up
        // package:drawable/es; getIdentifier returns 0 when no drawable has that name.
        languageImageView.setImageResource(resources.getIdentifier(activity.getPackageName() + ":drawable/" + currentItem.getTargetLanguage(),    null, null));

        return itemView;
    }
}
