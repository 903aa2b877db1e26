/*
 * Robolectric tests of MainActivity's settings-driven behaviour and the screens it opens. Most
 * tests write preference values first, then launch or resume MainActivity and read the result from
 * its theme, window flags, views, started intents or toasts. The welcome test depends on launch
 * order: the first launch follows a cleared preference file, and the second reuses what that
 * launch left behind. The last test binds the DashClock extension as its host would and checks the
 * storage figures it publishes after two StatFs registrations.
 */
package com.obvetia.slidingexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.obvetia.slidingexplorer.DialogFragments.DonationDialogFragment;
import com.obvetia.slidingexplorer.UI.AboutActivity;
import com.obvetia.slidingexplorer.UI.MainActivity;
import com.obvetia.slidingexplorer.UI.SettingsActivity;
import com.obvetia.slidingexplorer.applications.SlidingExplorerExtension;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /**
     * The tests write theme and toggle keys into this store before a launch or resume, so
     * MainActivity reads them as saved settings.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * With resolveRefs true, resolveAttribute follows references, so data holds the final colour
     * value rather than a resource id and can be compared with getColor.
     */
    private int colorPrimary() {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * Tests the translucent-status bit in the current window flags, so any other flags set at the
     * same time do not change the answer.
     */
    private boolean translucent() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    @Test
    public void settingsChangeRecreatesMainActivity() throws Exception {
        // One file is enough to show that the list still holds its rows after the theme change.
        file("a.txt", "x");
        launch();
        menu(R.id.settings);
        // The menu only starts an intent, so the test builds SettingsActivity itself from that
        // intent.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // The key is passed as the assertion message, so a failure names the missing preference.
        for (String key : new String[] {"theme_selection", "enable_translucent_toggle", "hidden_files_toggle",
                "enable_root_toggle", "load_apk_toggle", "donation"})
            assertNotNull(key, screen.findPreference(key));

        // commit writes synchronously, so the new theme is stored before the pause and resume
        // below.
        prefs().edit().putString("theme_selection", "Dark").commit();
        controller.pause().resume();
        idle();
        // The activity field is read back from the controller, so the checks below use whichever
        // instance the controller now holds.
        activity = controller.get();
        assertEquals("Dark", MainActivity.themeChoice);
        // The Dark theme's colorPrimary is the drawer_background colour.
        assertEquals(activity.getColor(R.color.drawer_background), colorPrimary());
        assertEquals(java.util.Arrays.asList("a.txt"), rows());
    }

    @Test
    public void eachThemeOpensWithItsStyleDrawerAndList() throws Exception {
        file("a.txt", "x");
        // Each pair is a theme name and the translucent flag. Classic and Dark are tried both
        // ways, Light only without translucency.
        String[][] themes = {{"Classic", "false"}, {"Dark", "false"}, {"Classic", "true"}, {"Dark", "true"}, {"Light", "false"}};
        for (String[] theme : themes) {
            // Both keys are written before every launch, so a pass never inherits the previous
            // pass's settings.
            prefs().edit().putString("theme_selection", theme[0])
                    .putBoolean("enable_translucent_toggle", Boolean.parseBoolean(theme[1])).commit();
            launch();
            assertEquals(Boolean.parseBoolean(theme[1]), translucent());
            // For example, {"Dark","true"} expects drawer_background, and {"Light","false"}
            // expects material_primary.
            int primary = activity.getColor(theme[0].equals("Dark") ? R.color.drawer_background : R.color.material_primary);
            assertEquals(primary, colorPrimary());
            int background = activity.getColor(theme[0].equals("Dark") ? R.color.pressed_real_dark_theme : R.color.window_background_gray);
            // The cast requires the drawer's background to be a plain ColorDrawable. Any other
            // drawable type fails the test with ClassCastException.
            assertEquals(background, ((ColorDrawable) activity.findViewById(R.id.drawer).getBackground()).getColor());
            ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
            // The drawer has three entries whatever the theme.
            assertEquals(3, drawer.getAdapter().getCount());
            // Only with translucent status must the drawer's top padding be at least the action
            // bar height.
            if (translucent())
                assertTrue(drawer.getPaddingTop() >= activity.getActionBar().getHeight());
            assertEquals(java.util.Arrays.asList("a.txt"), rows());
            // getCreatedFromResId tells which drawable resource built the up-folder icon. Only
            // Light uses the light arrow.
            assertEquals(theme[0].equals("Light") ? R.drawable.ic_action_arrow_top_light : R.drawable.ic_action_arrow_top,
                    shadowOf(optionsMenu().findItem(R.id.upFolder).getIcon()).getCreatedFromResId());
            // Destroying the activity lets the next pass launch a new one with its own
            // preferences.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void welcomeShowsOnceAndJoinOpensTheCommunity() throws Exception {
        // Clearing this preference file makes the next launch show the welcome dialog found under
        // DonationDialogFragment.TAG.
        RuntimeEnvironment.getApplication().getSharedPreferences("UI.MainActivity", 0).edit().clear().commit();
        launch();
        DialogFragment welcome = (DialogFragment) activity.getFragmentManager().findFragmentByTag(DonationDialogFragment.TAG);
        assertEquals(activity.getString(R.string.join_summary),
                ((TextView) welcome.getDialog().findViewById(R.id.dialog_simple_text_view)).getText().toString());
        // OK must start an ACTION_VIEW intent for the community page.
        welcome.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals(Uri.parse("https://community.example/group"), join.getData());
        welcome.getDialog().findViewById(R.id.dialog_button_cancel).performClick();
        // Idling lets the dismissal finish before the fragment is looked up again.
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(DonationDialogFragment.TAG));

        // The preferences are not cleared this time, so this launch sees what the first one left
        // and shows no dialog.
        launch();
        assertNull(activity.getFragmentManager().findFragmentByTag(DonationDialogFragment.TAG));
    }

    @Test
    public void aboutListsTheAppAndItsLibraries() throws Exception {
        launch();
        menu(R.id.about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        ListView cards = (ListView) screen.findViewById(R.id.list_cards);
        ListAdapter adapter = cards.getAdapter();
        StringBuilder titles = new StringBuilder();
        // Each row is built through getView with no recycled view, and a bar follows every title,
        // so the expected string ends with a bar.
        for (int i = 0; i < adapter.getCount(); i++)
            titles.append(((TextView) adapter.getView(i, null, cards).findViewById(R.id.title_cards)).getText()).append('|');
        assertEquals(screen.getString(R.string.pref_app_details) + "|" + screen.getString(R.string.app_name) + "|"
                + screen.getString(R.string.pref_about_open_source_Libraries) + "|" + screen.getString(R.string.pref_root_commands)
                + "|" + screen.getString(R.string.pref_system_bar) + "|", titles.toString());
    }

    @Test
    public void donateGetsTheBillingErrorsAndNothingElse() throws Exception {
        // SettingsActivity is built directly, with no MainActivity behind it.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference donate = screen.findPreference("donation");
        ListView list = screen.getListView();
        // The donation preference's position is found by identity in the list adapter, then
        // clicked with that position also used as the id.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == donate)
                list.performItemClick(null, i, i);
        // The IabHelper in this program reports billing unavailable on both setup and purchase. So
        // one toast reads ERROR, and the latest one reads Error Purchase.
        assertTrue(ShadowToast.showedToast("ERROR"));
        assertEquals("Error Purchase", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dashClockGetsTheFreeStorage() throws Exception {
        java.io.File sd = Environment.getExternalStorageDirectory();
        // StatFs is fed the real disk's figures in BLOCK_SIZE units. The int casts drop any
        // partial block.
        ShadowStatFs.registerStats(sd, (int) (sd.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (sd.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (sd.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        // Usable space is rounded down to whole blocks, as StatFs now reports it. With block size
        // B, a usable space of 2.5B bytes becomes 2B.
        String free = Formatter.formatFileSize(RuntimeEnvironment.getApplication(),
                sd.getUsableSpace() / ShadowStatFs.BLOCK_SIZE * ShadowStatFs.BLOCK_SIZE);

        Intent bind = new Intent("com.google.android.apps.dashclock.Extension");
        SlidingExplorerExtension service = Robolectric.buildService(SlidingExplorerExtension.class, bind).create().get();
        IExtension extension = IExtension.Stub.asInterface(service.onBind(bind));
        // The blocking queue lets the test wait up to five seconds for each update, whichever
        // thread publishes it.
        final BlockingQueue<ExtensionData> published = new LinkedBlockingQueue<>();
        // The host keeps only published data and ignores the other callbacks.
        extension.onInitialize(new IExtensionHost.Stub() {
            public void publishUpdate(ExtensionData data) {
                published.add(data);
            }

            public void addWatchContentUris(String[] uris) {}

            public void setUpdateWhenScreenOn(boolean on) {}

            public void removeAllWatchContentUris() {}
        }, false);
        extension.onUpdate(1);
        ExtensionData data = published.poll(5, TimeUnit.SECONDS);
        // The status is the formatted free space, the expanded title adds " - Available", the body
        // is the storage path, and a click opens MainActivity.
        assertTrue(data.visible());
        assertEquals(free, data.status());
        assertEquals(free + " - Available", data.expandedTitle());
        assertEquals(sd.toString(), data.expandedBody());
        assertEquals(MainActivity.class.getName(), data.clickIntent().getComponent().getClassName());

        // Storage used since: the next update reads the figures again.
        ShadowStatFs.registerStats(sd, 1000, 100, 10);
        // With 1000 total, 100 free and 10 available blocks registered, the status shows 10
        // blocks. So it follows the available count, not the free count.
        extension.onUpdate(1);
        assertEquals(Formatter.formatFileSize(RuntimeEnvironment.getApplication(), 10 * ShadowStatFs.BLOCK_SIZE),
                published.poll(5, TimeUnit.SECONDS).status());
    }
}
