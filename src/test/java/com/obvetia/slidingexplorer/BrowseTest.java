/*
 * Robolectric tests of browsing: listing external storage, moving through folders and drawer
 * places, opening files by MIME type, pick mode, search, sorting, sharing, favourites and
 * home-screen shortcuts. Each test lays out files with the inherited file and folder helpers and
 * sets preferences, shortcuts or package-manager entries before launch(), since the tests expect
 * the activity to show that state from its first screen. It then drives taps, menus, popups and
 * the drawer, and checks the title, the shown rows, started intents, toasts and dialogs. drawer()
 * reads the drawer labels, and canView() registers a viewer so view intents for a type resolve.
 */
package com.obvetia.slidingexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.obvetia.slidingexplorer.UI.MainActivity;
import com.obvetia.slidingexplorer.UI.ShortcutOpen;
import com.obvetia.slidingexplorer.applications.File;
import com.obvetia.slidingexplorer.applications.Shortcuts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {

    /**
     * Builds each drawer row through the adapter and reads its label. Position 2 is the favourites
     * header, whose text sits in header_navigation, while every other row uses basicListText.
     * Labels are trimmed so layout spacing does not affect comparisons.
     */
    private List<String> drawer() {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            entries.add(((TextView) drawer.getAdapter().getView(i, null, drawer)
                    .findViewById(i == 2 ? R.id.header_navigation : R.id.basicListText)).getText().toString().trim());
        return entries;
    }

    private void canView(String type) throws Exception {
        ComponentName viewer = new ComponentName("viewer", "Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType(type);
        filter.addDataScheme("file");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void startListsExternalStorageAndBrowsesFolders() throws Exception {
        file("Docs/a.txt", "a");
        file("Docs/b.txt", "b");
        folder("Music");
        file("notes.txt", "12345");
        // A hidden file is laid out too; with the hidden-files setting off, it must not appear
        // among the rows.
        file(".hidden", "h");
        launch();

        assertEquals("SDCard", title());
        assertEquals(Arrays.asList("Docs", "Music", "notes.txt"), rows());
        ListView list = (ListView) list();
        // Row 0 is Docs, holding a.txt and b.txt, so its size column starts with the child count
        // "2 items". Only the prefix is checked, not what follows the dash.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.directory_size))
                .getText().toString().startsWith("2 items - "));
        // Row 2 is notes.txt with the five bytes "12345", so it shows "5 B".
        assertTrue(((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.directory_size))
                .getText().toString().startsWith("5 B - "));

        tap("Music");
        assertEquals("SDCard/Music", title());
        assertTrue(rows().isEmpty());
        // An empty folder leaves the list empty and shows the no_files text in the list's empty
        // view.
        assertEquals(activity.getString(R.string.no_files), ((TextView) list().getEmptyView()).getText());
        menu(R.id.upFolder);
        assertEquals("SDCard", title());
    }

    @Test
    public void hiddenFilesShowWhenTheSettingIsOn() throws Exception {
        file(".hidden", "h");
        // The preference is committed before launch() so the first listing already reads it;
        // .hidden is then the only row.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hidden_files_toggle", true).commit();
        launch();
        assertEquals(Arrays.asList(".hidden"), rows());
    }

    @Test
    public void drawerOpensPlacesAndClearsBack() throws Exception {
        // The shortcut is stored before launch(), so the drawer lists it under the favourites
        // header at position 3.
        File fav = new File(folder("Fav"));
        Shortcuts.add(RuntimeEnvironment.getApplication(), fav);
        launch();
        assertEquals(Arrays.asList("SDCard", "File System", activity.getString(R.string.favorite), "Fav"), drawer());

        // Opening Fav first puts the app one folder deep, so the drawer click below is checked to
        // leave no back-stack entries.
        tap("Fav");
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Position 1 is File System. The click is replayed with no view, and idle() runs the
        // posted transaction before the title is read.
        drawer.performItemClick(null, 1, 1);
        idle();
        assertEquals("/system", title());
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void openFileByTypeOrOpenAsChoice() throws Exception {
        file("notes.txt", "x");
        file("data.qqq", "x");
        canView("text/plain");
        canView("image/*");
        launch();

        tap("notes.txt");
        // Opening goes through startActivityForResult, so the intent is read from the for-result
        // queue; its type comes from the .txt extension.
        Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        popup("data.qqq", R.id.open_as_popup);
        AlertDialog openAs = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, shadowOf(openAs).getItems().length);
        shadowOf(openAs).clickOnItem(3);
        assertEquals("image/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
        // Choice 1 in the latest open-as dialog names a type that no registered viewer handles, so
        // a toast is shown instead of an activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Cannot open file type..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickModeReturnsTheTappedFile() throws Exception {
        java.io.File picked = file("photo.png", "x");
        java.io.File other = file("other.png", "x");
        launch(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        assertEquals("Choose File", ShadowToast.getTextOfLatestToast());
        // Tapping a file ends the pick: the result is OK, its data is photo.png's file: URI, and
        // the activity finishes.
        tap("photo.png");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(picked), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
        grid(storage);
        // After grid(storage), the open-as popup item also sets the pick result, this time to
        // other.png.
        popup("other.png", R.id.open_as_popup);
        assertEquals(Uri.fromFile(other), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void searchFindsEveryMatchingFileUnderStorage() throws Exception {
        // The matches differ in case and depth: Report.TXT sits at the root and old-report.md two
        // folders down, while deep/other.txt must not match.
        file("Report.TXT", "x");
        file("deep/er/old-report.md", "x");
        file("deep/other.txt", "x");
        launch();
        MenuItem search = optionsMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("report", true);
        android.app.Fragment before = shown();
        // Waits up to 100 times at 20 ms, about two seconds, until a new fragment is shown and its
        // list has an adapter. idle() runs posted main-looper work between waits.
        for (int i = 0; i < 100 && (shown() == before || list().getAdapter() == null); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Search: report", title());
        List<String> found = rows();
        // Sorted so the check does not depend on the order in which results are found. Natural
        // order puts uppercase first, so "Report.TXT" precedes "old-report.md".
        found.sort(null);
        assertEquals(Arrays.asList("Report.TXT", "old-report.md"), found);

        // SDCard picked in the drawer as the results arrive: they stay with the search.
        for (int i = 0; i < 2000; i++)
            file("deep/" + i / 100 + "/" + i, "");
        // 2000 empty files in deep/0 to deep/19 (i / 100 gives 20 folders) keep this second search
        // busy while SDCard is picked in the drawer.
        search = optionsMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("report", true);
        // Pending transactions run first so the search is under way before the click on drawer
        // position 0, SDCard.
        activity.getFragmentManager().executePendingTransactions();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        // The wait lets the search go on. Afterwards the title and rows must still be the storage
        // root's, deep and Report.TXT, with no search results.
        Thread.sleep(300);
        idle();
        assertEquals("SDCard", title());
        assertEquals(Arrays.asList("deep", "Report.TXT"), rows());
    }

    @Test
    public void sortMenuSavesAndShowsEachOrder() throws Exception {
        // Sizes and times are chosen to differ: b.txt holds 5 bytes and is the oldest, a.txt holds
        // 1 byte, and folder c is the newest.
        file("b.txt", "12345").setLastModified(1000000000000L);
        file("a.txt", "1").setLastModified(1100000000000L);
        folder("c").setLastModified(1200000000000L);
        launch();
        // Each item's index in this array is the value saved under sort_selection, from 0 for
        // sortAlpha to 4 for sortMod.
        int[] items = {R.id.sortAlpha, R.id.sortFolders, R.id.sortLargest, R.id.sortSmallest, R.id.sortMod};
        // Expected rows for each item: sortFolders and sortLargest put folder c first, and
        // sortLargest puts the 5-byte b.txt before the 1-byte a.txt.
        List<List<String>> orders = Arrays.asList(Arrays.asList("a.txt", "b.txt", "c"), Arrays.asList("c", "a.txt", "b.txt"),
                Arrays.asList("c", "b.txt", "a.txt"), Arrays.asList("a.txt", "b.txt", "c"), Arrays.asList("a.txt", "b.txt", "c"));
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            assertEquals(i, PreferenceManager.getDefaultSharedPreferences(activity).getInt("sort_selection", -1));
            assertEquals(orders.get(i), rows());
        }
    }

    @Test
    public void shareAndSelectAllActOnTheCheckedRows() throws Exception {
        java.io.File a = file("a.txt", "x");
        file("b.txt", "x");
        launch();
        list().setItemChecked(0, true);
        selection(R.id.share);
        // Share starts a chooser. Its wrapped EXTRA_INTENT is SEND_MULTIPLE even for a single
        // file, with the file: URIs in EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(a)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        list().setItemChecked(1, true);
        // With row 1 checked as well, select all leaves both rows checked, and the action mode
        // title shows the count, 2.
        selection(R.id.select_all);
        assertEquals(2, list().getCheckedItemCount());
        assertEquals("2", String.valueOf(actionMode().getTitle()));
    }

    @Test
    public void favouritesAddRefuseAndRemove() throws Exception {
        folder("Fav");
        file("a.txt", "x");
        launch();
        list().setItemChecked(position("Fav"), true);
        // Adding the checked Fav folder stores it and adds it to the drawer under the favourites
        // header.
        selection(R.id.add_to_shorcut);
        assertEquals(Arrays.asList("SDCard", "File System", activity.getString(R.string.favorite), "Fav"), drawer());
        assertEquals(1, Shortcuts.getAll(activity).size());

        list().setItemChecked(position("Fav"), true);
        selection(R.id.add_to_shorcut);
        // Adding Fav again is refused with already_added_error followed by the name; adding a file
        // is refused with only_folders_fav_error.
        assertEquals(activity.getString(R.string.already_added_error) + " Fav", ShadowToast.getTextOfLatestToast());
        list().setItemChecked(position("a.txt"), true);
        selection(R.id.add_to_shorcut);
        assertEquals(activity.getString(R.string.only_folders_fav_error), ShadowToast.getTextOfLatestToast());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The long-click listener is called directly. Position 1, File System, cannot be removed;
        // position 3, Fav, asks for confirmation first.
        drawer.getOnItemLongClickListener().onItemLongClick(drawer, null, 1, 1);
        assertEquals(activity.getString(R.string.not_removable_text), ShadowToast.getTextOfLatestToast());
        drawer.getOnItemLongClickListener().onItemLongClick(drawer, null, 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the drawer is back to its three fixed rows and no shortcut is stored.
        assertEquals(3, drawer.getAdapter().getCount());
        assertTrue(Shortcuts.getAll(activity).isEmpty());
    }

    @Test
    public void shortcutsAddRemoveAndRefuseDuplicates() {
        File a = new File("/a"), b = new File("/b");
        // add returns true when it stores a folder and false when that path is already stored,
        // even when given a new File object.
        assertTrue(Shortcuts.add(RuntimeEnvironment.getApplication(), a));
        assertTrue(Shortcuts.add(RuntimeEnvironment.getApplication(), b));
        assertFalse(Shortcuts.add(RuntimeEnvironment.getApplication(), new File("/a")));
        Shortcuts.remove(RuntimeEnvironment.getApplication(), a);
        assertEquals(Arrays.asList(b), Shortcuts.getAll(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void homeShortcutsOpenTheFolderOrTheFile() throws Exception {
        folder("sub");
        java.io.File song = file("song.mp3", "x");
        launch();
        // Each add_to_home request broadcasts an install-shortcut intent in order: index 0 for the
        // folder, index 1 for the file.
        popup("sub", R.id.add_to_home);
        popup("song.mp3", R.id.add_to_home);
        List<Intent> installs = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", installs.get(0).getAction());
        Intent folderShortcut = installs.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        Intent fileShortcut = installs.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // A folder shortcut opens MainActivity, and a file shortcut opens ShortcutOpen.
        assertEquals(new ComponentName(activity, MainActivity.class), folderShortcut.getComponent());
        assertEquals(new ComponentName(activity, ShortcutOpen.class), fileShortcut.getComponent());

        launch(folderShortcut);
        assertEquals("SDCard/sub", title());
        // ShortcutOpen starts a view intent for the file with the audio/mpeg type of .mp3, then
        // finishes.
        ShortcutOpen open = Robolectric.buildActivity(ShortcutOpen.class, fileShortcut).create().get();
        Intent view = shadowOf(open).getNextStartedActivity();
        assertEquals(Uri.fromFile(song), view.getData());
        assertEquals("audio/mpeg", view.getType());
        assertTrue(open.isFinishing());
        // From here on, starting an activity that nothing resolves fails; ShortcutOpen then shows
        // a toast and still finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open = Robolectric.buildActivity(ShortcutOpen.class, fileShortcut).create().get();
        assertEquals("Can't open that file type...", ShadowToast.getTextOfLatestToast());
        assertTrue(open.isFinishing());

        // An intent with no extras and one whose "File name" has an unknown extension each end in
        // a toast.
        Robolectric.buildActivity(ShortcutOpen.class, new Intent()).create();
        assertEquals("Widget functionality is not complete yet.. ", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(ShortcutOpen.class, new Intent().putExtra("File name", "/x/data.qqq")).create();
        assertEquals("Can't open that file type...", ShadowToast.getTextOfLatestToast());
    }
}
