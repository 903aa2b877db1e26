package com.obvetia.slidingexplorer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvetia.slidingexplorer.UI.MainActivity;
import com.obvetia.slidingexplorer.fragments.FileGridFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the launcher does on a temporary external storage, and drives it as a user:
 * menus, row popups and taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File storage;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpStorage() throws IOException {
        storage = temp.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // The welcome dialog has a test of its own: the others start after it has been seen once.
        RuntimeEnvironment.getApplication().getSharedPreferences("UI.MainActivity", 0).edit()
                .putBoolean("first_time_dialog", true).commit();
        // Pick mode is static and outlives an activity; each test starts a new process's app.
        MainActivity.mPickMode = false;
    }

    protected File file(String path, String content) throws IOException {
        File f = new File(storage, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    protected File folder(String path) {
        File f = new File(storage, path);
        f.mkdirs();
        return f;
    }

    protected MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Shows the folder as the grid that a refresh pushes, for its row popups.
     */
    protected void grid(File folder) {
        activity.getFragmentManager().beginTransaction().replace(R.id.content_frame,
                new FileGridFragment(new com.obvetia.slidingexplorer.applications.File(folder))).commit();
        idle();
    }

    protected AbsListView list() {
        Fragment f = shown();
        if (f instanceof ListFragment)
            return ((ListFragment) f).getListView();
        return (AbsListView) f.getView().findViewById(R.id.file_grid);
    }

    /**
     * The names the shown list's rows display, in order.
     */
    protected List<String> rows() {
        AbsListView list = list();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    protected int position(String name) {
        int index = rows().indexOf(name);
        if (index < 0)
            throw new AssertionError(name + " is not listed in " + rows());
        return index;
    }

    protected void tap(String name) {
        int i = position(name);
        AbsListView list = list();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    /**
     * Opens the row's popup through its overflow button and picks the item.
     */
    protected void popup(String name, int itemId) {
        int i = position(name);
        AbsListView list = list();
        View row = list.getAdapter().getView(i, null, list);
        row.findViewById(R.id.overflow_image).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        assertNotNull(item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    protected void menu(int itemId) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
        idle();
    }

    /**
     * The options menu as the action bar builds it, with its action views.
     */
    protected Menu optionsMenu() {
        Menu menu = new PopupMenu(activity, list()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    protected ActionMode actionMode() {
        return ReflectionHelpers.getField(list(), "mChoiceActionMode");
    }

    /**
     * Picks an action of the selection's action bar, as a tap on it does.
     */
    protected void selection(int itemId) {
        actionMode().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Back as Activity.onBackPressed does it (Robolectric's shadow only finishes the activity).
     */
    protected void back() {
        activity.getFragmentManager().popBackStackImmediate();
        idle();
    }

    protected String title() {
        return String.valueOf(activity.getActionBar().getTitle());
    }
}
