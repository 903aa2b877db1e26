/*
 * Tests of root mode: the root entry in the drawer, listing a folder through the root shell, and
 * pasting into a folder outside storage. pasteInto() relaunches the activity on a folder, presses
 * paste, and polls until a given condition holds or a new toast appears, because the paste
 * completes after the menu call returns.
 */
package com.obvetia.slidingexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetia.slidingexplorer.applications.App;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.fragments.FileListFragment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RootTest extends AppTest {

    @Test
    public void rootModeAddsTheRootDirectoryToTheDrawer() throws Exception {
        // With root enabled before launch, drawer position 1 is "Root Directory". Clicking it
        // opens /, whose listing includes tmp.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_root_toggle", true).commit();
        launch();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals("Root Directory", ((TextView) drawer.getAdapter().getView(1, null, drawer)).getText());
        drawer.performItemClick(null, 1, 1);
        idle();
        assertEquals("/", title());
        assertTrue(rows().contains("tmp"));
    }

    @Test
    public void listsAFolderThroughTheRootShell() throws Exception {
        java.io.File dir = temp.newFolder("locked");
        Files.write(new java.io.File(dir, "one").toPath(), new byte[0]);
        // "two words" checks that a name with a space stays a single entry; results come back as
        // absolute paths.
        Files.write(new java.io.File(dir, "two words").toPath(), new byte[0]);
        launch();
        List<String> names = new ArrayList<>();
        for (File f : ((FileListFragment) shown()).listFilesAsRoot(new File(dir)))
            names.add(f.getAbsolutePath());
        assertEquals(Arrays.asList(dir + "/one", dir + "/two words"), names);
    }

    /**
     * Pastes the clipboard into the folder outside storage and waits until it is done or a toast
     * shows.
     */
    private void pasteInto(java.io.File folder, BooleanSupplier done) throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).putExtra("File name", folder.getAbsolutePath()));
        // The toast count taken before pasting lets any new toast end the wait early.
        int toasts = ShadowToast.shownToastCount();
        menu(R.id.paste_action);
        // Up to 200 waits of 20 ms, about four seconds.
        for (int i = 0; i < 200 && !done.getAsBoolean() && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void pasteOutsideStorageGoesThroughTheRootShell() throws Exception {
        file("a.txt", "payload");
        file("b.txt", "bb");
        file("c.txt", "cc");
        java.io.File gone = file("d.txt", "dd");
        java.io.File outside = temp.newFolder("system");
        java.io.File pasted = new java.io.File(outside, "a.txt");
        // The existing file is longer than "payload", so any leftover tail would show if the copy
        // did not replace it fully; the copy must also leave mode rw-r--r--.
        Files.write(pasted.toPath(), "an older and longer text".getBytes());
        launch();
        popup("a.txt", R.id.copy_popup);
        // Done once the clipboard can no longer paste here.
        pasteInto(outside, () -> !App.get(activity).getClipboard().canPaste(new File(outside)));
        assertEquals("payload", new String(Files.readAllBytes(pasted.toPath())));
        assertEquals("rw-r--r--", java.nio.file.attribute.PosixFilePermissions.toString(Files.getPosixFilePermissions(pasted.toPath())));
        assertFalse(App.get(activity).getClipboard().canPaste(new File(outside)));

        launch();
        list().setItemChecked(position("b.txt"), true);
        list().setItemChecked(position("c.txt"), true);
        selection(R.id.copy_all);
        // Done once c.txt holds its two bytes.
        pasteInto(outside, () -> new java.io.File(outside, "c.txt").length() == 2);
        assertEquals("bb", new String(Files.readAllBytes(new java.io.File(outside, "b.txt").toPath())));
        assertEquals("cc", new String(Files.readAllBytes(new java.io.File(outside, "c.txt").toPath())));

        launch();
        popup("d.txt", R.id.copy_popup);
        // Deleting d.txt after copying it makes the paste fail, with an "Error" toast and no
        // dialog left showing.
        gone.delete();
        pasteInto(outside, () -> false);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
