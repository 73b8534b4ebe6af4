package com.calnofen.cow.tasks;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands a build that CheckUpgradeTask downloaded into the private cache directory to the
 * installer, which may read it only through the content URI granted to it.
 */
public class ApkProvider extends ContentProvider {
	public static final String AUTHORITY = "com.calnofen.cow.apk";

	/**
	 * Only the file name goes into the URI, so openFile finds the file only if it sits directly in
	 * getCacheDir().
	 */
	public static Uri getUri(File apk) {
		return Uri.parse("content://" + AUTHORITY + "/" + apk.getName());
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File apk = new File(getContext().getCacheDir(), uri.getLastPathSegment());
		// The mode argument is not used; the file is always opened read-only, and a missing file
		// raises FileNotFoundException.
		return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// The same type for every URI, whatever the file served.
		return "application/vnd.android.package-archive";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
