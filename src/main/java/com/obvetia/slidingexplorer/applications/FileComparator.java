package com.obvetia.slidingexplorer.applications;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Comparator;

public class FileComparator implements Comparator<File> {

	Context mcontex;

	public FileComparator(Context context) {
		mcontex = context;
	}

	@Override
	public int compare(File lhs, File rhs) {

		// The sort mode is read from preferences on every comparison, so a changed setting applies
		// to the next sort. Values 0 and anything unknown use the default name order.
		int choiceSort = PreferenceManager.getDefaultSharedPreferences(mcontex).getInt("sort_selection", 0);
		int returnInt = 0;

		switch (choiceSort) {
		// Mode 1: directories before files, then case-insensitive names within each group.
		case 1:// alpha

			if (lhs.isDirectory() && !rhs.isDirectory()) {
				// Directory before non-directory
				returnInt = -1;
			} else if (lhs.isDirectory() && rhs.isDirectory() || !lhs.isDirectory() && !rhs.isDirectory()) {
				// Alphabetic order if both are directories or if both are files
				returnInt = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
			} else if (!lhs.isDirectory() && rhs.isDirectory()) {
				returnInt = 1;
			}
			break;

		// Mode 2: directories before files, then length() from largest to smallest. Equal lengths
		// compare as 0.
		case 2:// bigsmall

			if (lhs.isDirectory() && !rhs.isDirectory()) {
				// Directory before non-directory
				returnInt = -1;
			} else if (lhs.isDirectory() && rhs.isDirectory() || !lhs.isDirectory() && !rhs.isDirectory()) {
				// Largest first if both are directories or if both are files

				if (rhs.length() < lhs.length()) {
					returnInt = -1;
				} else if (rhs.length() > lhs.length()) {
					returnInt = 1;
				}
			} else if (!lhs.isDirectory() && rhs.isDirectory()) {
				returnInt = 1;
			}
			break;
		// Mode 3: files before directories, then length() from smallest to largest.
		case 3://smallbig

			if (lhs.isDirectory() && !rhs.isDirectory()) {
				// Directory after non-directory
				returnInt = 1;
			} else if (lhs.isDirectory() && rhs.isDirectory() || !lhs.isDirectory() && !rhs.isDirectory()) {
				// Smallest first if both are directories or if both are files

				if (rhs.length() < lhs.length()) {
					returnInt = 1;
				} else if (rhs.length() > lhs.length()) {
					returnInt = -1;
				}
			} else if (!lhs.isDirectory() && rhs.isDirectory()) {
				returnInt = -1;
			}
			break;

		// Mode 4: files before directories, then the most recent lastModified first.
		case 4:// newer first

			if (lhs.isDirectory() && !rhs.isDirectory()) {
				// Directory after non-directory
				returnInt = 1;
			} else if (lhs.isDirectory() && rhs.isDirectory() || !lhs.isDirectory() && !rhs.isDirectory()) {
				// Most recently modified first if both are directories or if both are files

				if (rhs.lastModified() > lhs.lastModified()) {
					returnInt = 1;
				} else if (rhs.lastModified() < lhs.lastModified()) {
					returnInt = -1;
				}
			} else if (!lhs.isDirectory() && rhs.isDirectory()) {
				returnInt = -1;
			}
			break;

		default:
			// Case-insensitive name order, with directories and files mixed together.
			returnInt = lhs.getName().compareToIgnoreCase(rhs.getName());
			break;
		}

		return returnInt;
	}
}
