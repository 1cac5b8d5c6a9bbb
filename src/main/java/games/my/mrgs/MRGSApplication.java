/*
 * Reads the app's version name and build number once, in the constructor, from the package
 * manager; the getters only return those stored values.
 */
package games.my.mrgs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The app's version name and version code, read from its package.
 */
public class MRGSApplication {
    private final String applicationVersion;
    private final String applicationBuild;

    public MRGSApplication(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            applicationVersion = info.versionName;
            // API 28 and later report a long version code through getLongVersionCode, while older
            // releases only have the int versionCode field; either one is kept as its decimal
            // string.
            applicationBuild = String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Couldn't read the app's package info", e);
        }
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getApplicationBuild() {
        return applicationBuild;
    }
}
