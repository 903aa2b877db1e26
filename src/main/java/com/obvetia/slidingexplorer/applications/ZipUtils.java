package com.obvetia.slidingexplorer.applications;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes zip archives of files and folders. Entry names are relative to the folder that holds
 * each selected item, so a selected folder keeps its own name inside the archive.
 */
public class ZipUtils {

	public interface ProgressCallback {
		void onIncrement();
	}

	/**
	 * The number of files the archive will hold, counting the files inside selected folders.
	 */
	public static int getTotalFileCount(List<File> files) {
		int count = 0;
		for (File file : files) {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				count += children == null ? 0 : getTotalFileCount(Arrays.asList(children));
			} else {
				count++;
			}
		}
		return count;
	}

	public static void zip(List<File> files, File archive, ProgressCallback callback) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
			for (File file : files) {
				add(out, file, file.getName(), callback);
			}
		}
	}

	private static void add(ZipOutputStream out, File file, String name, ProgressCallback callback) throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					add(out, child, name + "/" + child.getName(), callback);
				}
			}
		} else {
			ZipEntry entry = new ZipEntry(name);
			entry.setTime(file.lastModified());
			out.putNextEntry(entry);
			Files.copy(file.toPath(), out);
			out.closeEntry();
			callback.onIncrement();
		}
	}
}
