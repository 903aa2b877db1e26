/*
 * Binds File items into list rows that show a name, a size or item-count line with the
 * last-modified date, an icon glyph or an image thumbnail, and an overflow button. getView reuses
 * each row's ViewHolderItem, which setUpViews stores as the row's tag. getView also tags the icon
 * and overflow views with the current position on every bind, so listeners attached once still act
 * on the right item. The overflow button builds a popup menu whose entries depend on file type and
 * API level, and it reports the chosen item to MenuClickCallback. addAll filters and sorts items
 * before they reach the list.
 */
package com.obvetia.slidingexplorer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.UI.MainActivity;
import com.obvetia.slidingexplorer.applications.App;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.FileComparator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class FileListAdapter extends ArrayAdapter<File> {

    /**
     * Receives taps on the icon glyph, with the tapped row's position.
     */
    private final MainClickListener mListener;
    private final MenuClickCallback menuClickCallback;
    /**
     * Layout inflated for every new row; it must contain the five view ids looked up in
     * setUpViews.
     */
    private final int mResource;

    public FileListAdapter(Context context, MenuClickCallback mCallback, MainClickListener mListener, int resource) {
        super(context, resource);
        this.mListener = mListener;
        this.menuClickCallback = mCallback;
        mResource = resource;
    }

    /**
     * New rows are inflated and wired once; recycled rows reuse the holder from their tag. Every
     * view a branch below can change is set again on each bind, so no state is left over from an
     * earlier item.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final File fi = getItem(position);
        String size;

        final ViewHolderItem viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolderItem();
            convertView = LayoutInflater.from(getContext()).inflate(mResource, null);
            // setUpViews stores the holder as the view's tag, which is what the else branch reads
            // back on reuse.
            setUpViews(viewHolder, convertView, position);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        if (MainActivity.themeChoice.equals("Classic")) {
            viewHolder.mPop.setTextColor(getContext().getResources().getColor(R.color.gray_folder));
        }

        if (fi.isDirectory()) {
            viewHolder.imageFont.setText("o");
            // Clears any image thumbnail left from an earlier binding of this row, and stops one
            // still loading.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
            viewHolder.image.setImageDrawable(null);

            if (MainActivity.themeChoice.equals("Classic")) {
                viewHolder.imageFont.setTextColor(getContext().getResources().getColor(R.color.gray_folder));
            } else {
                viewHolder.imageFont.setTextColor(getContext().getResources().getColor(android.R.color.secondary_text_dark));
            }

            size = getDirectoryCount(fi);
        } else {
            // With si set to true, sizes use powers of 1000, so 1500 bytes shows as "1.5 kB".
            size = humanReadableByteCount(fi.length(), true);
            
            if (fi.isImage()) {
                // The glyph text is cleared so that only the loaded image shows in this row.
                viewHolder.imageFont.setText("");
                ImageLoader.getInstance().displayImage("file://" + fi.getAbsolutePath(), viewHolder.image);
                if (MainActivity.themeChoice.equals("Classic")) {
                    viewHolder.imageFont.setTextColor(getContext().getResources().getColor(android.R.color.secondary_text_light));
                } else {
                    viewHolder.imageFont.setTextColor(getContext().getResources().getColor(android.R.color.secondary_text_dark));
                }
            } else {
                String thumb;
                if (MainActivity.themeChoice.equals("Classic")) {
                    thumb = fi.getThumbnailLight(getContext());
                } else {
                    thumb = fi.getThumbnailDark(getContext());
                }
                // Thumbnail is "<icon glyph>-<color>"
                String[] parts = thumb.split("-");
                // The first part becomes the icon glyph and the second is parsed by
                // Color.parseColor. A string without "-" or with an unparseable color throws here.
                viewHolder.imageFont.setText(parts[0]);
                viewHolder.imageFont.setTextColor(Color.parseColor(parts[1]));
                // As for directories, any thumbnail left from a previous image row is cancelled
                // and cleared.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
                viewHolder.image.setImageDrawable(null);
            }
        }

        // These tags are what the click listeners read, so they must be refreshed on every bind,
        // not only when the row is created.
        viewHolder.mPop.setTag(position);
        viewHolder.imageFont.setTag(position);
        viewHolder.title.setText(fi.getName());
        viewHolder.size.setText(size + " - " + fi.lastModifiedDate());
        return convertView;
    }

    @Override
    public void addAll(File... items) {
        // Items are filtered by the hidden-files preference and sorted before being added, so
        // callers never add them unsorted.
        super.addAll(sort(items));
    }

    private String getDirectoryCount(File f) {
        int items = f.listFiles().length;
        // The count covers every entry listFiles returns: 0 gives the empty-folder text, 1 gives
        // "1 " plus the singular text, and 7 gives "7 " plus the plural text.
        if (items == 0) {
            return getContext().getString(R.string.empty_folder_text);
        }else if (items == 1) {
            return "1 "+getContext().getString(R.string.one_item_text);
        }else {
            return items+" "+getContext().getString(R.string.multiple_items_text);
        }
    }

    /**
     * Below one unit the raw byte count is printed. Otherwise a prefix is chosen: for 2048 bytes
     * with si false, the unit is 1024 and exp is 1, giving "2.0 KiB". String.format uses the
     * default locale, so the decimal separator can vary.
     */
    private String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        String s;
        if (bytes < unit) {
            s = bytes + " B";
        } else {
            // exp is the floor of log base unit of bytes, so it is at least 1 here, and
            // charAt(exp-1) maps 1 to k/K and 2 to M.
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
            s = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        return s;
    }

    public void setUpViews(ViewHolderItem viewHolder, View convertView, final int index) {
        App app = App.get(getContext());

        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
        viewHolder.size = (TextView) convertView.findViewById(R.id.directory_size);
        viewHolder.imageFont = (TextView) convertView.findViewById(R.id.file_image_font);
        viewHolder.image = (ImageView) convertView.findViewById(R.id.file_image);
        viewHolder.mPop = (TextView) convertView.findViewById(R.id.overflow_image);

        // Typefaces come from the App instance; the icon and overflow views use the icon font, so
        // their text is rendered as glyphs.
        viewHolder.title.setTypeface(app.getPrimaryTypeFace());
        viewHolder.size.setTypeface(app.getSecondaryTypeFace());
        viewHolder.imageFont.setTypeface(app.getMaterialIconFont());

        viewHolder.mPop.setTypeface(app.getMaterialIconFont());
        viewHolder.mPop.setText("f");


        viewHolder.imageFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position that getView last set, not the position this row had when the
                // listener was attached.
                int pos = (int) v.getTag();
                mListener.onClick(pos);
            }
        });

        viewHolder.mPop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int pos = (int) v.getTag();
                // The file is looked up at click time, so the menu matches the row's current item.
                final File f = getItem(pos);

                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.actions, popup.getMenu());

                int currentapiVersion = Build.VERSION.SDK_INT;

                File toUnZip = null;

                // UnZip menu item is only shown if there is a zip file.

                if (f.isDirectory()) {
                    popup.getMenu().findItem(R.id.open_as_popup).setVisible(false);
                }else{
                    popup.getMenu().findItem(R.id.open_as_popup).setVisible(true);
                }

                // Image extensions are matched case-sensitively, so ".JPG" does not enable print
                // or wallpaper. On older APIs only print is hidden, and wallpaper keeps its
                // default visibility from the menu resource.
                if (currentapiVersion > Build.VERSION_CODES.JELLY_BEAN_MR2){
                    // Print and wallpaper are only offered for images on api higher than JELLY_BEAN_MR2
                    if (f.getAbsolutePath().endsWith(".jpg") || f.getAbsolutePath().endsWith(".png") || f.getAbsolutePath().endsWith(".jpeg")){
                        popup.getMenu().findItem(R.id.print_popup).setVisible(true);
                        popup.getMenu().findItem(R.id.set_wallpaper_popup).setVisible(true);
                    }else{
                        popup.getMenu().findItem(R.id.print_popup).setVisible(false);
                        popup.getMenu().findItem(R.id.set_wallpaper_popup).setVisible(false);
                    }

                } else {
                    popup.getMenu().findItem(R.id.print_popup).setVisible(false);

                }

                // Unlike the image checks, this test ignores case for both .mp3 names and ogg
                // extensions.
                if (f.getName().toLowerCase().endsWith(".mp3") || (f.getExtension().toLowerCase().endsWith("ogg"))){
                    popup.getMenu().findItem(R.id.set_ringtone_popup).setVisible(true);
                }else{
                    popup.getMenu().findItem(R.id.set_ringtone_popup).setVisible(false);
                }


                // Only a lowercase ".zip" ending makes the unzip entry visible.
                if (f.getAbsolutePath().endsWith(".zip")){
                    toUnZip = f;
                }

                if (toUnZip != null){
                    popup.getMenu().findItem(R.id.unzip_popup).setVisible(true);
                }else{
                    popup.getMenu().findItem(R.id.unzip_popup).setVisible(false);
                }

                // Attaching the listener after show still works, because a menu selection can only
                // arrive after this click handler returns.
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Passes the menu item id, the file and its position. Returning true marks
                        // the click as handled.
                        menuClickCallback.onClick(item.getItemId(), f, pos);

                        return true;
                    }
                });
            }
        });

        convertView.setTag(viewHolder);
    }

    /**
     * Removes by position by resolving the item first, since ArrayAdapter.remove takes an object.
     */
    public void remove(int index) {
        super.remove(getItem(index));
    }

    /**
     * When the "hidden_files_toggle" preference is false (its default), hidden files are dropped:
     * for example, "a" and ".b" with isHidden true yield only "a". A null array yields an empty
     * array.
     */
    private File[] sort(File[] files) {

        boolean hidden_value = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("hidden_files_toggle", false);

        ArrayList<File> filesToReturn = new ArrayList<>();
        if (files != null) {
            for (File fi : files) {
                if(!hidden_value){
                    if (!fi.isHidden()) {
                        filesToReturn.add(fi);
                    }
                }else{
                    filesToReturn.add(fi);
                }
            }
        }
        if (files != null){
            Collections.sort(filesToReturn, new FileComparator(getContext()));
        }
        return filesToReturn.toArray(new File[filesToReturn.size()]);
    }

    /**
     * Caches a row's views so that findViewById runs only when the row is created.
     */
    static class ViewHolderItem {
        TextView title;
        TextView size;
        TextView mPop;
        TextView imageFont;
        ImageView image;
    }

    public interface MainClickListener {
        public void onClick(int pos);

    }

    /**
     * Receives the chosen menu item id, the file and its position.
     */
    public interface MenuClickCallback {

        public void onClick(int i, File file, int position);
    }

}
