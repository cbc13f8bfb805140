package com.ixlatra.alllanguagetranslator;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryEntry;
import app.history.TranslatorDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the History and Favorites screens. A null entry is the loading row shown while the next
 * page is fetched. Removing and restoring a row also deletes and rewrites its database row.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private final ArrayList<HistoryEntry> items;
    private final TranslatorDatabase database;
    /**
     * Language names by code, from the "Name,code" entries of R.array.languages.
     */
    private final Map<String, String> languageNames = new HashMap<>();

    /**
     * @param countText the screen's count label; the screens update it themselves
     */
    public HistoryAdapter(Context context, ArrayList<HistoryEntry> items, TextView countText) {
        this.items = items;
        this.database = new TranslatorDatabase(context);
        for (String entry : context.getResources().getStringArray(R.array.languages)) {
            String[] fields = entry.split(",");
            languageNames.put(fields[1], fields[0]);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(inflater.inflate(R.layout.item_loading_row, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_history_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemViewHolder)) return;
        final HistoryEntry entry = items.get(position);
        ItemViewHolder row = (ItemViewHolder) holder;
        row.inputText.setText(entry.getInputText());
        row.translateText.setText(entry.getTranslateText());
        row.languages.setText(languageName(entry.getFromLanguage()) + " → " + languageName(entry.getToLanguage()));
        // A tap shows the entry on the main screen, which reads these four extras.
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MainActivity.class);
                intent.putExtra("FROM_LANGUAGE", entry.getFromLanguage());
                intent.putExtra("TO_LANGUAGE", entry.getToLanguage());
                intent.putExtra("INPUT_TEXT", entry.getInputText());
                intent.putExtra("TRANSLATE_TEXT", entry.getTranslateText());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Deletes the entry's database row and drops it from the list.
     */
    public void removeItem(int position) {
        database.deleteHistoryEntry(items.get(position).getId());
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Writes the entry back to the database and puts the stored entry, with its new id, at
     * position.
     */
    public void restoreItem(HistoryEntry entry, int position) {
        HistoryEntry restored = database.insertHistoryEntry(entry.getInputText(), entry.getTranslateText(),
                entry.getFromLanguage(), entry.getToLanguage(), entry.getCreatedDate(), entry.getHistoryType());
        items.add(position, restored);
        notifyItemInserted(position);
    }

    /**
     * The name for a code, or the code itself when R.array.languages does not list it.
     */
    private String languageName(String code) {
        String name = languageNames.get(code);
        return name != null ? name : code;
    }

    public interface SwipeListener {
        void onItemSwiped(int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView inputText, translateText, languages;

        ItemViewHolder(View itemView) {
            super(itemView);
            inputText = itemView.findViewById(R.id.history_input_text);
            translateText = itemView.findViewById(R.id.history_translate_text);
            languages = itemView.findViewById(R.id.history_languages);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
