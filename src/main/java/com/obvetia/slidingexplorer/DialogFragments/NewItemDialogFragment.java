/*
 * Shows a small dialog that offers two choices, folder or file, for creating a new item. Picking
 * either one closes this dialog and opens a NewFileDialogFragment. That dialog's title names the
 * choice, and it receives the same file this dialog was given. newInstance stores the title and
 * file in the arguments bundle under the base class keys, and onCreateView fills the title view
 * and option list from the inherited mTitle and mFile.
 */
package com.obvetia.slidingexplorer.DialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.Views.RobotItalicTextView;
import com.obvetia.slidingexplorer.applications.File;

public class NewItemDialogFragment extends MaterialDialogFragment{

    public static String TAG = "NewItemDialogFragment";
    private RobotItalicTextView titleText;
    private ListView mOptionsList;
    /**
     * The order matters, because the click handler maps position 0 to the folder title and
     * position 1 to the file title.
     */
    private String[] mOptions = {"Folder","File"};

    public static NewItemDialogFragment newInstance(String title, File file){

        NewItemDialogFragment mDialog = new NewItemDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE_KEY,title);
        args.putSerializable(FILE_KEY,file);
        mDialog.setArguments(args);

        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_material_dialog_new_item,container,false);

        titleText = (RobotItalicTextView) v.findViewById(R.id.dialog_title);
        mOptionsList = (ListView) v.findViewById(R.id.options_list);
        mOptionsList.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.roboto_list_item,R.id.simple_roboto_text_item,mOptions));

        titleText.setText(mTitle);

        // The position is the index into mOptions; a position other than 0 or 1 does nothing.
        mOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch(position){

                    case 0:
                        dismiss();
                        // Both choices open the same dialog class and only the title string
                        // differs. It is shown on the activity's fragment manager because this
                        // dialog has just been dismissed.
                        NewFileDialogFragment newFolderDialogFragment = NewFileDialogFragment.newInstance(getString(R.string.new_folder_title),mFile);
                        newFolderDialogFragment.show(getActivity().getFragmentManager(),NewFileDialogFragment.TAG);
                        break;

                    case 1:
                        dismiss();
                        NewFileDialogFragment newFileDialogFragment = NewFileDialogFragment.newInstance(getString(R.string.new_file_title),mFile);
                        newFileDialogFragment.show(getActivity().getFragmentManager(),NewFileDialogFragment.TAG);
                        break;
                }
            }
        });

        return v;
    }
}
