// Stand-in for Umeng's com.umeng.update.UmengUpdateAgent. Its update server can't be reached, so
// a check finds no update; the app's own check (CheckUpgradeTask) is separate.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static boolean updateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update check (only on wifi: " + updateOnlyWifi + "): no update");
    }
}
