/*
 * Asks for an archive name and zips the files passed in the arguments into that name plus ".zip",
 * placed inside the directory that MaterialDialogFragment.onCreate stored as mFile. performZip
 * runs ZipUtils.zip on a worker thread and advances a horizontal progress bar by one per callback,
 * up to ZipUtils.getTotalFileCount. Every UI change from the worker goes through runOnUiThread. On
 * success the new zip is added to FileListFragment.adapter and the listing is refreshed. On
 * failure the error message is toasted, and both paths close the progress dialog and this dialog.
 */
package com.obvetia.slidingexplorer.DialogFragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.Views.RobotItalicTextView;
import com.obvetia.slidingexplorer.Views.RobotoEditText;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.ZipUtils;
import com.obvetia.slidingexplorer.fragments.FileListFragment;

import java.util.ArrayList;
import java.util.List;

public class CompressDialogFragment extends MaterialDialogFragment{

    public static String TAG = "CompressDialogFragment";

    /**
     * Argument key under which newInstance stores the list of files to compress, which
     * onCreateView reads back into toZip.
     */
    public static String LIST_TAG = "ZIP_FILE_LIST";
    public static String LIST_INDEX_TAG = "LIST_INDEX";

    private RobotItalicTextView titleText;
    private RobotoEditText nameText;

    private ArrayList<File> toZip = new ArrayList<File>();
    private ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();



    /**
     * file is the folder the archive is written into (read back as mFile); delList holds the files
     * to compress.
     */
    public static CompressDialogFragment newInstance(String title, File file, ArrayList<File> delList){
        CompressDialogFragment mDialog = new CompressDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putSerializable(FILE_KEY, file);
        args.putSerializable(LIST_TAG,delList);
        mDialog.setArguments(args);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_material_dialog_rename, container, false);
        titleText = (RobotItalicTextView) v.findViewById(R.id.dialog_title);
        nameText = (RobotoEditText) v.findViewById(R.id.dialog_edit_text);
        nameText.setHint(getString(R.string.compress_hint));
        titleText.setText(mTitle);
        // Replaces the empty initial list; the unchecked cast matches the ArrayList<File> that
        // newInstance stored.
        toZip = (ArrayList<File>) getArguments().getSerializable(LIST_TAG);
        Button cancelBtn = (Button) v.findViewById(R.id.dialog_button_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button okBtn = (Button) v.findViewById(R.id.dialog_button_ok);
        okBtn.setText(getString(R.string.compress_title));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The typed text becomes the archive name: "backup" gives "backup.zip", and an
               // empty field gives ".zip".
               performZip(toZip, nameText.getText().toString()+".zip");
            }
        });
        return v;
    }

    public void performZip(final List<File> selectedFiles, String zipFileName) {
        // The archive is created inside mFile, the folder passed to newInstance.
        final File zipFile = new File(mFile, zipFileName);
        final ProgressDialog progress = showProgressDialog(R.string.zip,
                ZipUtils.getTotalFileCount(selectedFiles));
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
                    // Posted before the closing runnable further down, so the adapter update and
                    // refresh run first on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileListFragment.adapter.add(zipFile);
                            refreashAll(mFile.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            dismiss();
                        }
                    });
                    // Returning here skips posting the success-path close, so the dialogs are
                    // dismissed only once.
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        dismiss();

                    }
                });
            }
        }).start();
    }

    /**
     * The dialog is not cancelable, so the back key cannot close it; only performZip's runnables
     * dismiss it.
     */
    public ProgressDialog showProgressDialog(final int title, int max) {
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
}
