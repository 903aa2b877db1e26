/*
 * Backs a ListView of File rows. set(File[]) drops hidden entries unless "hidden_files_toggle" is
 * on, then orders them with FileComparator. set(List) adds entries as given. onViewCreated fills
 * each row with a title, a type label, an info line and an icon. It routes icon taps to
 * MainListener and overflow-menu picks to MenuCallback. The popup menu's visible items depend on
 * the file's type and the API level. The static ref and currentThumbnail fields are overwritten on
 * every row bind, so they hold values from the most recently bound row.
 */
package com.obvetia.slidingexplorer.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.FileComparator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.sufficientlysecure.rootcommands.util.Log;

public class FileAdapter extends SilkAdapter<File> {

        private final MenuCallback callback;
        private final MainListener mListener;
        private ListView mListView;
        /**
         * The shared ImageLoader singleton. The constructor initialises it before any displayImage
         * call.
         */
        private ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Static, so every adapter instance shares it. onViewCreated reassigns it each time a row
         * is bound.
         */
        public static File ref;
        SharedPreferences prefs;
        /**
         * Set by setListItemInfo to the drawable chosen for the last row it processed.
         */
        public static Drawable currentThumbnail;
        /**
         * Field initialisers run after super(context), so getContext() is already usable here.
         * setListItemInfo does not use this value; it rereads the preference itself.
         */
        public String theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("theme_selection", "Classic");



        public FileAdapter(Context context, final MenuCallback callback, final MainListener listener, ListView listview) {
            super(context);
            this.callback = callback;
            this.mListener = listener;
            mListView = listview;
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }

        /**
         * Every position uses the same row layout; i is ignored.
         */
        public int getLayout(int i) {
        return R.layout.file_list_item;
        }


        public File getFile(File file) {
            return file;
        }
        /**
         * Arrays always pass through sort(), so the hidden-file preference and FileComparator
         * order apply.
         */
        @Override public void set(File[] object) {
            super.set(sort(object));
        }
        /**
         * Clears the adapter and adds the items in list order, with no hidden-file filtering or
         * sorting.
         */
        public void set(List<File> list) {
            clear();
            for (File object : list) {
                add(object);
            }
        }
        /**
         * The preference is reread on every call, so a changed toggle applies the next time
         * set(File[]) runs. A null array yields an empty array. With the toggle off, entries whose
         * isHidden() is true are skipped.
         */
        private File[] sort(File[] objects) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean hidden_value = prefs.getBoolean("hidden_files_toggle", false);
            ArrayList<File> toReturn = new ArrayList<File>();

