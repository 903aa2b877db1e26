package com.obvetia.slidingexplorer.applications;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads an ls -l style permission string for one file and applies chmod through root.
 */
public class PermissionsParser {

	private File selectedFile;
	/**
	 * No rights are shown until a listing line is read.
	 */
	private String permissions = "----------";
	private String ownerPermissions;
	private String groupPermissions;
	private String othersPermissions;
	/**
	 * Fixed strings reported for paths under primary external storage, where no shell listing is
	 * run.
	 */
	private final String exDir = "drwxrwx---";
	private final String exFile = "-rw-rw----";
	private Context context;
	
	public PermissionsParser(File file, Context ctx) {
		selectedFile = file;
		context = ctx;
	}
	
	public PermissionsParser(File file, String ownerP, String groupP, String othersP, Context ctx ) {
		selectedFile = file;
		ownerPermissions = ownerP;
		groupPermissions = groupP;
		othersPermissions = othersP;
		context = ctx;
	}

	public String getPermissions() {
		String line = "";
		// Any path that does not contain the external storage path is listed through su by running
		// ls -ld on it.
		if(!selectedFile.getAbsolutePath().contains(Environment.getExternalStorageDirectory().getPath())){
			try {

				// Single-quote the path so the shell treats it as one literal argument
				String quotedPath = "'" + selectedFile.getAbsolutePath().replace("'", "'\\''") + "'";
				// The quoting turns a path such as /data/it's into '/data/it'\''s'.
				String command = "ls -ld " + quotedPath;
				String[] arrayCommand = new String[] { "su", "-c", command };
				Process p = Runtime.getRuntime().exec(arrayCommand);
				InputStream in = p.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				while ((line = br.readLine()) != null) {
					permissions = line;
					// The first listing line whose text contains the file name is taken.
					if (line.contains(selectedFile.getName())) {
						permissions = line;
						break;
					}
				}
				// No matching entry: fall back to the last line read
				if (line == null) {
					line = permissions;
				}
				br.close();
				p.destroy();
			} catch (IOException ex) {
				line = ex.getMessage();
			}
			
		}else{
			if(selectedFile.isDirectory()){
				line = exDir;
				permissions = line;
			}else{
				line = exFile;
				permissions = line;
			}
		}

		return line;

	}

	/**
	 * Expects ls form: index 0 is the type, 1–3 owner, 4–6 group, 7–9 others. For example,
	 * "drwxrwx---" gives "rwx", "rwx" and "---". getPermissions() must have run first so that
	 * permissions is set.
	 */
	public String getOwnerPermissions() {
		ownerPermissions = permissions.substring(1, 4);
		return ownerPermissions;
	}

	public String getGroupPermissions() {
		groupPermissions = permissions.substring(4, 7);
		return groupPermissions;
	}

	public String getOthersPermissions() {
		othersPermissions = permissions.substring(7, 10);
		return othersPermissions;
	}

	/**
	 * Builds one octal digit from a triplet: "rw-" gives 4+2 = 6, and "r-x" gives 5. Only the
	 * presence of each letter counts, not its position.
	 */
	public int getChmodCount(String permissions) {
		int chmod = 0;
		if (permissions.contains("r")) {
			chmod += 4;
		}
		if (permissions.contains("w")) {
			chmod += 2;
		}
		if (permissions.contains("x")) {
			chmod += 1;
		}
		return chmod;
	}
	
	public String setPermissions(int ownerChmod, int groupChmod, int othersChmod) {
		String executableCommand = "";
		// The digits are concatenated, so each must be 0–7. For example, 6, 4, 4 gives "644".
		String chMod = "" + ownerChmod + groupChmod + othersChmod;
		// Single-quote the path so the shell treats it as one literal argument
		String quotedPath = "'" + (selectedFile.getParent() + "/" + selectedFile.getName()).replace("'", "'\\''") + "'";
		executableCommand = "chmod " + chMod + " " + quotedPath;
		
		try {
			// Exceptions are swallowed, and the command string is returned either way.
			selectedFile.runAsRoot(executableCommand, context);
		}catch (Exception ex) {}
		
		return executableCommand;
	}

}
