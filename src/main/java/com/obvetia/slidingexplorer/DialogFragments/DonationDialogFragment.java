/*
 * Shows a titled text dialog. Its OK button, relabelled with the join string, opens a fixed web
 * address in whatever app handles ACTION_VIEW, and its cancel button closes it. The title comes
 * from the shared mTitle field filled by MaterialDialogFragment.onCreate, and the message comes
 * from this fragment's argument bundle.
 */
package com.obvetia.slidingexplorer.DialogFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.Views.RobotItalicTextView;
import com.obvetia.slidingexplorer.Views.RobotoTextView;

public class DonationDialogFragment extends MaterialDialogFragment {

    public static String TAG = "DonationDialogFragment";
    public static String MESSAGE_TAG = "TAG_MESSAGE";

    private RobotItalicTextView titleText;
    private RobotoTextView mMessage;


    private String message;


    public static DonationDialogFragment newInstance(String title, String message){
        DonationDialogFragment mDialog = new DonationDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        // Stored with putSerializable and read back with getString in onCreateView; this works
        // because the stored value is a String.
        args.putSerializable(MESSAGE_TAG, message);
        mDialog.setArguments(args);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a plain text layout, so unlike the base class there is no edit text and rename is
        // never reached.
        View v = inflater.inflate(R.layout.simple_text_dialog_fragment, container, false);
        titleText = (RobotItalicTextView) v.findViewById(R.id.dialog_title);

        titleText.setText(mTitle);



        mMessage = (RobotoTextView) v.findViewById(R.id.dialog_simple_text_view);

        message = getArguments().getString(MESSAGE_TAG);

        mMessage.setText(message);

        Button cancelBtn = (Button) v.findViewById(R.id.dialog_button_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button okBtn = (Button) v.findViewById(R.id.dialog_button_ok);
        okBtn.setText(getString(R.string.join));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open after the browser intent is started; only cancel dismisses
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://community.example/group")));
            }
        });
        return v;
    }
}
