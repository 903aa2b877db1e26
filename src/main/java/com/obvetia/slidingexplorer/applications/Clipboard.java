package com.obvetia.slidingexplorer.applications;

import android.content.Context;
import android.widget.Toast;

import com.obvetia.slidingexplorer.adapters.FileListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Files waiting to be pasted, either copied or cut. A paste of cut files moves them and empties
 * the clipboard; copied files stay for further pastes.
 */
public class Clipboard {

	public enum Type {
		COPY, CUT
	}

	private final List<File> mFiles = new ArrayList<File>();
	private Type mType = Type.COPY;

	/**
	 * Starts a new copy or cut: the files held before are dropped.
	 */
	public void setType(Type type) {
		mFiles.clear();
		mType = type;
	}

	public void add(File file) {
		if (!mFiles.contains(file)) {
			mFiles.add(file);
		}
	}

	/**
	 * A copy of the files held, in the order they were added.
	 */
	public List<File> getFiles() {
		return new ArrayList<File>(mFiles);
	}

	public boolean canPaste(File folder) {
		return !mFiles.isEmpty() && folder.isDirectory();
	}

	/**
	 * Copies, or for CUT moves, every held file and folder into folder and adds each to the list.
	 */
	public void performPaste(Context context, FileListAdapter adapter, File folder) {
		for (File file : mFiles) {
			try {
				if (mType == Type.CUT) {
					FileUtils.moveToDirectory(file, folder, false);
				} else if (file.isDirectory()) {
					FileUtils.copyDirectoryToDirectory(file, folder);
				} else {
					FileUtils.copyFileToDirectory(file, folder);
				}
				adapter.add(new File(folder, file.getName()));
			} catch (IOException e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		if (mType == Type.CUT) {
			clear();
		}
	}

	public void clear() {
		mFiles.clear();
	}
}
