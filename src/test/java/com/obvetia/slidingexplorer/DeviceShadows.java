package com.obvetia.slidingexplorer;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper and print services, for every Robolectric run of the app
 * (robolectric.properties names them). Robolectric 4.18.1's own WallpaperManager shadow names a
 * class that SDK 35 lacks, so WallpaperManager cannot load with it, and its print service takes
 * no job. These keep what reaches them; a test may make the wallpaper fail as a full disk does.
 */
public class DeviceShadows {

    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        static Bitmap bitmap;
        static IOException failure;

        @Implementation
        protected void setBitmap(Bitmap set) throws IOException {
            if (failure != null)
                throw failure;
            bitmap = set;
        }
    }

    @Implements(PrintManager.class)
    public static class Print {
        static String jobName;
        static PrintDocumentAdapter document;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobName = name;
            document = adapter;
            return null;
        }
    }
}
