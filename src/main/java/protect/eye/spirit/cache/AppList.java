package protect.eye.spirit.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps, and the names of downloaded files.
 */
public class AppList {
    private static AppList instance;
    /** Installed packages (PackageInfo). */
    public static List installedPackages;
    /** Names of the installed packages. */
    public static List packageNames;
    /** The launcher activities (ResolveInfo). */
    public static List resolvedApps;

    /**
     * The package lists are reloaded on every call, not only the first. The results go into the
     * static fields, while the instance itself holds nothing.
     */
    public static AppList getInstance(Context context) {
        if (instance == null) {
            instance = new AppList();
        }
        PackageManager pm = context.getPackageManager();
        List packages = pm.getInstalledPackages(0);
        List names = new ArrayList();
        for (Object info : packages) {
            names.add(((PackageInfo) info).packageName);
        }
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        resolvedApps = pm.queryIntentActivities(main, 0);
        packageNames = names;
        installedPackages = packages;
        return instance;
    }

    /** The last part of a download address: the downloaded file's name. */
    public static String fileName(String url) {
        // For example, ".../a/app.apk" gives "app.apk". A url without "/" gives itself (-1 + 1 =
        // 0), and one ending in "/" gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean noFileNamed(String name, int id) {
        return !hasFileNamed(name, id);
    }

    public static boolean hasFileNamed(String name, int id) {
        // Looks in the folder of record id; for example, id 3 looks under EyeSpirit/apps/3 on
        // external storage.
        return new File(AppSettings.getDownloadPath(id), name).exists();
    }
}
