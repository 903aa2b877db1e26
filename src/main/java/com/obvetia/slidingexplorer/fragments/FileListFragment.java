/*
 * Shows one folder's entries in a list and acts on them: opening or picking a file, copy, cut and
 * paste, zip and unzip, share, delete, print, home-screen and drawer shortcuts, wallpaper and
 * ringtone. Each folder is shown by its own instance, and moving to another folder replaces the
 * fragment in content_frame and pushes the back stack. The static adapter and static directory are
 * overwritten by whichever instance last built its view, and the App clipboard carries files from
 * one folder to another. Entries come from listFiles, from a root `ls` when the folder requires
 * root, or from a recursive name search when a "query" argument is given. Slow work runs on
 * background threads and posts results back with runOnUiThread.
 */
package com.obvetia.slidingexplorer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.print.PrintHelper;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvetia.slidingexplorer.DialogFragments.CompressDialogFragment;
import com.obvetia.slidingexplorer.DialogFragments.MaterialDialogFragment;
import com.obvetia.slidingexplorer.DialogFragments.SimpleTextDialogFragment;
import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.UI.MainActivity;
import com.obvetia.slidingexplorer.UI.ShortcutOpen;
import com.obvetia.slidingexplorer.adapters.FileListAdapter;
import com.obvetia.slidingexplorer.applications.App;
import com.obvetia.slidingexplorer.applications.Clipboard;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.FileOperations;
import com.obvetia.slidingexplorer.applications.Shortcuts;
import com.obvetia.slidingexplorer.applications.ZipUtils;
import com.obvetia.slidingexplorer.applications.modZipUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.rootcommands.RootCommands;
import org.sufficientlysecure.rootcommands.command.SimpleCommand;
import org.sufficientlysecure.rootcommands.util.Log;

public class FileListFragment extends ListFragment  {

    /**
     * Shared by every instance and replaced in each onViewCreated, so the row callbacks, the
     * contextual actions and performZip act on the adapter of the most recently built view.
     */
    public static FileListAdapter adapter;
    /**
     * Count of checked rows, refreshed by the multi-choice listener and shown as the action-mode
     * title.
     */
    public int counter;

    /**
     * Snapshot of checked positions, re-read from the list view by each contextual action before
     * it loops over the rows.
     */
    public SparseBooleanArray checked;

    //Not needed, but better than always typing fi.getAbsolutePath()
    static String directory;

    /**
     * Loop bound for the share action only; the other actions use locals.
     */
    public int len;

    /**
     * Sets both the instance folder and the static directory, so getDirectory() points here even
     * before the view is built.
     */
    public FileListFragment(File file){
        fi = file;
        directory = fi.getAbsolutePath();
    }

    /**
     * Leaves fi null. onCreate must then set it from a "query" argument or from saved state before
     * onViewCreated or onCreateOptionsMenu read it.
     */
    public FileListFragment(){}

    /**
     * Wraps a java.io.File in the app's File type and delegates, so the static directory is set
     * the same way.
     */
    public FileListFragment(java.io.File file){
        this(new File(file));
    }

    /**
     * The folder being listed; when searching, it is the root of the search.
     */
    private File fi;

    /**
     * Set only in onCreate when the arguments hold "query". It selects the search branch in
     * onViewCreated and the "Search:" title.
     */
    private boolean search = false;
    private String searchQuery = "";

