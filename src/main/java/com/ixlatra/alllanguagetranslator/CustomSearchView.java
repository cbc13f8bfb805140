/*
 * Restyles a SearchView's framework child views once, from its constructor. customizeViews finds
 * the platform's internal views by resource name, then resizes, recolors or hides each one. Widths
 * start from the screen width minus a margin. The stock magnifier is hidden and a tinted copy is
 * drawn inside the hint instead.
 */
package com.ixlatra.alllanguagetranslator;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import java.lang.reflect.Field;

public class CustomSearchView extends SearchView {

    private Context context;

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * super builds the framework's child views first, so customizeViews can find them here.
     */
    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        customizeViews();
    }

    /**
     * Each id comes from getIdentifier by its "android:id/..." name, which yields 0 when the name
     * doesn't resolve. Width example: a 1080 px screen with _24sdp at 72 px gives a maximum width
     * of 1008 px.
     */
    private void customizeViews() {
        // determine the sizes
        int width = getScreenWidth(context)
                - (int) getResources().getDimension(R.dimen._24sdp);

        // adjust the maxWidth
        setMaxWidth(width);

        // get 'search_mag_icon' search icon view itself.
        int searchIconId = context.getResources().getIdentifier("android:id/search_mag_icon", null, null);
        // get 'search_src_text' query edit text itself.
        int searchTextId = context.getResources().getIdentifier("android:id/search_src_text", null, null);
        // get 'search_close_btn' close button itself.
        int closeButtonId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);

        int plateId = context.getResources().getIdentifier("android:id/search_plate", null, null);

        int viewEditId = context.getResources().getIdentifier("android:id/search_edit_frame", null, null);

        int buttonSearchId = context.getResources().getIdentifier("android:id/search_button", null, null);


        // initialize the widgets
        ImageView searchIcon = findViewById(searchIconId);
        View searchPlate = this.findViewById(plateId);
        LinearLayout editFrame = this.findViewById(viewEditId);
        ImageView closeButton = this.findViewById(closeButtonId);
        AutoCompleteTextView searchText = findViewById(searchTextId);
        ImageView imageViewSearch = findViewById(buttonSearchId);

        // Tints the search button shown while the view is collapsed.
        imageViewSearch.setColorFilter(ContextCompat.getColor(context, R.color.main_text_color));

        // The close button is fixed at _10sdp wide by _16sdp tall and centered vertically; the
        // query width below subtracts the same _10sdp.
        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._16sdp));
        closeButtonParams.gravity = Gravity.CENTER_VERTICAL;
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_x_xml));

        // Zero-size parameters, a null drawable and GONE together keep the stock magnifier from
        // taking any room.
        LinearLayout.LayoutParams searchIconParams = new LinearLayout.LayoutParams(0, 0);
        searchIcon.setImageDrawable(null);
        searchIcon.setLayoutParams(searchIconParams);
        searchIcon.setVisibility(View.GONE);

        // Points TextView's private mCursorDrawableRes at the app's cursor drawable by reflection;
        // if the field is missing or can't be set, the error is logged at debug level and the
        // default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchText, R.drawable.cursor_color);
        } catch (NoSuchFieldException e) {
            Log.d("TTMA_LOG", "Cursor drawable res error", e);
        } catch (IllegalArgumentException e) {
            Log.d("TTMA_LOG", "Cursor drawable res error", e);
        } catch (IllegalAccessException e) {
            Log.d("TTMA_LOG", "Cursor drawable res error", e);
        }

        // Private IME option asking the keyboard to turn off emoticon input; a keyboard that
        // doesn't know the option ignores it.
        searchText.setPrivateImeOptions("disableEmoticonInput=true");

        // Suggestions start after a single typed character.
        searchText.setThreshold(1);
        TextViewCompat.setTextAppearance(searchText, R.style.BarAutocompleteTV);
        searchText.setHintTextColor(ContextCompat.getColor(context, R.color.main_text2_color));
        searchText.setIncludeFontPadding(false);
        searchText.setEllipsize(TextUtils.TruncateAt.END);
        searchText.setGravity(Gravity.CENTER_VERTICAL);

        Drawable searchIconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_magnifier_find);

        if (searchIconDrawable != null) {
            // Square icon as tall as the text size in pixels, e.g. 42 px text gives 42×42 bounds,
            // so it lines up with the hint text.
            int textSize = (int) searchText.getTextSize();
            searchIconDrawable.setBounds(0, 0, textSize, textSize);

            searchIconDrawable.setColorFilter(ContextCompat.getColor(context, R.color.main_text2_color), PorterDuff.Mode.MULTIPLY);
        }


        // 6 dp in pixels: a density of 3.0 gives 18 px.
        int plateWidth = (int) (6 * getResources().getDisplayMetrics().density);

        // Query width is the maximum width minus 6 dp, the icon's minimum width and _10sdp, e.g.
        // 1008 − 18 − 48 − 30 = 912 px.
        LinearLayout.LayoutParams searchTextParams = new LinearLayout.LayoutParams((width - plateWidth - searchIconDrawable.getMinimumWidth() - (int) getResources().getDimension(R.dimen._10sdp)), ViewGroup.LayoutParams.MATCH_PARENT);

        searchText.setLayoutParams(searchTextParams);

        // Two spaces: the first is replaced by the icon span, the second keeps a gap before the
        // hint text.
        SpannableStringBuilder ssb = new SpannableStringBuilder("  ");

        ssb.append(getResources().getString(R.string.txt_search_type));
        ssb.setSpan(new ImageSpan(searchIconDrawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        searchText.setHint(ssb);

        // Edit frame and plate fill their parents, and the plate gets the bordered background in
        // place of the framework's own.
        LinearLayout.LayoutParams editFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editFrame.setLayoutParams(editFrameParams);

        LinearLayout.LayoutParams searchPlateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        searchPlate.setLayoutParams(searchPlateParams);
        searchPlate.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_border_et));
    }
}
