/*
 * Checks UiUtils' dp-to-pixel conversion, its density-based bitmap scaling and its home-screen
 * shortcut broadcast, switching screen density through resource qualifiers.
 */
package protect.eye.spirit.cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import protect.eye.spirit.ConfigActivity;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void dpToPxRoundsToNearestPixel() {
        Application app = RuntimeEnvironment.getApplication();
        // hdpi is density 1.5: 1 dp gives 1.5, which rounds to 2, and 60 dp gives exactly 90.
        assertEquals(2, UiUtils.dpToPx(app, 1));
        assertEquals(90, UiUtils.dpToPx(app, 60));
    }

    private static int scaledWidth(String qualifiers) {
        // Changes the configuration for every later call in the same test, which lets one test run
        // all four buckets in turn.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        return UiUtils.scaleBitmap(bm, RuntimeEnvironment.getApplication(), 0, 0).getWidth();
    }

    @Test
    public void scaleBitmapScalesByDensityBucket() {
        // The expected width is 300 times density over 1.5, so hdpi keeps the size. mdpi gives
        // 300×1/1.5 = 200, xhdpi gives ×2/1.5 = 400, and xxhdpi gives ×3/1.5 = 600.
        assertEquals(200, scaledWidth("mdpi"));
        assertEquals(300, scaledWidth("hdpi"));
        assertEquals(400, scaledWidth("xhdpi"));
        assertEquals(600, scaledWidth("xxhdpi"));
        assertNull(UiUtils.scaleBitmap(null, RuntimeEnvironment.getApplication(), 0, 0));
    }

    @Test
    public void addShortcutBroadcastsShortcutIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        UiUtils.addShortcut(app, "Eye", icon, ConfigActivity.class);
        // Robolectric records the broadcast instead of delivering it, and the first recorded one
        // is the shortcut request.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Constants.SHORTCUT_ACTION, sent.getAction());
        assertEquals("Eye", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertFalse(sent.getBooleanExtra(Constants.SHORTCUT_FLAG_EXTRA, true));
        // The icon extra is expected to be the very bitmap passed in, not a copy.
        assertSame(icon, sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent launch = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(ConfigActivity.class.getName(), launch.getComponent().getClassName());
    }
}
