/*
 * Returns the primary external storage first, only when its state reports mounted, then a
 * removable card when ExternalStorage finds one. The list is empty when neither is available, and
 * a null from getSD adds nothing.
 */
package com.obvetia.slidingexplorer.utils;

import android.os.Environment;

import com.obvetia.slidingexplorer.applications.ExternalStorage;
import com.obvetia.slidingexplorer.applications.File;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes that are mounted: the primary external storage and a removable card.
 */
public class StorageUtils {

    public static List<File> getStorageList() {
        List<File> storage = new ArrayList<File>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storage.add(new File(Environment.getExternalStorageDirectory()));
        }
        File sd = new ExternalStorage().getSD();
        if (sd != null) {
            storage.add(sd);
        }
        return storage;
    }
}
