/*
 * Tests of creating, renaming and deleting, and of copy, cut and paste, driven through the app's
 * dialog fragments and checked both on disk and in the shown rows. dialog() finds a dialog
 * fragment by tag, and enter() types into its edit field and presses OK. newItem() opens the
 * new-item chooser, picks an option and enters a name, and open() relaunches the activity on a
 * folder. Clicks are followed by idle() so posted main-looper work has run before anything is
 * checked. The last test calls Clipboard directly.
 */
package com.obvetia.slidingexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obvetia.slidingexplorer.DialogFragments.MaterialDialogFragment;
import com.obvetia.slidingexplorer.DialogFragments.NewFileDialogFragment;
import com.obvetia.slidingexplorer.DialogFragments.NewItemDialogFragment;
import com.obvetia.slidingexplorer.DialogFragments.SimpleTextDialogFragment;
import com.obvetia.slidingexplorer.applications.App;
import com.obvetia.slidingexplorer.applications.Clipboard;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.fragments.FileListFragment;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FileDialogsTest extends AppTest {

    /**
     * Returns null when no fragment has that tag, which the note check at the end of the rename
     * test relies on.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Types the name into the shown dialog and presses its OK button.
     */
    private void enter(String tag, String name) {
        // The dialog must already be shown. The new-item, rename and note dialogs all use these
        // edit and OK ids.
        DialogFragment d = dialog(tag);
        ((EditText) d.getDialog().findViewById(R.id.dialog_edit_text)).setText(name);
        d.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();
    }

    private void newItem(int choice, String name) {
        menu(R.id.newFolder);
        // Choice 0 makes a folder and choice 1 a file, as the checks after each newItem call show.
        ListView options = (ListView) dialog(NewItemDialogFragment.TAG).getDialog().findViewById(R.id.options_list);
        options.performItemClick(null, choice, choice);
        idle();
        enter(NewFileDialogFragment.TAG, name);
    }

    private void open(java.io.File folder) {
        // The "File name" extra carries the folder's absolute path, so the launch opens in that
        // folder.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("File name", folder.getAbsolutePath()));
    }

    @Test
    public void newFolderAndFileAreCreatedAndShown() throws Exception {
        launch();
        // An empty name is refused with name_empty_error and the dialog stays open, so the next
        // enter() finds it under the same tag.
        newItem(0, "");
        assertEquals(activity.getString(R.string.name_empty_error), ShadowToast.getTextOfLatestToast());
        enter(NewFileDialogFragment.TAG, "Photos");
        assertTrue(new java.io.File(storage, "Photos").isDirectory());
        assertTrue(shown() instanceof FileListFragment);
        // A back stack of 0 means the refreshed listing replaced the folder view instead of being
        // pushed.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(Arrays.asList("Photos"), rows());

        newItem(1, "todo.txt");
        assertTrue(new java.io.File(storage, "todo.txt").isFile());
        assertEquals(Arrays.asList("Photos", "todo.txt"), rows());
    }

    @Test
    public void renameKeepsTheExtensionAndTheListShowsIt() throws Exception {
        file("sub/report.txt", "x");
        launch();
        tap("sub");
        int depth = activity.getFragmentManager().getBackStackEntryCount();
        popup("report.txt", R.id.rename_popup);
        enter(MaterialDialogFragment.TAG, "");
        assertEquals(activity.getString(R.string.name_empty_error), ShadowToast.getTextOfLatestToast());
        enter(MaterialDialogFragment.TAG, "final");
        assertEquals(activity.getString(R.string.name_changed) + " final", ShadowToast.getTextOfLatestToast());
        // Only the base name was typed, so report.txt becomes final.txt with its extension kept.
        assertEquals(Arrays.asList("final.txt"), Arrays.asList(new java.io.File(storage, "sub").list()));
        assertTrue(shown() instanceof FileListFragment);
        // The depth is unchanged by the rename, so back() returns straight to the storage root.
        assertEquals(depth, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(Arrays.asList("final.txt"), rows());
        back();
        assertEquals("SDCard", title());
        assertEquals(Arrays.asList("sub"), rows());

        // The same dialog with a message and no file: it shows the message, and OK closes it.
        MaterialDialogFragment.newInstance("Note", "saved").show(activity.getFragmentManager(), "note");
        // idle() commits the show before the dialog is looked up; the message fills the edit
        // field.
        idle();
        assertEquals("saved", ((EditText) dialog("note").getDialog().findViewById(R.id.dialog_edit_text)).getText().toString());
        dialog("note").getDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertNull(dialog("note"));
    }

    @Test
    public void deleteRemovesFilesAndFoldersFromDiskAndList() throws Exception {
        file("a.txt", "x");
        file("dir/inner.txt", "x");
        file("keep.txt", "x");
        launch();
        list().setItemChecked(position("a.txt"), true);
        list().setItemChecked(position("dir"), true);
        selection(R.id.delete);
        // Delete asks for confirmation first. OK removes both the file and the non-empty dir with
        // its contents.
        dialog(SimpleTextDialogFragment.TAG).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(Arrays.asList("keep.txt"), Arrays.asList(storage.list()));
        assertEquals(Arrays.asList("keep.txt"), rows());
    }

    @Test
    public void copyAndCutPasteIntoAnotherFolder() throws Exception {
        file("a.txt", "aa");
        file("b.txt", "bb");
        file("c.txt", "cc");
        java.io.File target = folder("target");
        java.io.File other = folder("other");
        launch();
        // Paste stays hidden until something is copied or cut.
        assertFalse(optionsMenu().findItem(R.id.paste_action).isVisible());
        popup("a.txt", R.id.copy_popup);
        tap("target");
        assertTrue(optionsMenu().findItem(R.id.paste_action).isVisible());
        menu(R.id.paste_action);
        assertEquals(Arrays.asList("a.txt"), rows());
        assertTrue(new java.io.File(storage, "a.txt").exists());

        // The clipboard is held by App, so it survives each relaunch, and a cut made in one launch
        // is pasted in the next.
        open(storage);
        popup("b.txt", R.id.cut_popup);
        open(other);
        menu(R.id.paste_action);
        assertEquals(Arrays.asList("b.txt"), rows());
        assertTrue(new java.io.File(storage, "a.txt").exists());
        assertFalse(new java.io.File(storage, "b.txt").exists());

        open(storage);
        list().setItemChecked(position("c.txt"), true);
        selection(R.id.cut_all);
        open(target);
        menu(R.id.paste_action);
        // target already held a.txt from the first copy. cut_all moves the checked c.txt with its
        // content, and a cut paste leaves nothing to paste.
        assertEquals(Arrays.asList("a.txt", "c.txt"), rows());
        assertEquals("cc", new String(Files.readAllBytes(new java.io.File(target, "c.txt").toPath())));
        assertFalse(new java.io.File(storage, "c.txt").exists());
        assertFalse(App.get(activity).getClipboard().canPaste(new File(storage)));
    }

    @Test
    public void clipboardCopiesFoldersAgainAndMovesOnCut() throws Exception {
        java.io.File dir = folder("dir");
        file("dir/sub/deep.txt", "d");
        java.io.File to = folder("to");
        java.io.File again = folder("again");
        launch();
        // A fresh Clipboard cannot paste until it has a type and entries. launch() above provides
        // the activity and list adapter passed to performPaste.
        Clipboard clipboard = new Clipboard();
        assertFalse(clipboard.canPaste(new File(to)));
        clipboard.setType(Clipboard.Type.COPY);
        clipboard.add(new File(dir));
        clipboard.performPaste(activity, FileListFragment.adapter, new File(to));
        // A copy pastes twice, into two folders, copying dir recursively each time, and the source
        // stays.
        clipboard.performPaste(activity, FileListFragment.adapter, new File(again));
        assertTrue(new java.io.File(to, "dir/sub/deep.txt").exists());
        assertTrue(new java.io.File(again, "dir/sub/deep.txt").exists());
        assertTrue(new java.io.File(dir, "sub/deep.txt").exists());

        java.io.File moved = folder("moved");
        clipboard.setType(Clipboard.Type.CUT);
        clipboard.add(new File(dir));
        // A cut moves dir, removes the source and leaves the clipboard with nothing to paste.
        clipboard.performPaste(activity, FileListFragment.adapter, new File(moved));
        assertTrue(new java.io.File(moved, "dir/sub/deep.txt").exists());
        assertFalse(dir.exists());
        assertFalse(clipboard.canPaste(new File(storage)));
    }
}
