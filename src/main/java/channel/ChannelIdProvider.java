/*
 * Reads the CHANNEL entry from the application's manifest meta-data through the package manager,
 * and gives null both when no meta-data exists and when the package lookup fails.
 */
package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public abstract class ChannelIdProvider {

    /**
     * The CHANNEL meta-data of the application in the manifest, or null when there is none.
     */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString also gives null when the key is missing or holds no string.
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
