/*
 * Base dialog with a title, one edit text and cancel and OK buttons. It is used directly for
 * renaming a file or showing a message, and is extended by the compress, donation and new-file
 * dialogs. newInstance packs the title and the file or message into the arguments, and onCreate
 * copies them into static fields that every instance and subclass reads. OK renames when a file
 * was given and otherwise just closes. refreashAll reloads the grid for a path after a change.
 */
package com.obvetia.slidingexplorer.DialogFragments;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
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
import com.obvetia.slidingexplorer.fragments.FileGridFragment;
import com.obvetia.slidingexplorer.fragments.FileListFragment;

public class MaterialDialogFragment extends DialogFragment {

    public static String TAG = "MaterialDialogFragment";

    public static String TITLE_KEY = "KEY_TITLE";
    public static String FILE_KEY = "KEY_FILE";
    public static String MESSAGE_KEY = "KEY_MESSAGE";

    /**
     * These three fields are static, so every dialog and subclass shares them and each onCreate
     * overwrites them. CompressDialogFragment uses mFile as the archive's folder, and
     * NewFileDialogFragment uses mTitle to choose between a folder and a file.
     */
    public static String mTitle;
    public static File mFile;
    public static String mMessage;


    private RobotItalicTextView titleText;
    private RobotoEditText nameText;

    private int mType = 0;

    public static MaterialDialogFragment newInstance(String title, File file){
        MaterialDialogFragment mDialog = new MaterialDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putSerializable(FILE_KEY, file);
        mDialog.setArguments(args);
        return mDialog;
    }

    /**
     * Stores a message under MESSAGE_KEY and no file, so onCreate sets mFile to null; the dialog
     * shows the message, and OK closes it.
     */
    public static MaterialDialogFragment newInstance(String title, String message){
        MaterialDialogFragment mDialog = new MaterialDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putSerializable(MESSAGE_KEY, message);
        mDialog.setArguments(args);
        return mDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called here, in onCreate, so it takes effect before the dialog is built.
        int style = R.style.Theme_Material_Dialog, theme = R.style.Theme_Material_Dialog;
        mTitle = getArguments().getString(TITLE_KEY);
        // getSerializable returns null when no FILE_KEY was stored, as with the message form of
        // newInstance; that null switches the view and OK button to message mode.
        mFile = (File) getArguments().getSerializable(FILE_KEY);
        mMessage = getArguments().getString(MESSAGE_KEY);
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_material_dialog_rename, container, false);
        titleText = (RobotItalicTextView) v.findViewById(R.id.dialog_title);
        nameText = (RobotoEditText) v.findViewById(R.id.dialog_edit_text);
        titleText.setText(mTitle);

        // Prefills the edit text with the file's name, such as "notes.txt", or with the message
        // when there is no file.
        nameText.setText(mFile == null ? mMessage : mFile.getName());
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
                if (mFile == null)
                    dismiss();
                else
                    rename();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is non-null here only when the fragment is shown through show(), which
        // creates the Dialog before this callback.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.Theme_Material_Dialog;
    }

    /**
     * A typed name containing a dot is used whole: "b.md" for "a.txt" gives parent/b.md. A name
     * without a dot has original.getExtension() appended. The new File is always built in the
     * original's parent, and renameTo is tried only for a non-empty name. Success toasts the new
     * name, refreshes FileListFragment's current directory and closes; failure leaves the dialog
     * open.
     */
    public void rename() {
        final File original = mFile;
        final File file;
        String newName = nameText.getText().toString();
        if (newName.contains("."))
            file = new File(original.getParent(), newName);
        else
            if (!original.isDirectory())
                file = new File(original.getParent(), newName + original.getExtension());
            else
                file = new File(original.getParent(), newName + original.getExtension());
        if(newName.length() > 0) {
            if(original.renameTo(file)) {
                Toast.makeText(getActivity(),getActivity().getString(R.string.name_changed)+" " + newName,Toast.LENGTH_LONG).show();
                refreashAll(FileListFragment.getDirectory());
                dismiss();
            } else
                Toast.makeText(getActivity(),getActivity().getString(R.string.something_went_wrong) + newName,Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getActivity(),getActivity().getString(R.string.name_empty_error),Toast.LENGTH_LONG).show();
    }

    /**
     * Swaps the content frame to a new FileGridFragment for the path, records the swap on the back
     * stack, then requests a pop. Both the commit and the pop are queued and run in that order
     * once control returns to the event loop.
     */
    public void refreashAll(String path){
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.content_frame, new FileGridFragment(new File(path)));
        trans.addToBackStack(null);
        trans.commit();
        getFragmentManager().popBackStack();
    }
}
