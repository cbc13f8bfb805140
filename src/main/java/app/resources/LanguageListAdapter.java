/*
 * Lists LanguageItem entries with an optional flag and a name, and narrows them with a
 * case-insensitive substring filter. The full set and the subset currently shown are kept apart.
 * getItem and getCount read the subset, the filter searches the full set, and publishing a result
 * swaps the subset and mirrors it into ArrayAdapter's own list. Rows reuse a holder stored in the
 * view tag, and newly inflated rows slide in according to scroll direction.
 */
package app.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.history.LanguageItem;

import com.ixlatra.alllanguagetranslator.R;

import java.util.ArrayList;

public class LanguageListAdapter extends ArrayAdapter {

	/**
	 * Subset currently shown; it is replaced on each filter publish.
	 */
	private ArrayList visibleItems;
	/**
	 * Copy of the constructor list that every filter pass searches; filtering never modifies it.
	 */
	private ArrayList allItems;
	private LanguageFilter filter;
	private int lastPosition = -1;
	Context context;

	public LanguageListAdapter(ArrayList items, Context context) {
		super(context, R.layout.list_language_row, items);
		this.visibleItems = new ArrayList();
		this.visibleItems.addAll(items);
		allItems = new ArrayList();
        allItems.addAll(items);
		this.context = context;
	}

	@Override
	public LanguageItem getItem(int position) {
		return (LanguageItem) visibleItems.get(position);
	}

	public int getCount() {
		return this.visibleItems.size();
	}

	public Filter getFilter() {
		// Created lazily and then reused, so every filter call shares one instance.
		if (filter == null)
			filter = new LanguageFilter();

		return filter;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		View v = null;

		LanguageItem languageItem = this.getItem(position);

		if (convertView == null) {
			holder = new ItemViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.list_language_row, parent,
					false);
			holder.flagView = convertView
					.findViewById(R.id.item_flag);
			holder.nameView = convertView
					.findViewById(R.id.item_title);

			convertView.setTag(holder);
			v = convertView;
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		Animation animation = AnimationUtils.loadAnimation(context,
				position > lastPosition ? R.anim.up_from_bottom
						: R.anim.down_from_top);
		if (v != null) {
			v.startAnimation(animation);
		}

		lastPosition = position;

		if (holder != null) {
			// Visibility is set on both branches because a recycled row may still carry the
			// previous item's state.
			if (languageItem.hasFlag())
				holder.flagView.setVisibility(View.VISIBLE);
			else
				holder.flagView.setVisibility(View.GONE);
			
			holder.nameView.setText(languageItem.getName());
		}

		return convertView;
	}

	private static class ItemViewHolder {
		ImageView flagView;
		TextView nameView;
	}

	private class LanguageFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			// An empty constraint returns the whole list, so clearing the search text restores
			// every item.
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList filteredItems = new ArrayList();
				
				for (int i = 0, l = allItems.size(); i < l; i++) {
					LanguageItem item = (LanguageItem) allItems.get(i);
					// Both sides are lowercased, so a query of ger matches an item named German.
					if (item.getName().toLowerCase().contains(constraint))
						filteredItems.add(item);
				}
				result.count = filteredItems.size();
				result.values = filteredItems;
			} else {
				synchronized (this) {
					result.values = allItems;
					result.count = allItems.size();
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// getItem and getCount read visibleItems, so the new subset is what the list shows
			// once notified; clear and add then rebuild ArrayAdapter's internal list to match it.
			visibleItems = (ArrayList) results.values;
			notifyDataSetChanged();
			clear();
			for (int i = 0, l = visibleItems.size(); i < l; i++)
				add((LanguageItem) visibleItems.get(i));
			notifyDataSetInvalidated();
		}
	}

}
