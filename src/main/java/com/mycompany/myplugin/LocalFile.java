/*
 * Wraps one file, named by the caller, inside the app's private files folder; it gives the file's
 * path and replaces its whole content on each write.
 */
package com.mycompany.myplugin;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

// A file of the given name in the app's files folder
public class LocalFile {
	private File file;

	public LocalFile(Context context, String name) {
		file = new File(context.getFilesDir(), name);
	}

	public String getPathFile() {
		return file.getPath();
	}

	public void writefile(String content) {
		try {
			// false means overwrite, not append; a failed write is only logged, so callers get no
			// error back.
			FileWriter writer = new FileWriter(file, false);
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			Log.e("LocalFile", e.toString());
		}
	}
}
