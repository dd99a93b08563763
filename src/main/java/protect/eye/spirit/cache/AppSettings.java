package protect.eye.spirit.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The grid's list, network state, download folders and files.
 */
public class AppSettings {

    /** The records of the grid's list from the online parameters, or null when none is stored. */
    public static String[] getSyncInfo(Context context) {
        String list = MobclickAgent.getConfigParams(context, Constants.SYNC_INFO_KEY);
        // A missing or blank list gives null rather than an empty array.
        if (list == null || list.trim().length() == 0) {
            return null;
        }
        // Only the outer whitespace is trimmed here. Each record is trimmed again by LoadAppsTask.
        return list.trim().split(Constants.RECORD_SEPARATOR);
    }

    public static void saveState(Context context, int state) {
        // commit writes synchronously, blocking the caller until the value is stored.
        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(Constants.STATE_KEY, state).commit();
    }

    public static void showOfflineMessage(Context context) {
        showToast(context, Constants.OFFLINE_MESSAGE);
    }

    /** A grid download of that address finished: its cell shows its title again. */
    public static void showMessage(String url) {
        // An address with no registered progress bar is ignored. The three maps must be filled
        // together, or the other two lookups fail. The calls touch views, so this must run on the
        // main thread.
        if (AppState.progressMap.get(url) != null) {
            ((View) AppState.progressMap.get(url)).setVisibility(View.GONE);
            ((View) AppState.percentMap.get(url)).setVisibility(View.GONE);
            ((View) AppState.titleMap.get(url)).setVisibility(View.VISIBLE);
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void promptNoNetwork(Context context) {
        showToast(context, Constants.NO_NETWORK_MESSAGE);
    }

    /** "wifi", the access point's name on a mobile network, or null offline. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        // A mobile connection without extra info also counts as "wifi".
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getExtraInfo() == null) {
            return "wifi";
        }
        // The name is lower-cased so that it compares against the lower-case names in PROXY_APNS.
        return info.getExtraInfo().toLowerCase();
    }

    /** Whether the access point is a wap one, reached through a proxy. */
    public static boolean isProxyNetwork(Context context) {
        String type = getNetworkType(context);
        // Offline the type is null and equals no name, so the result is false.
        for (String apn : Constants.PROXY_APNS) {
            if (apn.equals(type)) {
                return true;
            }
        }
        return false;
    }

    public static String getDownloadPath(int id) {
        // For example, id 7 gives <external storage>/EyeSpirit/apps/7.
        return Environment.getExternalStorageDirectory() + "/" + Constants.APP_DIR + id;
    }

    public static File getDownloadDir(int id) {
        return new File(getDownloadPath(id));
    }

    /** Whether the file is a whole installer package; a truncated or broken one fails. */
    public static boolean isValidFile(Context context, String path) {
        // getPackageArchiveInfo gives null for a file it cannot parse as a package, so partial
        // downloads fail here.
        return new File(path).isFile()
                && context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public static Intent getOpenFileIntent(Context context, File file, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A new task is needed when context is not an activity.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(Uri.fromFile(file), Constants.INSTALL_MIME_TYPE);
        return intent;
    }

    public static void deleteFile(String name, Context context, int id) {
        // The result of delete is not checked, so a missing file passes silently.
        new File(getDownloadPath(id), name).delete();
    }

    /** Fetches an image; null when it cannot be had. */
    public static Bitmap loadBitmap(String url) {
        // Any failure, such as a bad address, no network or an HTTP error, gives null.
        // decodeStream also gives null for data that is not an image.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the icon file of record id, where AppListAdapter reads it. */
    public static void saveBitmap(int id, Bitmap bitmap) throws java.io.IOException {
        File dir = getDownloadDir(id);
        // Creates the record's folder if needed. If it still cannot be made, opening the stream
        // throws.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, Constants.ICON_FILE_NAME + Constants.ICON_FILE_SUFFIX));
        try {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Saves what url serves to the file at path. */
    public static void saveToFile(String url, String path) throws java.io.IOException {
        InputStream in = new URL(url).openStream();
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1. A failure partway leaves a partial
                // file at path.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
