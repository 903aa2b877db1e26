/*
 * Application subclass holding process-wide state. At creation it sets the shared ImageLoader's
 * default to memory caching with a view reset before each load, and creates the clipboard and a
 * string table. Each typeface getter loads its font asset once and reuses it from a static cache.
 * A root shell is started lazily on first request, and copyFile and getCopyFile store and read
 * back one path.
 */
package com.obvetia.slidingexplorer.applications;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Hashtable;

import org.sufficientlysecure.rootcommands.RootCommands;
import org.sufficientlysecure.rootcommands.Shell;

public class App extends Application {

	/**
	 * Static, so loaded fonts outlive any one App instance; the keys are labels chosen by each
	 * getter, not the asset file names.
	 */
	private static final Hashtable<String, Typeface> cacheTypeFace = new Hashtable<String, Typeface>();
	private Clipboard mClipboard;
	private Shell mshell;

	private String filePath;

	private Hashtable<String, String> mTable;

	@Override
	public void onCreate() {
		super.onCreate();
		//ImageLoader stuff
		  DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).build();

	       ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
	               .defaultDisplayImageOptions(defaultOptions).build();

	      // ImageLoader must be initialised once before any view loads images through it, and
	      // Application.onCreate runs before any activity.
	      ImageLoader.getInstance().init(config);
		mClipboard = new Clipboard();
		mTable = new Hashtable<String,String>();
	}

	public Typeface getPrimaryTypeFace() {
		Typeface tf;
		if (cacheTypeFace.containsKey("Roboto-Reg")) {
			tf = cacheTypeFace.get("Roboto-Reg");
		} else {
			tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Regular.ttf");
			cacheTypeFace.put("Roboto-Reg", tf);
		}
		return tf;
	}

	public Typeface getSecondaryTypeFace() {
		Typeface tf;
		if (cacheTypeFace.containsKey("Roboto-Light")) {
			tf = cacheTypeFace.get("Roboto-Light");
		} else {
			tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Light.ttf");
			cacheTypeFace.put("Roboto-Light", tf);
		}
		return tf;
	}

	public Typeface getMaterialIconFont() {
		Typeface tf;
		if (cacheTypeFace.containsKey("Material")) {
			tf = cacheTypeFace.get("Material");
		} else {
			tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "material.ttf");
			cacheTypeFace.put("Material", tf);
		}
		return tf;
	}

	public Clipboard getClipboard() {
		return mClipboard;
	}

	/**
	 * Casts the application context, so this works only when the manifest declares App as the
	 * application class; otherwise it throws ClassCastException.
	 */
	public static App get(Context context) {
		return (App) context.getApplicationContext();
	}

	public Shell getShell() {
		// If root is refused or the shell fails to start, the exception is only printed, mshell
		// stays null and null is returned; the next call tries again.
		if (mshell == null) {
			try {

				if (!RootCommands.rootAccessGiven()) {
					throw new Exception("Root access denied");
				}
				mshell = Shell.startRootShell();

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mshell;
	}
	
	public void copyFile(String path){
		filePath = path;
	}
	
	public String getCopyFile(){
		// Returns the literal "Error" when copyFile has not been called or was given null.
		return filePath == null? "Error":filePath;
	}
	
	public Hashtable<String, String> getTable(){
		return mTable;
	}
}
