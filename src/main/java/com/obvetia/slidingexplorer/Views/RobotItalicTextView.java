/*
 * Sets the application's secondary typeface with the italic style on each inflated instance,
 * taking the typeface from the App object reached through the view's context.
 */
package com.obvetia.slidingexplorer.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvetia.slidingexplorer.applications.App;

/**
 * A TextView in the app's light italic Roboto typeface.
 */
public class RobotItalicTextView extends TextView {

    public RobotItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(App.get(context).getSecondaryTypeFace(), Typeface.ITALIC);
    }
}
