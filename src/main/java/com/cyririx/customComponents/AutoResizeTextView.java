package com.cyririx.customComponents;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

/**
 * Text view of the native ad rows that shrinks its text to fit; the served AutofitTextView does
 * the work.
 */
public class AutoResizeTextView extends AutofitTextView {

    /**
     * The one-argument form is for code; inflating the row layouts uses the two- and
     * three-argument forms.
     */
    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