    /**
     * Retaining the instance keeps fi and the search fields across activity recreation. A search
     * always starts at the external storage root. A saved "CurrentFile" path is read after the
     * search branch, so it takes precedence. A failure while invalidating the menu is logged and
     * ignored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setRetainInstance(true);

        // check if args for search
        if (getArguments() != null && getArguments().containsKey("query")) {
            search = true;
            searchQuery = getArguments().getString("query");
            fi = new File(Environment.getExternalStorageDirectory().getPath());
        }

        if(savedInstanceState != null)
            fi = new File(savedInstanceState.getString("CurrentFile"));
        try
        {
            getActivity().invalidateOptionsMenu();
        }
        catch (Exception ex)
        {
            Log.d("OPEN ERROR", ex.getMessage());
        }
 
    }

    /**
     * Saves the folder under "CurrentFile", the key that onCreate and onActivityCreated read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CurrentFile", fi.getAbsolutePath());
    }

    /**
     * Reads the same saved key again, so the folder is restored even if onCreate ran without
     * state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null)
            fi = new File(savedInstanceState.getString("CurrentFile"));
    }

    /**
     * Up-folder is hidden at the external storage root and at "/". Paste shows only when the
     * clipboard reports it can paste into fi. While the drawer is open, sort is hidden and the
     * title is the app name. Otherwise the title is built from the path.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.fragmenu,menu);

        if(MainActivity.themeChoice.equals("Light")){
            menu.findItem(R.id.upFolder).setIcon(R.drawable.ic_action_arrow_top_light);
            menu.findItem(R.id.paste_action).setIcon(R.drawable.content_paste_dark);
            menu.findItem(R.id.sort).setIcon(R.drawable.ic_sort_dark);
        }else{
            menu.findItem(R.id.upFolder).setIcon(R.drawable.ic_action_arrow_top);
        }


        //Folder check
        if(!fi.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getPath())
                && !fi.getAbsolutePath().equals("/"))
            menu.findItem(R.id.upFolder).setVisible(true);
        else
            menu.findItem(R.id.upFolder).setVisible(false);

        menu.findItem(R.id.paste_action).setVisible(App.get(getActivity()).getClipboard().canPaste(fi));

        if(MainActivity.isDrawerOpen()) {
            menu.findItem(R.id.sort).setVisible(!MainActivity.isDrawerOpen());
            getActivity().getActionBar().setTitle(R.string.app_name);
        }
        else {
            setActionbarName();
        }

        // Maps the stored sort index to the checked item: 1 is folders first, 2 largest, 3
        // smallest and 4 modified. Index 0 or any unknown value checks alphabetical. These are the
        // same indices that setSortChoice writes.
        int choiceSort = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("sort_selection", 0);

        switch (choiceSort){
            default:
                menu.findItem(R.id.sortAlpha).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.sortFolders).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.sortLargest).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.sortSmallest).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.sortMod).setChecked(true);
                break;
        }
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Paste targets outside external storage go through root shell commands on a background
     * thread. Targets inside it use the clipboard's own performPaste followed by a synchronous
     * reload. The handled cases still return the super result.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.paste_action:
                // This is a prefix test. For example, with storage at "/storage/emulated/0", a
                // folder such as "/system/app" fails it and takes the root branch.
                if(!fi.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getPath())){
                    final ProgressDialog pasteProgress = ProgressDialog.show(getActivity(), getActivity().getString(R.string.pasting_files), getActivity().getString(R.string.please_wait),true);
                    // The folder is mounted before any root command writes into it.
                    fi.mount(getActivity());
                    Thread threadPaste = new Thread(){
                        public void run(){
                            // Each file and folder that the clipboard holds is pasted in turn.
                            for (File toPaste : App.get(getActivity()).getClipboard().getFiles()) {
                                if(!toPaste.isDirectory()){
                                    // A single file is copied by streaming it with cat into the target
                                    // name, replacing a file of that name, then given mode 644. Both
                                    // paths are quoted for the shell. A non-zero result shows the
                                    // error toast.
                                    if(toPaste.runAsRoot("cat "+quoteForShell(toPaste.getAbsolutePath()) + " > "+ quoteForShell(getDirectory()+"/"+toPaste.getName()))){
                                        toPaste.runAsRoot("chmod 644 " + quoteForShell(getDirectory()+"/"+toPaste.getName()), getActivity());
                                        App.get(getActivity()).getClipboard().clear();
                                        pasteProgress.dismiss();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreash(getDirectory());
                                            }
                                        });
                                    }else{
                                        pasteProgress.dismiss();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }else{
                                    // Folders are copied recursively with cp -R into
                                    // getDirectory() under their own name. Unlike single files,
                                    // they get no chmod afterwards.
                                    if(toPaste.runAsRoot("cp -R "+quoteForShell(toPaste.getAbsolutePath()) + " " + quoteForShell(getDirectory() + "/" +toPaste.getName()))){
                                        App.get(getActivity()).getClipboard().clear();
                                        pasteProgress.dismiss();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreash(getDirectory());
                                            }
                                        });
                                    }else{
                                        pasteProgress.dismiss();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }
                                }
                            }
                        }
                    };
                    threadPaste.start();
                }else {
                    App.get(getActivity()).getClipboard().performPaste(getActivity(), adapter, fi);
                    refreash(fi.getAbsolutePath());
                }
                break;
            // The parent opens as a new fragment on the back stack, so Back returns here. Any
            // exception while building or committing the transaction shows the no-parent toast.
            case R.id.upFolder:
                try{
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    trans.replace(R.id.content_frame, new FileListFragment(fi.getParentFile()));
                    trans.addToBackStack(null);
                    trans.commit();
                }catch (Exception ex)
                {
                    Toast.makeText(getActivity(), R.string.no_parent_folder, Toast.LENGTH_LONG).show();
                }


                break;
            // Each sort item stores its index and reloads the folder. onCreateOptionsMenu maps
            // that index back to a checked item.
            case R.id.sortAlpha:
                setSortChoice(0);
                break;
            case R.id.sortFolders:
                setSortChoice(1);
                break;
            case R.id.sortLargest:
                setSortChoice(2);
                break;
            case R.id.sortSmallest:
                setSortChoice(3);
                break;
            case R.id.sortMod:
                setSortChoice(4);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Updating the static path here makes getDirectory() follow the newest visible folder.
        directory = fi.getAbsolutePath();
        getListView().setDivider(null);

        setActionbarName();

        getListView().setSelector(R.drawable.sliding_activated_selected);
        getListView().setFastScrollEnabled(true);
        getListView().setSmoothScrollbarEnabled(true);

        // The bottom padding of nav_bar_height keeps the last rows clear of the navigation bar. In
        // translucent mode, turning off clipToPadding lets rows scroll under the bars.
        getListView().setPadding(getListView().getLeft(), getListView().getTop(), getListView().getRight(), getResources().getDimensionPixelSize(R.dimen.nav_bar_height));
        if(MainActivity.translucentChoice)
            getListView().setClipToPadding(false);
        // On KitKat and later with translucency on, this replaces all the padding set above with
        // the system bar insets, including a left padding of 0.
        setInsets(getActivity(), getListView());


        // Two callbacks are passed to the adapter: the first handles a row's popup-menu actions,
        // and the second handles a plain tap on a row.
        adapter = new FileListAdapter(getActivity(), new FileListAdapter.MenuClickCallback() {
            @Override
            public void onClick(int itemid, final File f , int index) {
                switch(itemid){
                    case R.id.add_to_home:
                        addShortcut(f);
                        Toast.makeText(getActivity(),"Added to Homescreen",Toast.LENGTH_LONG).show();
                        break;
                    case R.id.copy_popup:
                        // When the folder lies outside external storage and root has been granted,
                        // it is mounted before the file joins the clipboard.
                        if(!fi.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getPath()) && RootCommands.rootAccessGiven()){
                            fi.mount(getActivity());
                        }
                        App.get(getActivity()).getClipboard().setType(Clipboard.Type.COPY);
                        App.get(getActivity()).getClipboard().add(f);
                        // Only this single-item copy records the path in App; the root paste
                        // reads the clipboard.
                        App.get(getActivity()).copyFile(f.getAbsolutePath());
                        Toast.makeText(getActivity(),getActivity().getString(R.string.rdy_paste),Toast.LENGTH_LONG).show();
                        break;
                    case R.id.cut_popup:
                        if(!fi.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getPath()) && RootCommands.rootAccessGiven()){
                            fi.mount(getActivity());
                        }
                        App.get(getActivity()).getClipboard().setType(Clipboard.Type.CUT);
                        App.get(getActivity()).getClipboard().add(f);
                        Toast.makeText(getActivity(),getActivity().getString(R.string.rdy_paste), Toast.LENGTH_LONG).show();
                        break;
                    case R.id.properties_popup:
                        showPropertiesDialog(f);
                        break;
                    case R.id.open_as_popup:
                        // In pick mode the file is not opened. Its file Uri is returned as the
                        // activity result and the activity finishes.
                        if(!MainActivity.mPickMode){
                            openFile(f);
                        }else{
                            getActivity().setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
                            getActivity().finish();
                        }
                        break;
                    case R.id.rename_popup:
                        MaterialDialogFragment renameDialog = MaterialDialogFragment.newInstance(getActivity().getString(R.string.rename), f);
                        renameDialog.show(getActivity().getFragmentManager(), MaterialDialogFragment.TAG);
                        // The reload is issued right after show, which does not wait for the
                        // rename dialog to be closed.
                        refreash(getDirectory());
                        break;
                    case R.id.print_popup:
                        doPhotoPrint(f);
                        break;
                    case R.id.set_wallpaper_popup:
                        // The image is decoded as ARGB_8888 and set as the wallpaper off the UI
                        // thread. The dialog is dismissed on success and after an IOException,
                        // whose message is shown on the UI thread.
                        final ProgressDialog wallDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.setting_wallpaper), getActivity().getString(R.string.please_wait), true);
                        final File wallFile = f;
                        Thread wall = new Thread(){
                            public void run(){
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                Bitmap bitmap = BitmapFactory.decodeFile(wallFile.getAbsoluteFile().toString(),options);
                                WallpaperManager myWallpaperManager
                                        = WallpaperManager.getInstance(getActivity());
                                try {
                                    myWallpaperManager.setBitmap(bitmap);
                                    wallDialog.dismiss();
                                } catch (final IOException e) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    wallDialog.dismiss();
                                }
                            }
                        };
                        wall.start();
                        break;
                    case R.id.set_ringtone_popup:
                        try{
                            // Any exception while building or showing the ringtone dialog shows
                            // the "Not Set" toast.
                            showRingtoneDialog(f);
                        }catch(Exception ex){
                            Toast.makeText(getActivity(), "Not Set", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.unzip_popup:
                        // Extraction goes into a sibling folder named after the archive without
                        // its extension. If that folder already exists, nothing is extracted and a
                        // toast names it.
                        final ProgressDialog dialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.extract_files_text), getActivity().getString(R.string.please_wait), true);
                        final File toUpZip = f;

                        try{
                            Thread t = new Thread(){
                                public void run(){
                                    try {
                                        // The target is built from the archive's own parent, while
                                        // createFolder below uses getDirectory(). These two agree
                                        // when the archive lies in the folder on screen.
                                        File extractLocation = new File(toUpZip.getParent()+"/"+toUpZip.getFileNameNoExtension());
                                        final String location = extractLocation.getFileNameNoExtension();


                                        if(!extractLocation.exists())
                                        {
                                            FileOperations.createFolder(getActivity(),toUpZip.getFileNameNoExtension(),getDirectory());
                                            modZipUtils.extract(toUpZip, extractLocation);

                                            dialog.dismiss();
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreash(fi.getAbsolutePath());
                                                }
                                            });
                                        }
                                        else
                                        {
                                            dialog.dismiss();
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(), "Folder with name, " + location +" already exists in this directory",Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }

                                    }
                                    catch (final Exception ex)
                                    {
                                        // Any extraction failure dismisses the dialog and shows
                                        // its message.
                                        dialog.dismiss();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                }
                            };
                            t.start();
                        }
                        catch (Exception ex)
                        {
                            Toast.makeText(getActivity(), ex.getMessage(),Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }, new FileListAdapter.MainClickListener() {
            // A tap toggles the row's checked state. In CHOICE_MODE_MULTIPLE_MODAL, checking a row
            // starts the contextual action mode.
            @Override
            public void onClick(int index) {
                boolean isChecked = getListView().isItemChecked(index);
                getListView().setItemChecked(index, !isChecked);
            }
        }, R.layout.file_list_item);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
                // The title is recomputed from the list view on every change, so it also counts
                // rows checked by select-all.
                counter = getListView().getCheckedItemCount();
                actionMode.setTitle(""+counter);
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // At creation the title uses the last stored count, which the first checked-state
                // change then overwrites.
                actionMode.setTitle(""+counter);
                actionMode.getMenuInflater().inflate(R.menu.contextual, menu);

                if(MainActivity.themeChoice.equals("Light")){
                    menu.findItem(R.id.share).setIcon(R.drawable.ic_action_share);
                    menu.findItem(R.id.delete).setIcon(R.drawable.ic_action_discard);
                    menu.findItem(R.id.add_to_shorcut).setIcon(R.drawable.ic_action_bookmark_light);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false reports that the menu was not changed after creation.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    // Unchecked or missing positions read as false from the SparseBooleanArray, so
                    // only checked rows are collected. They go to the compress dialog with fi as
                    // the destination folder.
                    case R.id.zip_selected:

                        int len = getListView().getCount();
                        checked = getListView().getCheckedItemPositions();

                        ArrayList<File> filesToZip = new ArrayList<>();

                        for(int i = 0; i < len; i++){
                            if(checked.get(i)){
                                filesToZip.add(adapter.getItem(i));
                            }
                        }

                        CompressDialogFragment compressDialog = CompressDialogFragment.newInstance(getString(R.string.compress_title), fi, filesToZip);
                        compressDialog.show(getFragmentManager(), CompressDialogFragment.TAG);
                        actionMode.finish();
                        break;
                    case R.id.share:
                        ArrayList<Uri> fileUri = new ArrayList<Uri>();

                        FileListFragment.this.len = getListView().getCount();
                        checked = getListView().getCheckedItemPositions();
                        for (int i = 0; i < FileListFragment.this.len; i++)
                            if (checked.get(i)) {
                                fileUri.add(Uri.fromFile(adapter.getItem(i)));
                            }

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUri);
                        shareIntent.setType("*/*");
                        startActivity(Intent.createChooser(shareIntent, getActivity().getString(R.string.share_files_text)));
                        actionMode.finish();
                        break;
                    case R.id.delete:
                        // The cast holds because getSelectedFileIndexes builds an ArrayList. The
                        // confirmation dialog gets the positions through selectedIndexes, while
                        // toDel is passed empty.
                        ArrayList<Integer> selectedIndexes = (ArrayList<Integer>) getSelectedFileIndexes();
                        ArrayList<File> toDel = new ArrayList<>();

