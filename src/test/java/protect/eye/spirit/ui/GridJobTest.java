/*
 * Runs the app's grid of recommended apps under Robolectric against a local GridServer. Each test
 * writes an app list into shared preferences, opens the main view through
 * ActivityHelper.showMainView and waits for the grid to fill in the background. The tests then
 * check the title and icon source of each record, what a tap does for an installed package, a link
 * record and a download record, and how a download ends: a file, a notification that opens the
 * installer, and a database row. setUp installs one package with a launcher activity, and tearDown
 * stops the server.
 */
package protect.eye.spirit.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.AppState;
import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.core.ActivityHelper;
import protect.eye.spirit.core.DownloadService;
import protect.eye.spirit.core.GridServer;
import protect.eye.spirit.download2.DownloadDbHelper;

@RunWith(RobolectricTestRunner.class)
public class GridJobTest {
    private static final String PKG = "com.example.installed";
    private GridServer server;
    private Activity activity;
    private AppListView view;
    /**
     * A plain green drawable, so that assertSame can prove the cell shows the package manager's
     * own icon object and not a copy or a bitmap.
     */
    private final Drawable installedIcon = new ColorDrawable(0xff00ff00);

    @Before
    public void setUp() throws Exception {
        server = new GridServer();
        // Mounted external storage is needed because icons and downloads are written under
        // AppSettings.getDownloadPath and the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getPackageManager()).setApplicationIcon(PKG, installedIcon);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PKG;
        launcher.activityInfo.name = PKG + ".Main";
        // The launcher entry is keyed on MAIN plus LAUNCHER restricted to PKG, so a tap on the
        // installed record can resolve an activity to start; without it the launch test has no
        // component to check.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), launcher);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lists use '|' between records and ';' between seven fields. In these tests they are: id,
     * title, fallback title, package, link URL, icon URL and type (0 for a download, 2 for a
     * link). The preferences file and key are the ones MobclickAgent.getConfigParams reads.
     */
    private void storeList(String list) {
        activity.getSharedPreferences("umeng_online_params", Context.MODE_PRIVATE).edit()
                .putString(Constants.SYNC_INFO_KEY, list).commit();
    }

    /**
     * Child i is record i only because every cell is laid out at once; showGrid waits for the
     * exact child count first.
     */
    private AppItemView cell(int i) {
        return (AppItemView) view.gridView.getChildAt(i);
    }

    private void showGrid(int cells) throws Exception {
        ActivityHelper.showMainView(activity);
        view = MainHolder.listener;
        // Right after showMainView the last child is visible and the grid is GONE, so loading is
        // asynchronous; waitFor then polls until the grid is visible with exactly the expected
        // number of cells.
        assertEquals(View.VISIBLE, view.getChildAt(view.getChildCount() - 1).getVisibility());
        assertEquals(View.GONE, view.gridView.getVisibility());
        GridServer.waitFor(() -> view.gridView.getVisibility() == View.VISIBLE && view.gridView.getChildCount() == cells);
    }

    @Test
    public void gridShowsOneCellPerRecordAndFetchesMissingIconsOnce() throws Exception {
        // Only record 3 has an icon URL. Record 2's icon is written to its download folder
        // beforehand, so it must come from disk and never from the server.
        server.files.put("/i3.png", GridServer.png(8, 8, 0));
        File stored = new File(AppSettings.getDownloadPath(2), "icon.png");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), GridServer.png(8, 8, 0));
        storeList("1;Installed;;" + PKG + ";" + server.url("/a1.apk") + ";;0"
                + "|2;;Alt title;com.x.two;" + server.url("/a2.apk") + ";;0"
                + "|3;Fetched;;com.x.three;" + server.url("/a3.apk") + ";" + server.url("/i3.png") + ";0"
                + "|4;Plain;;com.x.four;" + server.url("/a4.apk") + ";;0");
        showGrid(4);
        assertEquals(4, view.gridView.getNumColumns());
        assertEquals(View.GONE, view.getChildAt(view.getChildCount() - 1).getVisibility());
        assertEquals("Installed", cell(0).titleView.getText().toString());
        assertEquals("Alt title", cell(1).titleView.getText().toString());
        // Record 1 is installed, so its icon is the package manager's. Record 2 has an empty title
        // and shows the third field. Record 4 is neither installed nor has an icon, so it falls
        // back to the default app icon resource.
        assertSame(installedIcon, cell(0).iconView.getDrawable());
        assertTrue(cell(1).iconView.getDrawable() instanceof BitmapDrawable);
        assertEquals(android.R.drawable.sym_def_app_icon,
                shadowOf(cell(3).iconView.getDrawable()).getCreatedFromResId());
        File fetched = new File(Environment.getExternalStorageDirectory(), Constants.APP_DIR + "3/icon.png");
        // Record 3's icon arrives later: it is saved under APP_DIR plus the record id, then shown
        // as a bitmap.
        GridServer.waitFor(() -> fetched.exists() && cell(2).iconView.getDrawable() instanceof BitmapDrawable);
        // The pause leaves time for a second request of the same icon to reach the server before
        // the count is checked to be exactly 1.
        Thread.sleep(300);
        GridServer.waitFor(() -> true);
        assertEquals(1, server.count("/i3.png"));
    }

    @Test
    public void refreshWithoutListShowsOfflineMessage() throws Exception {
        showGrid(0);
        // The refresh button sits at child 0 of child 1 of the view's first child; with no stored
        // list the grid is empty and a click only shows the offline message.
        View button = ((android.view.ViewGroup) ((android.view.ViewGroup) view.getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(Constants.OFFLINE_MESSAGE, ShadowToast.getTextOfLatestToast());
    }

    private void tap(int i) {
        // The id passed is the position as well.
        view.gridView.performItemClick(cell(i), i, i);
    }

    @Test
    public void tapLaunchesInstalledOpensLinkAndOfflineStartsNothing() throws Exception {
        storeList("1;Installed;;" + PKG + ";" + server.url("/a1.apk") + ";;0"
                + "|2;Link;;com.x.link;" + server.url("/page") + ";;2"
                + "|5;Game;;com.x.game;" + server.url("/game.apk") + ";;0");
        showGrid(3);
        tap(0);
        assertEquals(PKG, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        tap(1);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url("/page"), link.getDataString());
        // A null active network stands for no connection, so the type-0 record that is not
        // installed must refuse to download.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(2);
        assertEquals(Constants.NO_NETWORK_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
        // The progress views are registered in AppState by link URL, and the refused download
        // leaves its bar hidden.
        assertEquals(View.GONE, ((View) AppState.progressMap.get(server.url("/game.apk"))).getVisibility());
    }

    @Test
    public void tapDownloadsWithProgressThenOpensInstaller() throws Exception {
        byte[] apk = GridServer.apk();
        String url = server.url("/game.apk");
        server.files.put("/game.apk", apk);
        storeList("5;Game;;com.x.game;" + url + ";;0");
        showGrid(1);
        tap(0);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start request, so the test builds and runs DownloadService
        // itself from the captured intent.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        TextView percent = (TextView) AppState.percentMap.get(url);
        ProgressBar bar = (ProgressBar) AppState.progressMap.get(url);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Success is reached only when the cell's percent text reads 100%, its bar is at 100 and
        // exactly one notification exists.
        GridServer.waitFor(() -> "100%".equals(percent.getText().toString()) && bar.getProgress() == 100
                && shadowOf(nm).getAllNotifications().size() == 1);
        File file = new File(AppSettings.getDownloadPath(5), "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The file is saved under record 5's download folder with the URL's last segment as its
        // name, and no game.apks file is left beside it.
        assertFalse(new File(AppSettings.getDownloadPath(5), "game.apks").exists());
        assertEquals(View.GONE, bar.getVisibility());
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        // The finished notification's tap target is the saved intent, which must carry the install
        // MIME type and the downloaded file's path.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Constants.INSTALL_MIME_TYPE, install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
        // The database row links the URL to the package name, so later code can match the
        // downloaded file to its app.
        try (android.database.Cursor c = new DownloadDbHelper(activity).getReadableDatabase()
                .rawQuery("SELECT pkg FROM f WHERE url=?", new String[]{url})) {
            assertTrue(c.moveToFirst());
            assertEquals("com.x.game", c.getString(0));
        }
        // A second tap on a downloaded record opens the installer at once. A server count of 1
        // proves the file was not fetched again.
        tap(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constants.INSTALL_MIME_TYPE, open.getType());
        assertEquals(file.getPath(), open.getData().getPath());
        assertEquals(1, server.count("/game.apk"));
    }
}
