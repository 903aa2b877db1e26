/*
 * Keeps shortcut paths in the default shared preferences under "shortcuts" as one comma-joined
 * string of absolute paths. add and remove each reread the whole list, change it and write all of
 * it back.
 */
package com.obvetia.slidingexplorer.applications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class Shortcuts {

	public static ArrayList<File> getAll(Context context) {
		ArrayList<File> files = new ArrayList<File>();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String shortcutsValue = pref.getString("shortcuts", null);
		if(shortcutsValue==null){
			return files;
		}
		// Writers leave a trailing comma, which split drops, and blank pieces are skipped, so
		// "/a,/b," yields /a and /b.
		String[] shortcuts = shortcutsValue.split(",");
		for(String shortcut : shortcuts){
			if(shortcut!=null && !shortcut.trim().isEmpty()){
				files.add(new File(shortcut));
			}
		}
		return files;
	}

	public static boolean add(Context context,File f) {
		
		// Rejects a path that is already stored, comparing absolute paths, so each path appears at
		// most once.
		if(!placeable(context,f)){
			return false;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<File> files = getAll(context);
		files.add(f);
		String toSet = "";
		for(File file : files){
			toSet+=file.getAbsolutePath() + ",";
		}
		// commit writes synchronously, so a getAll call that follows sees the new list.
		pref.edit().putString("shortcuts", toSet).commit();
		return true;
	}

	public static void remove(Context context,File f) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<File> files = getAll(context);
		for(int i = 0;i<files.size();i++){
			if(files.get(i).getAbsolutePath().equals(f.getAbsolutePath())){
				files.remove(i);
			}
		}
		String toSet = "";
		for(File file : files){
			toSet+=file.getAbsolutePath() + ",";
		}
		pref.edit().putString("shortcuts", toSet).commit();
	}
	
	public static boolean placeable(Context c, File f) {
		boolean placeable = true;
		List<File> files = getAll(c);
		for (File fi : files) {
			if (fi.getAbsolutePath().equals(f.getAbsolutePath())) {
				placeable = false;
				break;
			}
		}
		return placeable;
	}

}
