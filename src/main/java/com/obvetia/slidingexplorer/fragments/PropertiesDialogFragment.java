/*
 * Fills a properties dialog from the File's own helpers and from a PermissionsParser, which it
 * both reads from and writes through. Nine checkboxes mirror the permission string, start
 * disabled, and become editable only while the edit toggle is on. OK then turns each three-box
 * group back into a string for the parser, while cancel just dismisses. The file must be set with
 * setFileInfo before the view is created, since onCreateView reads it directly.
 */
package com.obvetia.slidingexplorer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetia.slidingexplorer.DialogFragments.MaterialDialogFragment;
import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.Views.RobotItalicTextView;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.PermissionsParser;

/**
 * Shows a file's name, type, size, date and permissions. With editing on, OK applies the ticked
 * permissions through chmod.
 */
public class PropertiesDialogFragment extends MaterialDialogFragment {

    /**
     * Box ids in owner, group, others order, each as read, write, execute; an index here matches
     * the position in the nine-character permission string and the ticked offsets 0, 3 and 6.
     */
    private static final int[] BOXES = {R.id.ownerRead, R.id.ownerWrite, R.id.ownerEx,
            R.id.groupRead, R.id.groupWrite, R.id.groupEx,
            R.id.othersRead, R.id.othersWrite, R.id.othersEx};

    private File file;
    private final CheckBox[] boxes = new CheckBox[BOXES.length];

    public static PropertiesDialogFragment newInstance() {
        PropertiesDialogFragment dialog = new PropertiesDialogFragment();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public void setFileInfo(File f) {
        file = f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.properties, container, false);
        ((RobotItalicTextView) v.findViewById(R.id.dialog_title)).setText(mTitle);
        ((TextView) v.findViewById(R.id.propItemName)).setText(file.getName());
        ((TextView) v.findViewById(R.id.propItemType)).setText(file.isDirectory()
                ? getString(R.string.directory_title) : file.getExtension().replace(".", "").toUpperCase());
        ((TextView) v.findViewById(R.id.propItemSize)).setText(file.getReadableFileSize());
        ((TextView) v.findViewById(R.id.propItemDate)).setText(file.getFileDate());

        final PermissionsParser parser = new PermissionsParser(file, getActivity());
        parser.getPermissions();
        // Concatenation gives one string indexed by box: a parser returning "rw-", "r--" and "r--"
        // gives "rw-r--r--", so boxes 0, 1, 3 and 6 are checked.
        String triplets = parser.getOwnerPermissions() + parser.getGroupPermissions() + parser.getOthersPermissions();
        for (int i = 0; i < BOXES.length; i++) {
            boxes[i] = (CheckBox) v.findViewById(BOXES[i]);
            boxes[i].setChecked(triplets.charAt(i) != '-');
            boxes[i].setEnabled(false);
        }
        final CompoundButton edit = (CompoundButton) v.findViewById(R.id.editPermissionsToggle);
        edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                for (CheckBox box : boxes)
                    box.setEnabled(checked);
            }
        });
        ((Button) v.findViewById(R.id.dialog_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((Button) v.findViewById(R.id.dialog_button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the toggle off, OK only closes the dialog, so permissions the user did not
                // edit are not rewritten.
                if (edit.isChecked()) {
                    parser.setPermissions(parser.getChmodCount(ticked(0)), parser.getChmodCount(ticked(3)),
                            parser.getChmodCount(ticked(6)));
                    Toast.makeText(getActivity(), getString(R.string.permissions_set), Toast.LENGTH_LONG).show();
                }
                dismiss();
            }
        });
        return v;
    }

    /**
     * The triplet of boxes from index first, as ls writes it: "rw-".
     */
    private String ticked(int first) {
        // For example, ticked(3) with the group's read and execute boxes checked gives "r-x".
        return (boxes[first].isChecked() ? "r" : "-") + (boxes[first + 1].isChecked() ? "w" : "-")
                + (boxes[first + 2].isChecked() ? "x" : "-");
    }
}
