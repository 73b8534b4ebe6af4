/*
 * Reads a whole asset file into a string.
 */
package com.calnofen.cow.city;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * The whole asset as UTF-8 text, or "" when it cannot be read.
	 */
	public static String readAssets(Context context, String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1, so the size need not be known in
			// advance.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on success and failure; in is still null when open itself threw.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
