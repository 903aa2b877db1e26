/*
 * Static helpers that split a file name into base and extension, and create folders or empty files
 * under a given parent path, logging failures instead of throwing.
 */
package com.obvetia.slidingexplorer.applications;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obvetia.slidingexplorer.fragments.FileListFragment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileOperations {
	
	public static String getFileType(File file){
		String fileType = "";
		

		if (file.isFile()) {
			
			String listItem = file.getName();

			// The extension keeps its dot and comes from the last dot: "a.tar.gz" gives ".gz",
			// while names without a dot, and directories, give an empty string.
			int index = listItem.lastIndexOf('.');

			if (index > -1) {
				fileType = listItem.substring(index);
			}
			
		}
		
		return fileType;
	}
	
	public static String getOnlyFileName(File file){
		
		String mFileName = file.getName();
		
		String onlyFileName = "";

		int index = mFileName.lastIndexOf('.');

		// Cuts before the last dot, so "a.tar.gz" gives "a.tar"; a name with no dot yields an
		// empty string, not the whole name.
		if (index > -1) {
			onlyFileName = mFileName.substring(0, index);
		}
		
		
		return onlyFileName;
	}
	
	
	public static File createFolder(Context con, String name, String path) {

		File folder = new File(path + File.separator + name);
		// The directory and any missing parents are created here, before any of the branches below
		// runs.
		folder.mkdirs();

		if (path.equals(null)) {
			Toast.makeText(con, "Sorry Can't do that here..", Toast.LENGTH_LONG).show();
		}
		else if (folder.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath()) || 
				folder.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			try {
				FileUtils.forceMkdir(folder);
				Log.v("Creating File", "Created");
			}
			catch (Exception k) {
				
				Log.v("Creating File", k + " ");
			}
		}else{
			
			try {
				FileOutputStream myFile = new FileOutputStream(folder);
				File newFile = FileListFragment.adapter.getItem(1);
			} catch (FileNotFoundException k) {
			}
		}
		
		return folder;
	}

	public static File createFile(Context con, String filename, String path) {

		File file = new File(path + File.separator + filename);

		try {
			// Opening and closing the stream creates an empty file, or truncates one that already
			// exists; the File is returned even if this failed.
			FileOutputStream myFile = new FileOutputStream(file);
			myFile.close();
		} catch (IOException k) {
			Log.v("Creating File", k + " ");
		}
		return file;
	}

}
