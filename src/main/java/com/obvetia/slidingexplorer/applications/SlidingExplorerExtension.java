package com.obvetia.slidingexplorer.applications;

import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.obvetia.slidingexplorer.R;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

public class SlidingExplorerExtension extends DashClockExtension {
	 
	  private String path = Environment.getExternalStorageDirectory().toString();
	  /**
	   * path and stat are fixed when the instance is created. StatFs reports the figures captured
	   * at construction or at the last restat, which each reading does.
	   */
	  private StatFs stat = new StatFs(path);

	  public String AvailableMemory() {
	    stat.restat(path);
	    // Long arithmetic is required here: 1,000,000 blocks × 4096 bytes = 4,096,000,000, which
	    // is beyond int range.
	    long bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	    return Formatter.formatFileSize(this, bytesAvailable);
	  }
	  
	  @Override
	  protected void onUpdateData(int reason) {
	   
	    // Clicking the extension opens this app's launcher activity.
	    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.obvetia.slidingexplorer");
	    
	    publishUpdate(new ExtensionData()
						    .visible(true).icon(R.drawable.ic_launcher_action)
						    .status(AvailableMemory())
						    .expandedTitle(AvailableMemory()+" - Available")
						    .expandedBody(path)
						    .clickIntent(launchIntent));
	    setUpdateWhenScreenOn(true);
	  }
	  

	}
