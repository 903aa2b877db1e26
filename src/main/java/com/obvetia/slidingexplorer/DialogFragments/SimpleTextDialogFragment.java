/*
 * Asks the user to confirm deleting the items selected in the shared file list, then deletes them
 * and drops them from that list. newInstance packs the title, a file, a file list and the selected
 * adapter positions into the arguments, and onCreateView reads the list and positions back and
 * shows how many items are selected. On OK, each selected position is looked up in
 * FileListFragment.adapter and deleted, through a root shell or through FileUtils depending on its
 * path. An item is kept in toDel only if its deletion succeeded, and every adapter entry found in
 * toDel is then removed.
 */
package com.obvetia.slidingexplorer.DialogFragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.Views.RobotItalicTextView;
import com.obvetia.slidingexplorer.Views.RobotoTextView;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.fragments.FileListFragment;

import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class SimpleTextDialogFragment extends MaterialDialogFragment {

    public static String TAG = "SimpleTextDialogFragment";
    public static String LIST_TAG = "DEL_FILE_LIST";
    public static String LIST_INDEX_TAG = "LIST_INDEX";
    private RobotItalicTextView titleText;
    private RobotoTextView mMessage;
    /**
     * Holds the files to drop from the adapter. onCreateView replaces it with the list from the
     * arguments, and each file that is deleted successfully is appended to it.
     */
    private ArrayList<File> toDel = new ArrayList<>();
    /**
     * Adapter positions of the selected items; the size of this list is the count shown in the
     * confirmation message.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();

    public static SimpleTextDialogFragment newInstance(String title, File file, ArrayList<File> delList, ArrayList<Integer> indicies){

        SimpleTextDialogFragment mDialog = new SimpleTextDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE_KEY,title);
        args.putSerializable(FILE_KEY,file);
        args.putSerializable(LIST_TAG, delList);
        args.putSerializable(LIST_INDEX_TAG, indicies);
        mDialog.setArguments(args);

        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.simple_text_dialog_fragment,container,false);
        titleText = (RobotItalicTextView) v.findViewById(R.id.dialog_title);
        titleText.setText(mTitle);
        mMessage = (RobotoTextView) v.findViewById(R.id.dialog_simple_text_view);
        toDel = (ArrayList<File>) getArguments().getSerializable(LIST_TAG);
        selectedIndexes = (ArrayList<Integer>)getArguments().getSerializable(LIST_INDEX_TAG);
        // For example, three selected positions give the delete message, then 3, then the
        // item-count string.
        mMessage.setText(getString(R.string.delete_message)+" "+selectedIndexes.size()+" "+getActivity().getString(R.string.del_items_count));
        Button cancelBtn = (Button)v.findViewById(R.id.dialog_button_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });
        Button okBtn = (Button)v.findViewById(R.id.dialog_button_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for(Integer i : selectedIndexes){
                    // The file is appended before it is deleted, so a failed deletion can undo the
                    // append by removing the last element, which is always this file.
                    toDel.add(FileListFragment.adapter.getItem(i));
                    String location = FileListFragment.adapter.getItem(i).getAbsolutePath();
                    // Paths outside external storage are removed by a root shell "rm -Rf" after
                    // mounting through mFile. Both the getPath and getAbsolutePath forms of the
                    // storage directory count as inside. Paths inside use FileUtils.deleteQuietly,
                    // which does not throw when deletion fails. An item that is not deleted stays
                    // listed.
                    if (!location.startsWith(Environment.getExternalStorageDirectory().getPath())
                            && !location.startsWith(
                            Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        mFile.mount(getActivity());
                        if (!FileListFragment.adapter
                                .getItem(i)
                                .runAsRoot(
                                        "rm -Rf "
                                                + shellQuote(FileListFragment
                                                .adapter
                                                .getItem(i)
                                                .getAbsolutePath())))
                            toDel.remove(toDel.size() - 1);

                    }else if(!FileUtils.deleteQuietly(FileListFragment.adapter.getItem(i))){
                        toDel.remove(toDel.size() - 1);
                    }
                }

                // Entries are matched by identity (==), which works because toDel holds the very
                // objects returned by adapter.getItem. num is re-read after each removal so the
                // loop bound follows the shrinking adapter.
                if(toDel.size() > 0){
                    int num = FileListFragment.adapter.getCount();
                    for(int i = 0; i<num; i++){
                        for(File f : toDel){

                            if(f == FileListFragment.adapter.getItem(i)){
                                FileListFragment.adapter.remove(i);
                                num = FileListFragment.adapter.getCount();
                            }
                        }
                    }
                }
                // Closes any open context menu of the activity along with this dialog.
                getActivity().closeContextMenu();
                dismiss();
            }
        });

        return v;
    }

    /**
     * Wraps s in single quotes and turns each embedded quote into '\'' (close the quote, add an
     * escaped quote, reopen), so the shell sees the whole path as one literal word. For example,
     * a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
