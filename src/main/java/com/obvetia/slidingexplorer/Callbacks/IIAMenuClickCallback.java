/*
 * Carries out the action picked from a file row's popup menu. Copy and cut fill the app-wide
 * clipboard. Unzip and set-wallpaper run on background threads behind a progress dialog. Rename
 * opens a MaterialDialogFragment. Open-as either opens the file or, in pick mode, hands it back to
 * the calling activity. Worker threads show their toasts through runOnUiThread, because a Toast
 * needs a thread with a Looper.
 */
package com.obvetia.slidingexplorer.Callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.obvetia.slidingexplorer.DialogFragments.MaterialDialogFragment;
import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.UI.MainActivity;
import com.obvetia.slidingexplorer.adapters.FileListAdapter;
import com.obvetia.slidingexplorer.applications.App;
import com.obvetia.slidingexplorer.applications.Clipboard;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.FileOperations;
import com.obvetia.slidingexplorer.applications.modZipUtils;

import java.io.IOException;

import org.sufficientlysecure.rootcommands.RootCommands;

/**
 * Handles the item picked from a file row's popup menu. file is the row acted on, and what pick
 * mode returns; currentFile, given at construction, is what gets mounted and what the unzip folder
 * is created under.
 */
public class IIAMenuClickCallback implements FileListAdapter.MenuClickCallback {

    /**
     * Supplies the context for strings, toasts, progress dialogs, the wallpaper manager and the
     * fragment manager, and is the activity that gets finished in pick mode.
     */
    private Activity mActivity;
    private File currentFile;

    public IIAMenuClickCallback(Activity activity , File currentFile){
        this.mActivity = activity;
        this.currentFile = currentFile;
    }

    @Override
    public void onClick(int itemid, final File file, int index) {
        ProgressDialog dialog;
        switch (itemid){
            case R.id.copy_popup:
                // Any path that does not start with the external storage root counts as needing a
                // mount, and the mount is tried only when root access has been granted. Otherwise
                // the copy goes ahead without mounting.
                if (!currentFile.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
                    if (RootCommands.rootAccessGiven())
                        currentFile.mount(mActivity);
                }

                // The type is set to COPY before the file is added, and the file's absolute path
                // is also passed to App.copyFile.
                App.get(mActivity).getClipboard().setType(Clipboard.Type.COPY);
                App.get(mActivity).getClipboard().add(file);
                App.get(mActivity).copyFile(file.getAbsolutePath());

                Toast.makeText(mActivity,mActivity.getString(R.string.rdy_paste),Toast.LENGTH_LONG).show();
                break;
            case R.id.cut_popup:
                if (!currentFile.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
                    if (RootCommands.rootAccessGiven())
                        currentFile.mount(mActivity);
                }
                // Uses the same mount check as copy, but cut only marks the clipboard as CUT and
                // adds the file; nothing is passed to copyFile.
                App.get(mActivity).getClipboard().setType(Clipboard.Type.CUT);
                App.get(mActivity).getClipboard().add(file);
                Toast.makeText(mActivity,mActivity.getString(R.string.rdy_paste),Toast.LENGTH_LONG).show();
                break;
            case R.id.unzip_popup:
                // The indeterminate dialog is shown on the UI thread before the worker starts, so
                // the worker has it to dismiss on every outcome.
                dialog = ProgressDialog.show(mActivity,
                        mActivity.getString(R.string.extract_files_text), mActivity.getString(R.string.please_wait), true);
                final File toUpZip = file;
                try{
                    Thread t =  new Thread(){
                        @Override
                        public void run() {

                            try{

                                // The target folder sits beside the archive, in its parent
                                // directory, under the name getFileNameNoExtension() gives for the
                                // archive.
                                File extractLocation = new File(toUpZip.getParent() + "/"+ toUpZip.getFileNameNoExtension());
                                final String location = extractLocation.getFileNameNoExtension();
                                // If a folder with that name already exists, nothing is extracted;
                                // a toast names the folder instead.
                                if(!extractLocation.exists()){
                                    // The folder is created through FileOperations under
                                    // currentFile's path, and modZipUtils.extract then writes into
                                    // extractLocation.
                                    FileOperations.createFolder(mActivity, toUpZip.getFileNameNoExtension(), currentFile.getAbsolutePath());
                                    modZipUtils.extract(toUpZip, extractLocation);
                                    dialog.dismiss();
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }else{
                                    dialog.dismiss();
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mActivity,"Folder with name, "+location+ " already exists in this directory",Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }

                            }catch(final Exception e){
                                // Any failure while extracting closes the progress dialog and shows
                                // its message.
                                dialog.dismiss();
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mActivity,e.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    };t.start();
                }
                catch(Exception e){
                    // Reached only if creating or starting the thread throws; failures during
                    // extraction are caught inside run().
                    Toast.makeText(mActivity,e.getMessage(),Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rename_popup:
                // Reuses the base dialog with a file, so its OK button calls rename() rather than
                // just closing.
                MaterialDialogFragment renameDialog = MaterialDialogFragment.newInstance(mActivity.getString(R.string.rename), file);
                renameDialog.show(mActivity.getFragmentManager(), MaterialDialogFragment.TAG);
                break;
            case R.id.set_wallpaper_popup:
                final ProgressDialog wallDialog = ProgressDialog.show(mActivity,
                        mActivity.getString(R.string.setting_wallpaper), mActivity.getString(R.string.please_wait), true);
                final File wallFile = file;
                // Decoding and setBitmap run off the UI thread. ARGB_8888 asks the decoder for
                // four bytes per pixel.
                Thread wallThread = new Thread(){
                    @Override
                    public void run() {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(wallFile.getAbsoluteFile().toString(), options);
                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(mActivity);
                        try {
                            // The progress dialog is dismissed after setBitmap returns and also in
                            // the IOException branch.
                            myWallpaperManager.setBitmap(bitmap);
                            wallDialog.dismiss();
                        } catch (final IOException e) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity,e.getMessage(),Toast.LENGTH_LONG).show();
                                }
                            });
                            wallDialog.dismiss();
                        }
                    }
                }; wallThread.start();
                break;
            case R.id.open_as_popup: //open with
                // When the static pick-mode flag is set, the activity returns a file Uri for this
                // file with RESULT_OK and finishes instead of opening it.
                if (!MainActivity.mPickMode)
                    file.open(mActivity);
                else {
                    mActivity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                    mActivity.finish();
                }
                break;
            case R.id.add_to_home:
                Toast.makeText(mActivity,"Added to Homescreen",Toast.LENGTH_LONG).show();
                break;

        }
    }
}
