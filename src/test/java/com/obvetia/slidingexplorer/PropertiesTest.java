/*
 * Tests of the per-file actions reached through row popups: the properties dialog with its
 * permission boxes, the permissions parser, ringtone, wallpaper and print. dialog() idles and
 * returns the dialog of the fragment tagged "dialog". boxes() turns the nine permission check
 * boxes (owner, group and others, each with read, write and execute) into a string of x and -.
 * image() writes a real 4 by 3 red PNG so that decoding code gets a bitmap. The wallpaper and
 * print tests read what the DeviceShadows classes record in their static fields.
 */
package com.obvetia.slidingexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.PermissionsParser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class PropertiesTest extends AppTest {

    private Dialog dialog() {
        idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * For example, rw-rw---- reads as "xx-xx----".
     */
    private static String boxes(Dialog d) {
        int[] ids = {R.id.ownerRead, R.id.ownerWrite, R.id.ownerEx, R.id.groupRead, R.id.groupWrite, R.id.groupEx,
                R.id.othersRead, R.id.othersWrite, R.id.othersEx};
        StringBuilder ticked = new StringBuilder();
        for (int id : ids)
            ticked.append(((CheckBox) d.findViewById(id)).isChecked() ? "x" : "-");
        return ticked.toString();
    }

    private java.io.File image(String name) throws Exception {
        java.io.File f = new java.io.File(storage, name);
        // Four wide and three high, so a decoded bitmap can be recognised by its width of 4.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void propertiesShowDetailsAndChmodThroughRoot() throws Exception {
        java.io.File doc = file("doc.txt", "hello");
        launch();
        popup("doc.txt", R.id.properties_popup);
        Dialog d = dialog();
        assertEquals("doc.txt", text(d, R.id.propItemName));
        // The type is the extension in upper case, and the size is the five bytes of "hello".
        assertEquals("TXT", text(d, R.id.propItemType));
        assertEquals("5 bytes", text(d, R.id.propItemSize));
        assertEquals(new File(doc).getFileDate(), text(d, R.id.propItemDate));
        assertEquals("xx-xx----", boxes(d));

        ((CompoundButton) d.findViewById(R.id.editPermissionsToggle)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.groupWrite)).setChecked(false);
        ((CheckBox) d.findViewById(R.id.othersRead)).setChecked(true);
        // Editing needs the toggle on. Clearing group write and adding others read turns rw-rw----
        // into rw-r--r--, or 644 as digits.
        d.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(doc.toPath())));
    }

    @Test
    public void propertiesOutsideStorageReadTheModeThroughSu() throws Exception {
        java.io.File outside = temp.newFolder("outside");
        java.io.File f = new java.io.File(outside, "conf");
        Files.write(f.toPath(), "x".getBytes());
        Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rwxr-----"));
        // a.conf has a different mode and lists before conf, so reading the wrong entry would give
        // "xx-xx-xx-" instead of the "xxxx-----" of rwxr-----.
        java.io.File before = new java.io.File(outside, "a.conf");
        Files.write(before.toPath(), "x".getBytes());
        Files.setPosixFilePermissions(before.toPath(), PosixFilePermissions.fromString("rw-rw-rw-"));
        launch(new Intent(Intent.ACTION_MAIN).putExtra("File name", outside.getAbsolutePath()));
        popup("conf", R.id.properties_popup);
        assertEquals("xxxx-----", boxes(dialog()));
    }

    @Test
    public void permissionsParserReadsTripletsAndCountsDigits() {
        PermissionsParser parser = new PermissionsParser(new File("/data/x"), null);
        parser.getPermissions();
        assertEquals("---", parser.getOwnerPermissions());
        // getChmodCount adds 4 for r, 2 for w and 1 for x, so rw- is 6, r-x is 5 and --- is 0.
        assertEquals(6, parser.getChmodCount("rw-"));
        assertEquals(5, parser.getChmodCount("r-x"));
        assertEquals(0, parser.getChmodCount("---"));
        PermissionsParser inStorage = new PermissionsParser(new File(storage), null);
        // The full string begins with d for a folder, followed by the owner, group and others
        // triplets.
        assertEquals("drwxrwx---", inStorage.getPermissions());
        assertEquals("rwx", inStorage.getOwnerPermissions());
        assertEquals("rwx", inStorage.getGroupPermissions());
        assertEquals("---", inStorage.getOthersPermissions());
    }

    @Test
    public void ringtoneSetsEachTickedDefault() throws Exception {
        java.io.File song = file("song.mp3", "x");
        file("notes.txt", "x");
        launch();
        // The overflow is opened directly to inspect its menu: the ringtone item is hidden for
        // notes.txt but offered for the mp3.
        list().getAdapter().getView(position("notes.txt"), null, list()).findViewById(R.id.overflow_image).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.set_ringtone_popup).isVisible());
        popup("song.mp3", R.id.set_ringtone_popup);
        Dialog d = dialog();
        ((CheckBox) d.findViewById(R.id.ringtoneChk)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.alarmChk)).setChecked(true);
        // Only the ticked types change: ringtone and alarm get the file URI, and notification does
        // not.
        d.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(Uri.fromFile(song), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals(Uri.fromFile(song), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
        assertFalse(Uri.fromFile(song).equals(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION)));
    }

    @Test
    public void wallpaperReceivesTheDecodedImage() throws Exception {
        image("red.png");
        launch();
        popup("red.png", R.id.set_wallpaper_popup);
        // Polls up to 100 times at 20 ms for the shadow to receive a bitmap. A width of 4 and a
        // red pixel show that it is the decoded image.
        for (int i = 0; i < 100 && DeviceShadows.Wallpaper.bitmap == null; i++)
            Thread.sleep(20);
        assertEquals(4, DeviceShadows.Wallpaper.bitmap.getWidth());
        assertEquals(Color.RED, DeviceShadows.Wallpaper.bitmap.getPixel(1, 1));
    }

    @Test
    public void wallpaperFailureShowsItsMessage() throws Exception {
        image("red.png");
        // The shadow throws this from setBitmap. Because the field is static, finally clears it so
        // later tests see no failure.
        DeviceShadows.Wallpaper.failure = new IOException("No space left");
        try {
            launch();
            popup("red.png", R.id.set_wallpaper_popup);
            // Each attempt shows the failure's message as a toast, and after the second attempt
            // the latest dialog is closed.
            awaitToast(1);
            grid(storage);
            popup("red.png", R.id.set_wallpaper_popup);
            awaitToast(2);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            DeviceShadows.Wallpaper.failure = null;
        }
    }

    private static void awaitToast(int count) throws InterruptedException {
        // Waits up to about two seconds for the given number of toasts, running posted work
        // between waits.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < count; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("No space left", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printSendsTheImageToThePrintManager() throws Exception {
        image("red.png");
        launch();
        popup("red.png", R.id.print_popup);
        // The print job is named after the file and carries a document adapter.
        assertEquals("red.png", DeviceShadows.Print.jobName);
        assertNotNull(DeviceShadows.Print.document);
    }
}
