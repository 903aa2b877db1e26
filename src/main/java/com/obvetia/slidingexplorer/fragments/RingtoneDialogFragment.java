/*
 * Lets the user tick any mix of ringtone, notification and alarm in a dialog titled with the
 * file's name. OK goes through the three boxes in turn and, for each ticked one, sets that type's
 * system default to the file's URI, then shows a toast and closes. The file has to be given
 * through setFileInfo before the view is built, because the title reads its name.
 */
package com.obvetia.slidingexplorer.fragments;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obvetia.slidingexplorer.DialogFragments.MaterialDialogFragment;
import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.Views.RobotItalicTextView;
import com.obvetia.slidingexplorer.applications.File;

/**
 * Points each ticked default sound (ringtone, notification, alarm) at a file.
 */
public class RingtoneDialogFragment extends MaterialDialogFragment {

    private File file;

    public static RingtoneDialogFragment newInstance() {
        RingtoneDialogFragment dialog = new RingtoneDialogFragment();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public void setFileInfo(File f) {
        file = f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.set_ringtone_dialog, container, false);
        ((RobotItalicTextView) v.findViewById(R.id.dialog_title)).setText(getString(R.string.set_as) + " " + file.getName());
        ((Button) v.findViewById(R.id.dialog_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((Button) v.findViewById(R.id.dialog_button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each type is handled on its own, so ticking none still shows the toast and
                // changes nothing.
                setDefault(v, R.id.ringtoneChk, RingtoneManager.TYPE_RINGTONE);
                setDefault(v, R.id.notificationChk, RingtoneManager.TYPE_NOTIFICATION);
                setDefault(v, R.id.alarmChk, RingtoneManager.TYPE_ALARM);
                Toast.makeText(getActivity(), getString(R.string.setting_ringtone), Toast.LENGTH_LONG).show();
                dismiss();
            }
        });
        return v;
    }

    /**
     * The box is looked up by id in the dialog's root view, so all three box ids must exist in
     * set_ringtone_dialog.
     */
    private void setDefault(View v, int box, int type) {
        if (((CheckBox) v.findViewById(box)).isChecked())
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), type, Uri.fromFile(file));
    }
}
