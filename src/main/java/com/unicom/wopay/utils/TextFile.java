/*
 * Reads a named asset as UTF-8 and returns its non-blank lines, trimmed, in file order. Any read
 * failure is logged and returns the lines read before it, so a missing asset gives an empty list.
 */
package com.unicom.wopay.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/** A text file of the app's assets, read line by line (UTF-8, blank lines skipped). */
public class TextFile {
	private final Context context;
	private final String name;

	public TextFile(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public ArrayList<String> getAlreadyReader() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().length() > 0) list.add(line.trim());
			}
			r.close();
		} catch (Exception e) {
			MyLog.e("TextFile", "read " + name + ": " + e);
		}
		return list;
	}
}
