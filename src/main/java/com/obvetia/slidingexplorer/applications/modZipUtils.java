/*
 * Reads a zip archive through ZipFile and writes each entry to a path made by joining the target
 * folder and the entry's name.
 */
package com.obvetia.slidingexplorer.applications;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts zip archives.
 */
public class modZipUtils {

	/**
	 * Writes every entry of archive under folder, creating the folders the entries need.
	 */
	public static void extract(File archive, File folder) throws IOException {
		try (ZipFile zip = new ZipFile(archive)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parent folders are made for file entries too, since an archive may list a
					// file before, or without, an entry for its folder; an existing file at the
					// target is overwritten.
					target.getParentFile().mkdirs();
					try (InputStream in = zip.getInputStream(entry)) {
						Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}
}
