/*
 * Feeds LanguageLocale entries into rows that show a language name and a dialect subtitle built
 * from the entry's Locale. Rows are inflated once and then reused through a holder stored in the
 * view tag. Each newly inflated row slides in from a direction chosen by the previous position
 * drawn.
 */
package app.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.history.LanguageLocale;

import com.ixlatra.alllanguagetranslator.R;

import java.util.ArrayList;

public class DialectAdapter extends ArrayAdapter {
	/**
	 * Private copy of the constructor list; getItem and getCount read only this copy, so later
	 * changes to the caller's list are not seen here.
	 */
	private ArrayList items = new ArrayList();
	Context context;
	/**
	 * Starts below any real index, so the first row drawn always takes the up-from-bottom
	 * animation.
	 */
	private int lastPosition = -1;

	public DialectAdapter(ArrayList items, Context context) {
		super(context, R.layout.list_language_row, items);
		this.items.addAll(items);
		this.context = context;
	}

	@Override
	public LanguageLocale getItem(int position) {
		return (LanguageLocale) items.get(position);
	}

	public int getCount() {
		return this.items.size();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DialectViewHolder holder = null;
		View v = null;

		LanguageLocale dialectLocale = this.getItem(position);

		if (convertView == null) {
			holder = new DialectViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.list_dialect_row, parent,
					false);
			holder.nameView = convertView
					.findViewById(R.id.item_name);
			holder.dialectView = convertView
					.findViewById(R.id.item_subtitle);

			convertView.setTag(holder);
			v = convertView;
		} else {
			holder = (DialectViewHolder) convertView.getTag();
		}

		// Direction comes from the previous call: drawing 6 after 5 picks up_from_bottom, and
		// drawing 4 after 5 picks down_from_top; v stays null for recycled views, so only freshly
		// inflated rows animate.
		Animation animation = AnimationUtils.loadAnimation(context,
				position > lastPosition ? R.anim.up_from_bottom
						: R.anim.down_from_top);
		if (v != null) {
			v.startAnimation(animation);
		}

		lastPosition = position;

		if (holder != null) {
			holder.nameView.setText(dialectLocale.getLanguageName());
			// With a country, such as a Locale for Portuguese in Brazil, the subtitle reads
			// Portuguese (Brazil) in the device language; an empty country falls back to the fixed
			// text.
			if (!"".equals(dialectLocale.getLocale().getDisplayCountry()))
				holder.dialectView.setText(dialectLocale.getLocale()
						.getDisplayLanguage().toString()
						+ " ("
						+ dialectLocale.getLocale().getDisplayCountry()
								.toString() + ")");
			else
				holder.dialectView
						.setText("Default dialect");
		}

		return convertView;
	}

	private static class DialectViewHolder {
		TextView nameView;
		TextView dialectView;
	}

}
