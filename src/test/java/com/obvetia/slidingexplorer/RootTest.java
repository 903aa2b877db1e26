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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RootTest extends AppTest {

    @Test
    public void rootModeAddsTheRootDirectoryToTheDrawer() throws Exception {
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
        Files.write(new java.io.File(dir, "two words").toPath(), new byte[0]);
        launch();
        List<String> names = new ArrayList<>();
        for (File f : ((FileListFragment) shown()).listFilesAsRoot(new File(dir)))
            names.add(f.getAbsolutePath());
        assertEquals(Arrays.asList(dir + "/one", dir + "/two words"), names);
    }

    @Test
    public void pasteOutsideStorageGoesThroughTheRootShell() throws Exception {
        file("a.txt", "payload");
        java.io.File outside = temp.newFolder("system");
        launch();
        popup("a.txt", R.id.copy_popup);
        launch(new Intent(Intent.ACTION_MAIN).putExtra("File name", outside.getAbsolutePath()));
        menu(R.id.paste_action);
        java.io.File pasted = new java.io.File(outside, "a.txt");
        for (int i = 0; i < 200 && !rows().contains("a.txt"); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("payload", new String(Files.readAllBytes(pasted.toPath())));
        assertEquals("rw-r--r--", java.nio.file.attribute.PosixFilePermissions.toString(Files.getPosixFilePermissions(pasted.toPath())));
        assertFalse(App.get(activity).getClipboard().canPaste(new File(outside)));
    }
}
