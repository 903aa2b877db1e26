/*
 * Applies the application's primary typeface, fetched from App through the context, as soon as the
 * EditText is inflated from layout XML.
 */
package com.obvetia.slidingexplorer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obvetia.slidingexplorer.applications.App;

/**
 * An EditText in the app's regular Roboto typeface.
 */
public class RobotoEditText extends EditText {

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(App.get(context).getPrimaryTypeFace());
    }
}
