/*
 * Opens the file whose path arrives in the "File name" extra with an ACTION_VIEW intent, using a
 * MIME type guessed from the file name. When there are no extras it shows the shortcut layout and
 * a toast instead. Every path ends by calling finish(), so the activity only hands the file to
 * another app or reports why it could not.
 */
package com.obvetia.slidingexplorer.UI;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.applications.File;

import java.net.URLConnection;

public class ShortcutOpen extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                // The layout is set only for this branch; finish() right after means it is shown
                // at most briefly, together with the toast.
                setContentView(R.layout.shortcut_layout);
                Toast.makeText(ShortcutOpen.this, "Widget functionality is not complete yet.. ", Toast.LENGTH_LONG).show();
                finish();
            } else {
                File requestedFile = new File(bundle.getString("File name"));
                Uri uri = Uri.fromFile(requestedFile);
                String type = URLConnection.guessContentTypeFromName(requestedFile.getName());
                // guessContentTypeFromName returns null for extensions it does not know. No viewer
                // is started then, nor when no app views the type.
                if (type == null) {
                    Toast.makeText(ShortcutOpen.this, "Can't open that file type...", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ShortcutOpen.this, "Can't open that file type...", Toast.LENGTH_LONG).show();
                    }
                }
                // Runs whether or not a viewer was started, so this activity never stays on the
                // back stack.
                finish();
            }
        }


    }
