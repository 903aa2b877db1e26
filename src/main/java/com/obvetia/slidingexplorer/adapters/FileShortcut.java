/*
 * Shows File items through SilkAdapter with the file_list_item layout: each row shows the item's
 * name, with a folder icon for directories.
 */
package com.obvetia.slidingexplorer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.applications.File;

public class FileShortcut extends SilkAdapter<File> {

    public FileShortcut(Context context) {
        super(context);
    }

    @Override
    public int getLayout(int type) {
        return R.layout.file_list_item;
    }

    @Override
    public void set(File[] toSet) {
        super.set(toSet);
    }

    @Override
    public View onViewCreated(int position, View recycled, File item) {

        TextView title = ((TextView) recycled.findViewById(R.id.title));
        title.setText(item.getName());

        ImageView image = (ImageView) recycled.findViewById(R.id.file_image);

        // Every non-directory, images included, gets the same text icon.
        if(item.isDirectory()){
            image.setImageResource(R.drawable.icon_folderbluegray);
        }else{
            image.setImageResource(R.drawable.icon_text);
        }

        return recycled;
    }
}
