/*
 * Builds the navigation list from File entries, using two view types: header rows (type 1,
 * nav_header layout, disabled) and normal rows (type 0, basic_list_item). Normal rows give known
 * locations fixed labels and icons: "/", the primary external storage path, an external SD card,
 * and "/system". Other entries show their name with no icon. getItemViewType and isEnabled both
 * key on isHeader, so the two stay consistent.
 */
package com.obvetia.slidingexplorer.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.UI.MainActivity;
import com.obvetia.slidingexplorer.applications.App;
import com.obvetia.slidingexplorer.applications.File;

public class NavAdapter extends SilkAdapter<File> {

    boolean externalcard = false;

    private final Activity activity;

    public NavAdapter(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    public int getLayout(int type) {
        // Type 1 must match the value getItemViewType returns for headers.
        return type == 1 ? R.layout.nav_header
                : R.layout.basic_list_item;
    }

    @Override
    public View onViewCreated(int position, View recycled, File item) {

        // Every normal row uses the secondary typeface, whichever label it gets.
        Typeface font = App.get(getContext()).getSecondaryTypeFace();

        if (item.isHeader()) {
            ((TextView) recycled.findViewById(R.id.header_navigation)).setText(item.getName());
        } else {
            // Normal rows cast the recycled view itself to a TextView, so basic_list_item must
            // have a TextView as its root. The checks run in order, so a primary-storage path is
            // labeled "SDCard" even if isExternalSd would also hold. Unmatched entries clear
            // compound drawables, so a recycled row drops its old icon.
            if (item.getAbsolutePath().equals("/")) {
                ((TextView) recycled).setText("Root Directory");
                ((TextView) recycled).setTypeface(font);

                // Only the exact theme "Light" picks the light drawable; "Classic" or any other
                // value gets the dark one.
                if (MainActivity.themeChoice.equals("Light")){
                    ((TextView) recycled).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.root_light, 0);
                }else {
                    ((TextView) recycled).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.root, 0);
                }

            } else if (item.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getPath())) {

                ((TextView) recycled).setText("SDCard");
                ((TextView) recycled).setTypeface(font);

                if (MainActivity.themeChoice.equals("Light")){
                    ((TextView) recycled).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sd_light, 0);
                }else {
                    ((TextView) recycled).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sd, 0);
                }

            } else if (item.isExternalSd()) {

                ((TextView) recycled).setText("External SD Card");
                ((TextView) recycled).setTypeface(font);

                if (MainActivity.themeChoice.equals("Light")){
                    ((TextView) recycled).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sd_light, 0);
                }else {
                    ((TextView) recycled).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sd, 0);
                }

                externalcard = false;
            } else if (item.getAbsolutePath().equals("/system")) {

                ((TextView) recycled).setText("File System");
                ((TextView) recycled).setTypeface(font);

                if (MainActivity.themeChoice.equals("Light")){
                    ((TextView) recycled).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sys_light, 0);
                }else {
                    ((TextView) recycled).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sys, 0);
                }

            } else {

                ((TextView) recycled).setText(item.getName());
                ((TextView) recycled).setTypeface(font);
                ((TextView) recycled).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        return recycled;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 that getItemViewType returns, let ListView recycle
        // header and normal rows separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be selected or clicked.
        return !getItem(position).isHeader();
    }

}
