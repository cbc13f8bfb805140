/*
 * A plain View that only carries a background picked by layout direction: the constructor stores
 * the context and calls init, which sets wrap-content LinearLayout parameters and uses share_batch
 * for right-to-left and shape_batch otherwise.
 */
package com.ixlatra.alllanguagetranslator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class CustomBackIcon extends View {

    private Context context;

    public CustomBackIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init(context);
    }

    private void init(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);

        if (isRtl(context)) {
            this.setBackground(ContextCompat.getDrawable(this.context, R.drawable.share_batch));
        } else {
            this.setBackground(ContextCompat.getDrawable(this.context, R.drawable.shape_batch));
        }
    }

    /**
     * Reads the direction from the context's configuration at build time, so the chosen drawable
     * matches the layout direction when the view is constructed; nothing in this class calls init
     * again.
     */
    private boolean isRtl(Context context) {
        return context.getResources()
                .getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

    }
}
