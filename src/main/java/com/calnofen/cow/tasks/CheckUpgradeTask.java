/*
 * Checks the server for a newer build of the app off the main thread, downloads it into the cache
 * directory and offers to install it. doInBackground fills upgradeInfo and apkFile and returns
 * null on success, or returns the caught exception on failure. onPostExecute then runs on the main
 * thread with that value and shows the install dialog only when it is null. The download is kept
 * only when its signing certificates match those of the installed app.
 */
package com.calnofen.cow.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.calnofen.cowsdk.Client;

import io.swagger.client.ApiException;
import io.swagger.client.model.UpgradeInfo;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;

public class CheckUpgradeTask extends AsyncTask {
	
	private Activity activity;
	private String appid;
	private Long version;
	private UpgradeInfo upgradeInfo;
	private String apkFile;
	
	public CheckUpgradeTask(Activity activity, String appid, Long version) {
		this.activity = activity;
		this.appid = appid;
		this.version = version;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		Client client = Client.getInstance(activity.getApplicationContext());
		try {
			upgradeInfo = client.checkUpgrade(this.appid, this.version);
			File outputDir = activity.getApplicationContext().getCacheDir();
			// createTempFile adds a unique part between the prefix and the suffix, so repeated
			// checks for the same version do not overwrite each other's files.
			File outputFile = File.createTempFile("dangqi-" + upgradeInfo.getVersion(), ".apk", outputDir);
			FileUtils.copyURLToFile(new URL(upgradeInfo.getUrl()), outputFile);
			PackageManager pm = activity.getApplicationContext().getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(outputFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(activity.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
			// A null archiveInfo means the file could not be read as a package. In that case, or
			// on a mismatch, the file is deleted and the thrown exception is caught below and
			// returned as the result.
			if (archiveInfo == null || !sameSignatures(archiveInfo.signatures, installedInfo.signatures)) {
				outputFile.delete();
				throw new SecurityException("Downloaded APK signature does not match the installed application.");
			}
			apkFile = outputFile.getAbsolutePath();
			return null;			
		} catch (ApiException e) {
			// A 404 is logged as no newer version, and any other failure prints its trace. Either
			// way the exception is returned, so onPostExecute shows no dialog.
			if (e.getCode() == 404) {
				Log.i("com.calnofen.cow", "No newer version found.");
			} else {
				e.printStackTrace();
			}
			return e;
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result == null) {
			new AlertDialog.Builder(activity)
			.setTitle("版本升级")
			.setMessage("已下载最新版本，请点击更新！")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					// The installer cannot read the private cache directory, so the build goes by a
					// content URI that it is allowed to read.
					Uri  data = ApkProvider.getUri(new File(apkFile));
					intent.setDataAndType( data , "application/vnd.android.package-archive");  
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.startActivity(intent);
				}
			}).setNegativeButton(android.R.string.cancel, null)
			.setIcon(android.R.drawable.ic_dialog_info).show();
		}
	}

	/**
	 * Compares the two certificate lists as sets, so order and repeats are ignored: [A, B] against
	 * [B, A] matches, while [A] against [A, B] does not. A null or empty list on either side never
	 * matches.
	 */
	private static boolean sameSignatures(Signature[] a, Signature[] b) {
		if (a == null || b == null || a.length == 0 || b.length == 0) {
			return false;
		}
		return new HashSet<Signature>(Arrays.asList(a)).equals(new HashSet<Signature>(Arrays.asList(b)));
	}

	
}
