/*
 * Prompts for a name and creates either a folder or an empty file in the directory reported by
 * FileListFragment.getDirectory(), then closes and refreshes the grid through refreashAll. Which
 * of the two it creates depends only on whether the shared mTitle equals the new-folder title
 * string.
 */
package com.obvetia.slidingexplorer.DialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.Views.RobotItalicTextView;
import com.obvetia.slidingexplorer.Views.RobotoEditText;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.FileOperations;
import com.obvetia.slidingexplorer.fragments.FileListFragment;

public class NewFileDialogFragment extends MaterialDialogFragment {

    public static String TAG = "NewFileDialogFragment";


    private RobotItalicTextView titleText;
    private RobotoEditText nameText;



    /**
     * The file is stored under FILE_KEY as in the base class, but this view never prefills the
     * edit text from it.
     */
    public static NewFileDialogFragment newInstance(String title, File file){
        NewFileDialogFragment mDialog = new NewFileDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putSerializable(FILE_KEY, file);
        mDialog.setArguments(args);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_material_dialog_rename, container, false);
        titleText = (RobotItalicTextView) v.findViewById(R.id.dialog_title);
        nameText = (RobotoEditText) v.findViewById(R.id.dialog_edit_text);


        titleText.setText(mTitle);

        Button cancelBtn = (Button) v.findViewById(R.id.dialog_button_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button okBtn = (Button) v.findViewById(R.id.dialog_button_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK does nothing, and the dialog stays open, unless the current directory is
                // non-null and an absolute path starting with "/".
                if(FileListFragment.getDirectory() != null && FileListFragment.getDirectory().startsWith("/")) {
                    // Only the new-folder title creates a folder; any other title falls through to
                    // creating a file.
                    if (mTitle.equals(getString(R.string.new_folder_title))) {
                        // An empty name shows an error toast and keeps the dialog open so the user
                        // can type again.
                        if (nameText.getText().length() > 0) {
                            FileOperations.createFolder(getActivity(), nameText.getText().toString(), FileListFragment.getDirectory());
                            dismiss();
                            refreashAll(FileListFragment.getDirectory());
                        }
                        else
                            Toast.makeText(getActivity(), getString(R.string.name_empty_error), Toast.LENGTH_LONG).show();
                    } else {
                        if (nameText.getText().length() > 0) {
                            // Both branches create the entry in FileListFragment's current
                            // directory, not in mFile.
                            FileOperations.createFile(getActivity(), nameText.getText().toString(), FileListFragment.getDirectory());
                            dismiss();
                            refreashAll(FileListFragment.getDirectory());
                        }
                        else
                            Toast.makeText(getActivity(), getString(R.string.name_empty_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        return v;
    }
}