                        SimpleTextDialogFragment mDialog = SimpleTextDialogFragment.newInstance(getString(R.string.delete_confirmation), fi, toDel, selectedIndexes);
                        mDialog.show(getFragmentManager(), SimpleTextDialogFragment.TAG);

                        actionMode.finish();

                        break;
                    // Checks every row. The action mode stays open, so other actions can follow.
                    case R.id.select_all:
                        int numberItems = getListView().getCount();
                        for(int i = 0; i < numberItems; i++){
                            getListView().setItemChecked(i, true);
                        }
                        break;
                    case R.id.copy_all:
                        int nLen = getListView().getCount();
                        checked = getListView().getCheckedItemPositions();

                        ArrayList<File> filesToBeCopied = new ArrayList<>();

                        for(int i =0; i < nLen; i++){
                            if(checked.get(i)){
                                filesToBeCopied.add(adapter.getItem(i));
                            }
                        }

                        // The clipboard is touched only when at least one row was checked. The
                        // COPY type is set before the files are added.
                        if (filesToBeCopied.size() > 0) {
                            App.get(getActivity()).getClipboard().setType(Clipboard.Type.COPY);
                            for(File f : filesToBeCopied)
                                App.get(getActivity()).getClipboard().add(f);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.rdy_paste), Toast.LENGTH_LONG).show();
                        }
                        actionMode.finish();
                        break;
                    case R.id.cut_all:
                        nLen = getListView().getCount();
                        checked = getListView().getCheckedItemPositions();

                        ArrayList<File> filesToBeCut = new ArrayList<>();

                        for(int i =0; i < nLen; i++){
                            if(checked.get(i)){
                                filesToBeCut.add(adapter.getItem(i));
                            }
                        }

                        // Same as copy_all, but the clipboard type is CUT.
                        if (filesToBeCut.size() > 0) {
                            App.get(getActivity()).getClipboard().setType(Clipboard.Type.CUT);
                            for(File f : filesToBeCut)
                                App.get(getActivity()).getClipboard().add(f);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.rdy_paste), Toast.LENGTH_LONG).show();
                        }
                        actionMode.finish();
                        break;
                    // Only folders can become drawer shortcuts. Shortcuts.add returning false is
                    // reported as "already added". Each success is also appended to the drawer
                    // list in MainActivity.adapter, and the drawer opens afterwards if it exists.
                    case R.id.add_to_shorcut:
                        int nlength = getListView().getCount();
                        checked = getListView().getCheckedItemPositions();

                        for(int index = 0; index < nlength; index++){
                            if(checked.get(index)) {
                                if (adapter.getItem(index).isDirectory()) {
                                    if (Shortcuts.add(getActivity(), adapter.getItem(index))) {
                                        MainActivity.adapter.add(adapter.getItem(index));
                                    } else {
                                        Toast.makeText(getActivity(), getActivity().getString(R.string.already_added_error) + " " + adapter.getItem(index).getName(), Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.only_folders_fav_error), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        if (MainActivity.mDrawerLayout != null) {
                            MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
                        }
                        actionMode.finish();

                        break;

                }
                // Returns false for every item, including ones handled above.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });

        // A search fills and attaches the adapter later, from its own thread. A normal folder is
        // listed synchronously, and the list is shown at once.
        if (search) {
            search(searchQuery, fi);
        }else {
            // Folders that require root are listed through the root shell and then mounted. If
            // listing fails, the message is shown, and the list is still attached, possibly empty.
            if (!fi.requiresRootAccess()) {
                adapter.addAll(fi.listFiles());
            } else {
                try {
                    adapter.addAll(listFilesAsRoot(fi));
                    fi.mount(getActivity());
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            setListShown(true);
            setListAdapter(adapter);
        }

        // This text appears whenever the adapter has no rows, including while a search is still
        // running.
        setEmptyText(getString(R.string.no_files));



        // The local fi is the tapped entry, not the folder field. A tapped folder opens as a new
        // fragment on the back stack. A tapped file is opened, or returned in pick mode.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {
                File fi = adapter.getItem(index);
                if (fi.isDirectory()) {
                    FragmentTransaction trans = getActivity().getFragmentManager().beginTransaction();
                    trans.replace(R.id.content_frame, new FileListFragment(fi));
                    trans.addToBackStack(null);
                    trans.commit();
                } else {
                    if (!MainActivity.mPickMode) {
                        openFile(fi);
                    } else {
                        getActivity().setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fi)));
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Returns the static path, which belongs to the most recently built view rather than
     * necessarily to this instance.
     */
    public static String getDirectory(){
        return directory;
    }

    /**
     * Wraps the value in single quotes and turns each inner ' into '\'' so the shell sees one
     * word. For example, it's becomes 'it'\''s', and a null value becomes 'null' through
     * String.valueOf.
     */
    private static String quoteForShell(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Prints the image scaled to fit the page, using the file name as the job name. A
     * FileNotFoundException shows an error toast.
     */
    private void doPhotoPrint(File file) {
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        try {
            photoPrinter.printBitmap(file.getName(), Uri.fromFile(file));
        } catch (FileNotFoundException e) {
            Toast.makeText(getActivity(), "Error. FileNotFoundException", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs ls on the app's shared root shell and waits for it to finish. A non-zero exit code is
     * thrown as an Exception carrying that code. The output is split on newlines and blank lines
     * are skipped, so output of "a\nb\n\n" gives two entries under dir.
     */
    public File[] listFilesAsRoot(File dir) throws Exception {

        List<File> files = new ArrayList<File>();

        SimpleCommand lsApp = new SimpleCommand("ls " + quoteForShell(dir.getAbsolutePath()));

        App.get(getActivity()).getShell().add(lsApp).waitForFinish();
        if (lsApp.getExitCode() != 0) {
            throw new Exception("Root access command returned "
                    + lsApp.getExitCode());
        }

        for (String filename : lsApp.getOutput().split("\n")) {
            if (filename == null || filename.trim().isEmpty())
                continue;
            files.add(new File(dir, filename));
        }

        return files.toArray(new File[files.size()]);
    }

    /**
     * Commits a fresh fragment for path onto the back stack, then requests one back-stack pop.
     * Both operations are queued in that order, so the reload leaves the back stack no deeper than
     * before.
     */
    public void refreash(String path) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.content_frame, new FileListFragment(new File(path)));
        trans.addToBackStack(null);
        trans.commit();
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * The title and file go into the arguments under MaterialDialogFragment's keys, and the file
     * is also set directly with setFileInfo before the dialog is shown.
     */
    public void showPropertiesDialog(File f) {
        PropertiesDialogFragment dialog = PropertiesDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(MaterialDialogFragment.TITLE_KEY, getString(R.string.properties));
        args.putSerializable(MaterialDialogFragment.FILE_KEY, f);
        dialog.setArguments(args);
        dialog.setFileInfo(f);
        dialog.show(getFragmentManager(), "dialog");
    }

    public void showRingtoneDialog(File f) {
        RingtoneDialogFragment dialog = RingtoneDialogFragment.newInstance();
        dialog.setFileInfo(f);
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Builds a horizontal, determinate, non-cancelable dialog with the given maximum and the
     * waiting-for-zip message. The caller advances it and dismisses it.
     */
    public ProgressDialog showProgressDialog(int title, int max) {
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setIndeterminate(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(max);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.waiting_for_zip));
        progress.show();
        return progress;
    }

    /**
     * Must be called on the UI thread, because it creates the dialog there. The dialog maximum is
     * the total count from ZipUtils, and each onIncrement adds 1 on the UI thread; with 3 files
     * counted, for example, it ends at 3 of 3. On success the archive is added to the adapter and
     * the folder reloads before the dialog is dismissed. On failure the dialog is dismissed, the
     * message is shown and the method returns early.
     */
    public void performZip(final List<File> selectedFiles, final String zipFileName) {
        final File zipFile = new File(fi, zipFileName);
        final ProgressDialog progress = showProgressDialog(R.string.zip, ZipUtils.getTotalFileCount(selectedFiles));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtils.zip(selectedFiles, zipFile, new ZipUtils.ProgressCallback() {
                        @Override
                        public void onIncrement() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setProgress(progress.getProgress() + 1);
                                }
                            });
                        }
                    });

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.add(zipFile);
                            refreash(fi.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the checked positions in ascending order. Positions absent from the
     * SparseBooleanArray read as false.
     */
    private List<Integer> getSelectedFileIndexes() {
        List<Integer> files = new ArrayList<>();
        int len = getListView().getCount();
        SparseBooleanArray checked = getListView().getCheckedItemPositions();

        for (int i = 0; i < len; i++) {
            if (checked.get(i)) {
                files.add(i);
            }
        }
        return files;
    }

    public String getStorage() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Applies only on API 19 and later with translucency on. The top padding includes the action
     * bar, because getPixelInsetTop is passed true. Right and bottom padding come from the
     * navigation bar insets, and the left padding is 0.
     */
    public static void setInsets(Activity context, View view){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(MainActivity.translucentChoice) {
                SystemBarTintManager tintManager = new SystemBarTintManager(context);
                SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
                view.setPadding(0, config.getPixelInsetTop(true), config.getPixelInsetRight(), config.getPixelInsetBottom());
            }
        }
    }

    /**
     * A folder shortcut launches MainActivity and a file shortcut launches ShortcutOpen, both with
     * the path in the "File name" extra. The icon is the themed folder icon or the file's
     * thumbnail resource. The request is broadcast with the launcher's INSTALL_SHORTCUT action.
     */
    private void addShortcut(File f){
        Intent shortcutIntent;
        if(f.isDirectory())
            shortcutIntent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
        else
            shortcutIntent = new Intent(getActivity().getApplicationContext(), ShortcutOpen.class);

        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("File name", f.getAbsolutePath());

        Intent addIntent = new Intent();

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, f.getName());

        if(f.isDirectory()){
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(
                            getActivity().getApplicationContext(),
                            File.getThemedFolderIcon(MainActivity.themeChoice)));
        }else{
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(
                            getActivity().getApplicationContext(),
                            f.getThumbnail(getActivity())));
        }

        addIntent.putExtra("File Path", f.getAbsolutePath());

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        getActivity().sendBroadcast(addIntent);
    }

    /**
     * Runs the recursive search off the UI thread. Results are posted only if the fragment is
     * still attached, because getActivity() is null once it is detached. They go to this search's
     * own adapter, which the static one may no longer be.
     */
    private void search(final String q, final File f){
        final List<File> files = new ArrayList<>();
        final FileListAdapter results = adapter;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The recursive walk runs here, off the UI thread, because it may visit the whole
                // storage tree.
                files.addAll(searchHelper(q, f));

                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            results.addAll(files);
                            setListAdapter(results);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Walks the tree depth first and returns only files; folders are searched into but never
     * matched themselves. The match is a case-insensitive substring test on the whole absolute
     * path, so "dcim" matches "/storage/emulated/0/DCIM/a.jpg". An empty query matches every file,
     * and a folder whose listFiles returns null adds nothing.
     */
    private List<File> searchHelper(String q, File f){
        File[] files = f.listFiles();
        List<File> filesFound = new ArrayList<>();
        if (files != null) {
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    filesFound.addAll(searchHelper(q, inFile));
                } else {
                    if (inFile.getAbsolutePath().toLowerCase().contains(q.toLowerCase()))
                        filesFound.add(inFile);
                }
            }
        }
        return filesFound;
    }

    /**
     * The MIME type is guessed from the file name. If a type is found, the file opens with
     * ACTION_VIEW when some app resolves it; otherwise a toast is shown. If no type is found, the
     * user picks a type from choices_open by position, 0 to 4, and any other position leaves the
     * type null.
     */
    public void openFile(File f) {

        final Uri uri = Uri.fromFile(f);
        Intent intent;

        String mime = URLConnection.guessContentTypeFromName(f.getName());

        if (mime == null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getString(R.string.open_as_title))
                    .setItems(R.array.choices_open,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String mimeChoice = null;
                                    switch (which) {
                                        case 0:
                                            mimeChoice = "text/*";
                                            break;
                                        case 1:
                                            mimeChoice = "audio/*";
                                            break;
                                        case 2:
                                            mimeChoice = "video/*";
                                            break;
                                        case 3:
                                            mimeChoice = "image/*";
                                            break;
                                        case 4:
                                            mimeChoice = "*/*";
                                            break;
                                    }

                                    Intent intent = new Intent(Intent.ACTION_VIEW)
                                            .setDataAndType(uri, mimeChoice);

                                    if (intent.resolveActivity(getActivity()
                                            .getPackageManager()) != null) {
                                        startActivityForResult(intent, 0);
                                    } else {
                                        Toast.makeText(getActivity(),
                                                "Cannot open file type..",
                                                Toast.LENGTH_LONG).show();
                                    }

                                }
                            }).show();
        } else {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime);

            if (intent.resolveActivity(getActivity().getPackageManager()) != null)
                startActivityForResult(intent, 0);
            else
                Toast.makeText(getActivity(), "Cannot open file type..",
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The index is saved with apply(), which writes asynchronously, and the folder then reloads.
     */
    public void setSortChoice(int index){
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pref.edit().putInt("sort_selection", index).apply();
        refreash(fi.getAbsolutePath());
    }

    /**
     * Paths under the storage root are shown with that prefix replaced by "SDCard", so
     * "/storage/emulated/0/Music" is titled "SDCard/Music". Other paths are shown in full, and a
     * search shows "Search: " followed by the query.
     */
    public void setActionbarName(){
        if(getActivity().getActionBar() != null) {
            if (search) {
                getActivity().getActionBar().setTitle("Search: " + searchQuery);
            } else {
                if(fi.getPath().contains(Environment.getExternalStorageDirectory().getPath())){
                    String title = "SDCard" + fi.getPath().substring(Environment.getExternalStorageDirectory().getPath().length());
                    getActivity().getActionBar().setTitle(title);
                }
                else
                    getActivity().getActionBar().setTitle(fi.getPath());
            }
            getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        }
    }
}
