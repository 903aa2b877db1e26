package com.obvetia.slidingexplorer.applications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obvetia.slidingexplorer.R;
import com.obvetia.slidingexplorer.UI.MainActivity;
import com.obvetia.slidingexplorer.adapters.FileAdapter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.sufficientlysecure.rootcommands.Shell;
import org.sufficientlysecure.rootcommands.command.SimpleCommand;

/**
 * A java.io.File with the details the lists show, and root access for paths the app cannot reach
 * on its own. A header File is only a title row of the drawer.
 */
public class File extends java.io.File {

	private boolean isHeader;
	private boolean externalSd;

	public File(String path) {
		super(path);
	}

	public File(java.io.File file) {
		super(file.getPath());
	}

	public File(java.io.File parent, String child) {
		super(parent, child);
	}

	public File(String parent, String child) {
		super(parent, child);
	}

	public File(String title, boolean header) {
		super(title);
		isHeader = header;
	}

	/**
	 * Null when the folder cannot be read, as for java.io.File.
	 */
	@Override
	public File[] listFiles() {
		String[] names = list();
		if (names == null) {
			return null;
		}
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(this, names[i]);
		}
		return files;
	}

	@Override
	public File getParentFile() {
		String parent = getParent();
		return parent == null ? null : new File(parent);
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setExternalSd(boolean externalSd) {
		this.externalSd = externalSd;
	}

	public boolean isExternalSd() {
		return externalSd;
	}

	/**
	 * The extension with its dot, "" for a folder or a name without one.
	 */
	public String getExtension() {
		return FileOperations.getFileType(this);
	}

	/**
	 * The name up to its last dot, or the whole name when it has none.
	 */
	public String getFileNameNoExtension() {
		int dot = getName().lastIndexOf('.');
		return dot > 0 ? getName().substring(0, dot) : getName();
	}

	private String getMimeType() {
		return URLConnection.guessContentTypeFromName(getName());
	}

	public boolean isImage() {
		return getMimeType() != null && getMimeType().startsWith("image/");
	}

	public int getFileCount() {
		String[] names = list();
		return names == null ? 0 : names.length;
	}

	public String getFileDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(lastModified()));
	}

	public String lastModifiedDate() {
		return getFileDate();
	}

	public String getReadableFileSize() {
		return FileUtils.byteCountToDisplaySize(length());
	}

	/**
	 * The drawable shown for this file on a home-screen shortcut.
	 */
	public int getThumbnail(Context context) {
		String mime = getMimeType() == null ? "" : getMimeType();
		if (mime.startsWith("audio/") || getName().endsWith(".ogg")) {
			return R.drawable.icon_mp3;
		} else if (isImage()) {
			return R.drawable.icon_png;
		} else if (mime.startsWith("video/")) {
			return R.drawable.icon_avi;
		} else if (getName().endsWith(".apk")) {
			return R.drawable.icon_apk;
		} else if (FileAdapter.isArchive(getName())) {
			return R.drawable.icon_archive;
		} else if (FileAdapter.isDocument(getName())) {
			return R.drawable.icon_text;
		}
		return R.drawable.icon_default;
	}

	public static int getThemedFolderIcon(String theme) {
		return FileAdapter.getThemedIcon(theme);
	}

	/**
	 * "<icon glyph>-<colour>" for a row on a light background.
	 */
	public String getThumbnailLight(Context context) {
		return getThumbnailGlyph() + "-" + getThumbnailColour(false);
	}

	/**
	 * "<icon glyph>-<colour>" for a row on a dark background.
	 */
	public String getThumbnailDark(Context context) {
		return getThumbnailGlyph() + "-" + getThumbnailColour(true);
	}

	private String getThumbnailGlyph() {
		int icon = getThumbnail(null);
		if (icon == R.drawable.icon_mp3) return "m";
		if (icon == R.drawable.icon_avi) return "v";
		if (icon == R.drawable.icon_apk) return "a";
		if (icon == R.drawable.icon_archive) return "z";
		if (icon == R.drawable.icon_text) return "t";
		return "d";
	}

	private String getThumbnailColour(boolean dark) {
		int icon = getThumbnail(null);
		if (icon == R.drawable.icon_mp3) return dark ? "#ff8a80" : "#d32f2f";
		if (icon == R.drawable.icon_avi) return dark ? "#ea80fc" : "#7b1fa2";
		if (icon == R.drawable.icon_apk) return dark ? "#b9f6ca" : "#388e3c";
		if (icon == R.drawable.icon_archive) return dark ? "#ffd180" : "#e65100";
		if (icon == R.drawable.icon_text) return dark ? "#80d8ff" : "#1976d2";
		return dark ? "#e0e0e0" : "#616161";
	}

	/**
	 * True when root mode is on and the app cannot read this path by itself.
	 */
	public boolean requiresRootAccess() {
		return MainActivity.rootEnabled && !canRead();
	}

	/**
	 * Remounts the file system holding this path read-write through root when it is read-only.
	 */
	public void mount(Context context) {
		String path = getAbsolutePath() + "/";
		String mountPoint = "/";
		boolean readOnly = false;
		try (BufferedReader mounts = new BufferedReader(new FileReader("/proc/mounts"))) {
			String line;
			while ((line = mounts.readLine()) != null) {
				String[] parts = line.split(" ");
				String point = parts[1].endsWith("/") ? parts[1] : parts[1] + "/";
				if (path.startsWith(point) && parts[1].length() >= mountPoint.length()) {
					mountPoint = parts[1];
					readOnly = parts[3].startsWith("ro");
				}
			}
		} catch (IOException e) {
			return;
		}
		if (readOnly) {
			runAsRoot("mount -o remount,rw '" + mountPoint + "'", context);
		}
	}

	/**
	 * Runs the command in a root shell of its own; true when it exits with 0.
	 */
	public boolean runAsRoot(String command) {
		try {
			return run(Shell.startRootShell(), command);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs the command through the app's root shell; true when it exits with 0.
	 */
	public boolean runAsRoot(String command, Context context) {
		Shell shell = App.get(context).getShell();
		try {
			return shell != null && run(shell, command);
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean run(Shell shell, String command) throws Exception {
		SimpleCommand simpleCommand = new SimpleCommand(command);
		shell.add(simpleCommand).waitForFinish();
		return simpleCommand.getExitCode() == 0;
	}

	/**
	 * Opens the file with a viewer for its type, any viewer when the type is unknown.
	 */
	public void open(Activity activity) {
		String mime = getMimeType();
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(this), mime == null ? "*/*" : mime);
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, "Cannot open file type..", Toast.LENGTH_LONG).show();
		}
	}
}
