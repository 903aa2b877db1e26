/*
 * A single Robolectric run with native graphics, so drawing the window yields real pixels. The
 * steps must run in order. Storage is redirected before MainActivity exists, and the main looper
 * is idled before the window is drawn and read. Next, StatFs figures are registered before the
 * extension is asked for an update. If -Dstorage is not given, System.getProperty returns null and
 * new File(null) throws NullPointerException before anything starts.
 */
package com.obvetia.slidingexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.obvetia.slidingexplorer.UI.MainActivity;
import com.obvetia.slidingexplorer.applications.SlidingExplorerExtension;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's start, not a test: Robolectric is the device. The folder given as -Dstorage becomes
 * the external storage, MainActivity starts as the launcher starts it, and the window is saved
 * as target/screen.png while the title and the list's rows are printed. Then it does DashClock's
 * part for the extension and prints the data that the extension publishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // This runs before the activity is built, so MainActivity lists the given folder from its
        // first pass.
        ShadowEnvironment.setExternalStorageDirectory(new java.io.File(System.getProperty("storage")).toPath());

        // The intent matches what a launcher sends: MAIN action, LAUNCHER category, explicit
        // component.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obvetia.slidingexplorer", MainActivity.class.getName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Running queued main-thread work fills the list before the window is drawn and read.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws
        // IllegalArgumentException if either side is zero.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Title: " + activity.getActionBar().getTitle());
        // The content frame must hold a ListFragment, or the cast fails.
        ListView list = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        // getChildCount counts only the row views laid out in the window, so rows beyond the
        // visible area are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.directory_size)).getText());
        }
        System.out.println("Screenshot: target/screen.png");

        // DashClock's part: the device reports the folder's disk, and the extension is bound,
        // initialised and asked for an update as DashClock asks it.
        java.io.File sd = Environment.getExternalStorageDirectory();
        // The block figures come from the real disk behind the folder, so the published free space
        // matches that disk.
        ShadowStatFs.registerStats(sd, (int) (sd.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (sd.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (sd.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        Intent bind = new Intent("com.google.android.apps.dashclock.Extension");
        IExtension extension = IExtension.Stub.asInterface(
                Robolectric.buildService(SlidingExplorerExtension.class, bind).create().get().onBind(bind));
        // A latch of one is released by the first published update.
        final CountDownLatch published = new CountDownLatch(1);
        extension.onInitialize(new IExtensionHost.Stub() {
            public void publishUpdate(ExtensionData data) {
                System.out.println("DashClock: visible=" + data.visible() + ", status=" + data.status()
                        + ", expandedTitle=" + data.expandedTitle() + ", expandedBody=" + data.expandedBody()
                        + ", clickIntent=" + data.clickIntent());
                published.countDown();
            }

            public void addWatchContentUris(String[] uris) {}

            public void setUpdateWhenScreenOn(boolean on) {}

            public void removeAllWatchContentUris() {}
        }, false);
        extension.onUpdate(DashClockExtension.UPDATE_REASON_INITIAL);
        // If nothing is published within ten seconds, await simply returns and the run ends with
        // no DashClock line.
        published.await(10, TimeUnit.SECONDS);
    }
}