            if(objects != null) {
                for (File b : objects) {
                    if (!hidden_value) {
                        if (!b.isHidden()) {
                            toReturn.add(b);
                        }
                    } else {
                        toReturn.add(b);
                    }
                }
            }
            if(objects != null)
                Collections.sort(toReturn, new FileComparator(getContext()));
            return toReturn.toArray(new File[toReturn.size()]);
        }
        /**
         * index is captured by both click listeners so they report the row that was bound, even
         * after the view is recycled.
         */
        @Override public View onViewCreated(final int index, View recycled, File object) {
            ((TextView) recycled.findViewById(R.id.title)).setText(object.getName());
            ViewGroup mpop = (ViewGroup) recycled.findViewById(R.id.overflow_image);
            ImageView imageicon = (ImageView) recycled.findViewById(R.id.file_image);
            imageicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClick(index);
                }
            });
            ref = object;
            final File f = getFile(object);
            mpop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // A fresh popup is inflated on each tap, so item visibility always reflects
                    // the current file f.
                    PopupMenu popup = new PopupMenu(getContext(), v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.actions, popup.getMenu());
                    File toUnZip = null;
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    if(f.isDirectory()){
                        popup.getMenu().findItem(R.id.open_as_popup).setVisible(false);
                    }else{
                        popup.getMenu().findItem(R.id.open_as_popup).setVisible(true);
                    }


                    // From KitKat up, print and wallpaper show only for paths ending in ".jpg",
                    // ".png" or ".jpeg", matched case-sensitively. Below that, only print is
                    // hidden, and set_wallpaper keeps whatever visibility the menu resource gives
                    // it.
                    if(currentapiVersion > Build.VERSION_CODES.JELLY_BEAN_MR2){
                        if(f.getAbsolutePath().endsWith(".jpg") || f.getAbsolutePath().endsWith(".png") || f.getAbsolutePath().endsWith(".jpeg")){
                            popup.getMenu().findItem(R.id.print_popup).setVisible(true);
                            popup.getMenu().findItem(R.id.set_wallpaper_popup).setVisible(true);
                        }else {
                            popup.getMenu().findItem(R.id.print_popup).setVisible(false);
                            popup.getMenu().findItem(R.id.set_wallpaper_popup).setVisible(false);
                        }
                    }else{

                        popup.getMenu().findItem(R.id.print_popup).setVisible(false);

                    }
                    // Example: "Song.MP3" matches through the lowercased name, and a file whose
                    // extension ends in "ogg" matches the second test.
                    if(f.getName().toLowerCase().endsWith(".mp3") || f.getExtension().toLowerCase().endsWith("ogg")){
                        popup.getMenu().findItem(R.id.set_ringtone_popup).setVisible(true);
                    }else{
                        popup.getMenu().findItem(R.id.set_ringtone_popup).setVisible(false);
                    }
                    // A case-sensitive ".zip" suffix on the path is the only thing that shows the
                    // unzip item; "A.ZIP" leaves it hidden.
                    if(f.getAbsolutePath().endsWith(".zip")){
                        toUnZip = f;
                    }
                    if(toUnZip != null){
                        popup.getMenu().findItem(R.id.unzip_popup).setVisible(true);
                    }else{
                        popup.getMenu().findItem(R.id.unzip_popup).setVisible(false);
                    }
                    popup.show();
                    // The listener is attached after show(), which still works because item clicks
                    // arrive later from user input.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Passes the menu item id, the file and the row index to the caller.
                            // Returning true marks the click as handled.
                            callback.onClick(item.getItemId(), f,index);

                            return true;
                        }
                    });

                }
            });
            setListItemInfo(object, recycled, index);
            return recycled;
        }
        /**
         * For directories: a count of 0 under external storage or /system gives the empty-folder
         * text plus the date. A count of 0 elsewhere gives "0 N/A", 1 uses the singular text, and
         * more uses the plural text. Because && binds tighter than ||, the first test reads (count
         * 0 and external) or (count 0 and /system). Files get size and date only when
         * checkRootSize passes, otherwise "N/A".
         */
        public String getListItemInfo(File file){
            String infoReturn = null;

            if(file.isDirectory()){
                int count = file.getFileCount();

                if(count == 0 && file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getPath()) || count == 0 && file.getAbsolutePath().startsWith("/system")) {
                    infoReturn = getContext().getString(R.string.empty_folder_text) + " - "  + file.getFileDate();
                } else if(count == 0){
                    infoReturn = count + " N/A";
                }else if(count == 1) {
                    infoReturn = count + " " + getContext().getString(R.string.one_item_text) + " - " + file.getFileDate();
                }else{
                    infoReturn = count + " " + getContext().getString(R.string.multiple_items_text) + " - " + file.getFileDate();
                }
            }else{

                if(checkRootSize(file)){
                    infoReturn = file.getReadableFileSize() + " - " + file.getFileDate();
                }else{
                    infoReturn = "N/A";
                }
            }
            return infoReturn;

        }
        /**
         * The archive check tests the extension of the lowercased name; the other type checks are
         * substring tests on the lowercased name. "unzipped.txt" is no archive, "a.zip" is.
         */
        public static boolean isArchive( String desiredType){
            final String[] archiveTypes = new String[]{"rar","zip","tar","7z"};
            for(int i = 0; i <= archiveTypes.length-1; i++){
                // Example: "Backup.TAR" lowercases to "backup.tar" and matches ".tar".
                if(desiredType.toLowerCase().endsWith("." + archiveTypes[i])){
                    return true;
                }
            }
            return false;
        }
        public static boolean isDocument( String desiredType){
            final String[] docTypes = new String[]{"pdf","doc","rtf","txt"};
            for(int i = 0; i <= docTypes.length-1; i++){
                // A substring match anywhere in the lowercased name, so "notes.txt" and "mydocs"
                // both match.
                if(desiredType.toLowerCase().contains(docTypes[i])){
                    return true;
                }
            }
            return false;
        }
        public static boolean isCode( String desiredType){
            final String[] codeTypes = new String[]{"java","cs","py","vala","php"};
            for(int i = 0; i <= codeTypes.length-1; i++){
                // Substring tests as well: "app.py" matches "py", and any name containing "cs"
                // matches too.
                if(desiredType.toLowerCase().contains(codeTypes[i])){
                    return true;
                }
            }
            return false;
        }
        public static boolean isWebCode( String desiredType){
            final String[] webTypes = new String[]{"html","xml","js","json"};
            for(int i = 0; i <= webTypes.length-1; i++){
                // "index.json" matches on "js" before the "json" entry is reached.
                if(desiredType.toLowerCase().contains(webTypes[i])){
                    return true;
                }
            }
            return false;
        }
        public boolean isSpeadsheet( String desiredType){
            final String[] sheetTypes = new String[]{"csv","xls","ods"};
            for(int i = 0; i <= sheetTypes.length-1; i++){
                // Unlike the other checks, this one neither lowercases nor is static, so
                // "DATA.CSV" does not match.
                if(desiredType.contains(sheetTypes[i])){
                    return true;
                }
            }
            return false;
        }
        public static int getThemedIcon(String theme){
            int iconSelected;
            // "Dark" and "Light" get the same folder drawable; any other value, including the
            // default "Classic", gets the blue-grey one.
            if(theme.equals("Dark")){
                iconSelected = R.drawable.icon_folder;
            }else if(theme.equals("Light")){
                iconSelected = R.drawable.icon_folder;
            }else{
                iconSelected = R.drawable.icon_folderbluegray;
            }

            return iconSelected;
        }
        public static boolean checkRootSize(File filer){
            boolean rootCheck = false;
            // True only for paths under the external storage directory or /system. getListItemInfo
            // uses this to decide whether to show a size.
            if(filer.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getPath()) || filer.getAbsolutePath().startsWith("/system")){
                rootCheck = true;
            }
            return rootCheck;
        }
        public void setListItemInfo(final File file, View view, int index){
            String getinfo;
            try{
                // If the lookup throws, a toast is shown and the MIME string becomes "", so the
                // icon chain below still runs.
                getinfo = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getExtension());
            } catch (Exception e){
                Toast.makeText(getContext(), "Error has occured. File may not be displayed correctly... ", Toast.LENGTH_LONG).show();
                getinfo ="";
            }
            TextView fileType,directorySize;
            fileType = (TextView)view.findViewById(R.id.fileTypeText);
            directorySize = (TextView)view.findViewById(R.id.directory_size);

            // The font is loaded from assets again on every row bind.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "roboto_con.ttf");

            ImageView imageicon;
            imageicon = (ImageView)view.findViewById(R.id.file_image);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(view.getContext());
            String theme = pref.getString("theme_selection", "Classic");

            // A null MIME type, which the lookup returns for unknown extensions, becomes "empty"
            // so the contains() tests below cannot fail on null.
            if(getinfo == null){
                getinfo = "empty";
            }

            // This uppercased extension is the default label. The image and video branches clear
            // it, and the android branch replaces it.
            fileType.setText(file.getExtension().toUpperCase());
            directorySize.setText(getListItemInfo(file));

            try{

                // The first matching branch wins: the MIME categories come first, then the name
                // tests in order. Example: "report.pdf" has MIME application/pdf, so it fails the
                // audio, image, video, android and archive tests and gets icon_text from
                // isDocument.
                if(getinfo.contains("audio") || file.getExtension().contains("ogg")){
                    imageLoader.displayImage("drawable://" + R.drawable.icon_mp3, imageicon);
                    currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_mp3);
                }else if(getinfo.contains("image")){
                    currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_png);
                    imageLoader.displayImage("file://" + file.getAbsolutePath() , imageicon);
                    fileType.setText("");
                }else if(getinfo.contains("video")){
                    currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_avi);
                    imageLoader.displayImage("drawable://" + R.drawable.icon_avi, imageicon);
                    fileType.setText("");
                }else if(getinfo.contains("android")){
                    currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_apk);
                    imageLoader.displayImage("drawable://" + R.drawable.icon_apk, imageicon);
                    fileType.setText("apk");
                }else if(isArchive(file.getName())){
                    currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_archive);
                    imageLoader.displayImage("drawable://" + R.drawable.icon_archive, imageicon);
                }else if(isDocument(file.getName())){
                    currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_text);
                    imageLoader.displayImage("drawable://" + R.drawable.icon_text, imageicon);
                }else if(isCode(file.getName())){
                    currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_html);
                    imageLoader.displayImage("drawable://" + R.drawable.icon_html, imageicon);
                }else if(isWebCode(file.getName())){
                    currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_js);
                    imageLoader.displayImage("drawable://" + R.drawable.icon_js, imageicon);
                }else if(isSpeadsheet(file.getName())){
                    currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_spreadsheet);
                    imageLoader.displayImage("drawable://" + R.drawable.icon_spreadsheet, imageicon);
                }else{
                    currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_default);
                    imageLoader.displayImage("drawable://" + R.drawable.icon_default, imageicon);
                }
                fileType.setTypeface(font);
            }catch(Exception e){
                // Any exception in the chain falls back to the default icon; the type label keeps
                // whatever text it had.
                Log.v("MimeException", "Exception");
                currentThumbnail = getContext().getResources().getDrawable(R.drawable.icon_default);
                imageLoader.displayImage("drawable://" + R.drawable.icon_default, imageicon);
            }

            // Applied after the type chain, so directories always end with the themed folder icon,
            // whatever their name or MIME type matched.
            if(file.isDirectory()){
                directorySize.setText(getListItemInfo(file));
                currentThumbnail = getContext().getResources().getDrawable(getThemedIcon(theme));
                imageLoader.displayImage("drawable://" + getThemedIcon(theme), imageicon);
            }


        }
    /**
     * Receives the position of the row whose icon was tapped.
     */
    public interface MainListener {
        public void onClick(int mPosition);
    }
        /**
         * Receives the popup item id together with the row's file and position.
         */
        public interface MenuCallback {
            public void onClick(int itemId, File obj, int index);
        }




    }
