/*
 * Looks for a removable SD card at a fixed list of mount points, but only when the primary
 * external storage is not removable. The first existing path in list order wins, and null is
 * returned if none is found.
 */
package com.obvetia.slidingexplorer.applications;

import android.content.Context;
import android.os.Environment;

public class ExternalStorage {

	Context mContext;

	public ExternalStorage(Context context) {
		mContext = context;
	}

	public ExternalStorage() {
	}

	public File getSD() {
		
		File sdCard = null;
		
		File extSdCardPathOne = new File("/mnt/sdcard/sd");
		File extSdCardPathTwo = new File("/mnt/external_sd");
		File extSdCardPathThree = new File("/mnt/sdcard-ext");
		File extSdCardPathFour = new File("/mnt/extSdCard/");
		File extSdCardPathFive = new File("/storage/sdcard1");

		if(needSd()){
			if(extSdCardPathOne.exists()){
				sdCard = extSdCardPathOne;
			}else if(extSdCardPathTwo.exists()){
				sdCard = extSdCardPathTwo;
			}else if(extSdCardPathThree.exists()){
				sdCard = extSdCardPathThree;
			}else if(extSdCardPathFour.exists()){
				sdCard = extSdCardPathFour;
			}else if(extSdCardPathFive.exists() && !extSdCardPathFive.equals(Environment.getExternalStorageDirectory())){
				sdCard = extSdCardPathFive;
			}
		}
		
		return sdCard;
		
	}
	
	public boolean needSd(){
		return !Environment.isExternalStorageRemovable();
	}
}
