/*
 * Reads the Android secure-settings ID of the device from a given Context.
 */
package com.calnofen.cowsdk;

import android.content.Context;
import android.provider.Settings;

public class AndroidUtils {
    static public String getDeviceId(Context con) {
        return Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
