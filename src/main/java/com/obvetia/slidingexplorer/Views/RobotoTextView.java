/*
 * Applies the primary typeface from App to each TextView built from layout XML; only the
 * two-argument inflation constructor is offered.
 */
package com.obvetia.slidingexplorer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvetia.slidingexplorer.applications.App;

/**
 * A TextView in the app's regular Roboto typeface.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(App.get(context).getPrimaryTypeFace());
    }
}
