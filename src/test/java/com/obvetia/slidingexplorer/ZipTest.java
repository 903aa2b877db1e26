/*
 * Tests zipping and unzipping in two ways. Through MainActivity, the compress dialog and the unzip
 * popup are driven and the results appear in the listed folder. Directly, ZipUtils.zip and
 * modZipUtils.extract are checked as a round trip. File means the app's own class, so every
 * java.io.File is written out in full. Background work is awaited with a polling helper that also
 * runs the main looper.
 */
package com.obvetia.slidingexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.EditText;

import com.obvetia.slidingexplorer.DialogFragments.CompressDialogFragment;
import com.obvetia.slidingexplorer.DialogFragments.MaterialDialogFragment;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.ZipUtils;
import com.obvetia.slidingexplorer.applications.modZipUtils;
import com.obvetia.slidingexplorer.fragments.FileListFragment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ZipTest extends AppTest {

    /**
     * Polls up to 200 times, sleeping 20 ms and idling each time, so it waits about four seconds
     * plus idle time. The final check turns a timeout into a test failure.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.call());
    }

    /**
     * Sorting with natural order makes the comparison independent of archive order. Directory
     * entries keep their trailing slash.
     */
    private static List<String> entries(java.io.File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        names.sort(null);
        return names;
    }

    @Test
    public void compressWritesTheSelectionIntoTheCurrentFolder() throws Exception {
        file("a.txt", "aaa");
        file("b.txt", "bbb");
        file("dir/sub/c.txt", "ccc");
        // other.txt is left unselected, so its absence from the archive shows that only the
        // selection is packed.
        file("other.txt", "o");
        launch();
        for (String name : Arrays.asList("a.txt", "b.txt", "dir"))
            list().setItemChecked(position(name), true);
        selection(R.id.zip_selected);
        DialogFragment compress = (DialogFragment) activity.getFragmentManager().findFragmentByTag(CompressDialogFragment.TAG);
        ((EditText) compress.getDialog().findViewById(R.id.dialog_edit_text)).setText("bundle");
        compress.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The archive is named from the dialog text plus .zip and lands in the folder being shown.
        java.io.File zip = new java.io.File(storage, "bundle.zip");
        // Waits until the file list is back in view and lists the new archive.
        await(() -> shown() instanceof FileListFragment && rows().contains("bundle.zip"));
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        // Paths are relative to the selection's folder, and each folder gets its own entry: dir/,
        // dir/sub/, then dir/sub/c.txt.
        assertEquals(Arrays.asList("a.txt", "b.txt", "dir/", "dir/sub/", "dir/sub/c.txt"), entries(zip));
    }

    @Test
    public void unzipMakesAFolderBesideTheArchiveOnce() throws Exception {
        java.io.File src = folder("src");
        file("src/top.txt", "top");
        file("src/nested/inner.txt", "inner");
        java.io.File zip = new java.io.File(storage, "pack.zip");
        // The archive is built straight from top.txt and nested, so its entries sit at its root
        // with no src prefix.
        ZipUtils.zip(Arrays.asList(new File(src, "top.txt"), new File(src, "nested")), new File(zip), () -> {});
        launch();
        popup("pack.zip", R.id.unzip_popup);
        // Unzipping makes a folder named after the archive without .zip.
        await(() -> rows().contains("pack"));
        assertEquals("inner", new String(Files.readAllBytes(new java.io.File(storage, "pack/nested/inner.txt").toPath())));

        // The changed content shows whether a second unzip overwrites the folder.
        Files.write(new java.io.File(storage, "pack/top.txt").toPath(), "mine".getBytes());
        popup("pack.zip", R.id.unzip_popup);
        await(() -> ("Folder with name, pack already exists in this directory").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("mine", new String(Files.readAllBytes(new java.io.File(storage, "pack/top.txt").toPath())));

        // The folder view after a dialog unzips through its own popup handler.
        popup("src", R.id.rename_popup);
        DialogFragment rename = (DialogFragment) activity.getFragmentManager().findFragmentByTag(MaterialDialogFragment.TAG);
        ((EditText) rename.getDialog().findViewById(R.id.dialog_edit_text)).setText("source");
        rename.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        // Moving pack aside lets this unzip proceed instead of being refused for an existing
        // folder.
        new java.io.File(storage, "pack").renameTo(new java.io.File(storage, "old"));
        popup("pack.zip", R.id.unzip_popup);
        await(() -> new java.io.File(storage, "pack/top.txt").exists());
    }

    @Test
    public void zipThenExtractGivesTheSameFilesAndBytes() throws Exception {
        java.io.File dir = folder("dir");
        // A fixed seed gives the same 5000 binary bytes on every run.
        byte[] bytes = new byte[5000];
        new java.util.Random(1).nextBytes(bytes);
        Files.write(new java.io.File(dir, "bin.dat").toPath(), bytes);
        file("dir/a/b/deep.txt", "deep");
        // The .keep file gives the otherwise empty folder a file to count and extract.
        file("dir/empty/.keep", "");
        file("one.txt", "1");
        List<File> selection = Arrays.asList(new File(dir), new File(storage, "one.txt"));
        // Four files are counted: bin.dat, deep.txt, .keep and one.txt. Folders are not counted.
        assertEquals(4, ZipUtils.getTotalFileCount(selection));
        int[] increments = {0};
        File zip = new File(temp.getRoot(), "round.zip");
        // The callback runs once per file, so it reaches the same count of four.
        ZipUtils.zip(selection, zip, () -> increments[0]++);
        assertEquals(4, increments[0]);

        java.io.File out = temp.newFolder("out");
        // Extracted paths start with dir/ because the selected folder is stored under its own
        // name.
        modZipUtils.extract(zip, new File(out));
        assertArrayEquals(bytes, Files.readAllBytes(new java.io.File(out, "dir/bin.dat").toPath()));
        assertEquals("deep", new String(Files.readAllBytes(new java.io.File(out, "dir/a/b/deep.txt").toPath())));
        assertTrue(new java.io.File(out, "dir/empty/.keep").isFile());
        assertEquals("1", new String(Files.readAllBytes(new java.io.File(out, "one.txt").toPath())));
    }
}
