/*
 * Tests PreviewLayout, an app detail screen, under Robolectric with native graphics, so bitmaps
 * keep real pixels and a drawable's colour can be read back from its centre. A custom
 * WallpaperManager shadow replaces Robolectric's, and setUp attaches a fresh PreviewLayout as an
 * activity's content and runs the pending main-looper work. Helpers find views by type in a
 * depth-first walk and send a real down-and-up touch to list-like views. The tests cover which
 * texts and parts are visible, description expand and collapse, the full-screen gallery, image
 * replacement, the related-apps grid and click forwarding.
 */
package protect.eye.spirit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import protect.eye.spirit.model.AppConfig;

/**
 * Native graphics mode is what makes eraseColor and getPixel work on real pixel data; the colour
 * assertions depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PreviewLayoutTest.WallpaperShadow.class)
public class PreviewLayoutTest {
    /**
     * Robolectric's own WallpaperManager shadow names a class SDK 35 lacks and cannot load; this one
     * answers the launcher's usual height hint.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        @Implementation
        protected int getDesiredMinimumHeight() {
            // A fixed answer, whatever screen the test runs on.
            return 1920;
        }
    }

    private PreviewLayout preview;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        preview = new PreviewLayout(activity);
        // Being set as content attaches and lays out the preview, so isShown and child widths mean
        // something; the idle runs work posted during that.
        activity.setContentView(preview);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order walk: a parent is added before its children, in child order, so first returns the
     * outermost, earliest match.
     */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    private <T extends View> T first(Class<T> type) {
        // Throws IndexOutOfBoundsException when no view of that type exists.
        return all(preview, type, new ArrayList<T>()).get(0);
    }

    private static Bitmap solid(int colour) {
        // One colour fills all 20 by 30 pixels, so any sampled pixel identifies the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static int centre(BitmapDrawable drawable) {
        Bitmap bitmap = drawable.getBitmap();
        // For a 20 by 30 bitmap this reads pixel (10, 15).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Taps parent at the centre of its child. */
    private static void tap(ViewGroup parent, View child) {
        long now = SystemClock.uptimeMillis();
        // The child's edges are relative to the parent, so this is the child's centre in the
        // parent's touch coordinates.
        float x = (child.getLeft() + child.getRight()) / 2f, y = (child.getTop() + child.getBottom()) / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the clock one second lets the posted tap and item-click callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsEveryPartAndTheSettersFillThem() {
        preview.setIcon(solid(Color.RED));
        preview.setTitle("Demo");
        preview.setFirstInfo("1.2");
        preview.setSecondInfo("2024-05-01");
        preview.setThirdInfo("900");
        // 1536 is expected to read as 1.5M, since 1536 / 1024 = 1.5.
        preview.setFourthInfo(1536);
        preview.setDescription("Filters blue light.");
        preview.setCaption("Get it");
        // After three placeholders the test expects a strip of two children, a visible progress
        // bar and a hidden grid.
        preview.loadPlaceholders(3);
        idle();

        StringBuilder texts = new StringBuilder();
        for (TextView view : all(preview, TextView.class, new ArrayList<TextView>()))
            if (view.isShown())
                texts.append(view.getText()).append('|');
        for (String expected : new String[] {"Demo|", "版本： 1.2|", "更新： 2024-05-01|", "下载： 900|",
                "大小： 1.5M|", "简介 |", "Filters blue light.|", "相关推荐：|", "Get it|"})
            assertTrue(texts + " lacks " + expected, texts.toString().contains(expected));
        assertEquals(Color.RED, centre((BitmapDrawable) first(ImageView.class).getDrawable()));
        ThumbnailBar strip = first(ThumbnailBar.class);
        assertEquals(2, strip.getChildCount());
        assertTrue(strip.getChildAt(1).isShown() && strip.getChildAt(1).getWidth() > 0);
        assertTrue(first(ProgressBar.class).isShown());
        assertFalse(first(FixedGridView.class).isShown());
        // The four tagged views are the ones the click test later taps in order 1 to 4.
        for (int tag = 1; tag <= 4; tag++)
            assertTrue(preview.findViewWithTag(tag).isShown());
    }

    @Test
    public void descriptionToggleExpandsAndCollapses() {
        int collapsedIcon = centre((BitmapDrawable) preview.toggleButton.getDrawable());
        preview.toggleButton.performClick();
        // Expanding lifts the line limit above 5 and changes the toggle icon's colour; tapping the
        // description itself collapses it back to 5 lines and the first icon.
        assertTrue(preview.descriptionView.getMaxLines() > 5);
        assertEquals(0xFFFB8C00, centre((BitmapDrawable) preview.toggleButton.getDrawable()));
        preview.descriptionView.performClick();
        assertEquals(5, preview.descriptionView.getMaxLines());
        assertEquals(collapsedIcon, centre((BitmapDrawable) preview.toggleButton.getDrawable()));
        assertEquals(0xFF8E24AA, collapsedIcon);
    }

    @Test
    public void thumbnailTapOpensTheGalleryAndATapHidesIt() {
        preview.setPreviewImages(new ArrayList<>(Arrays.asList(solid(Color.RED), solid(Color.GREEN), solid(Color.BLUE))));
        idle();
        first(ThumbnailBar.class).getChildAt(1).performClick();
        idle();
        assertTrue(preview.fullGallery.isShown());
        // Tapping thumbnail 1 opens the gallery at the same index.
        assertEquals(1, preview.fullGallery.getSelectedItemPosition());
        tap(preview.fullGallery, preview.fullGallery.getSelectedView());
        assertFalse(preview.fullGallery.isShown());
        assertFalse(preview.dismissFullGallery());
        first(ThumbnailBar.class).getChildAt(0).performClick();
        assertTrue(preview.dismissFullGallery());
        assertFalse(preview.fullGallery.isShown());
    }

    @Test
    public void imagesGridAndClicksReachTheirPlaces() {
        preview.setPreviewImages(new ArrayList<>(Arrays.asList(solid(Color.RED), solid(Color.GREEN), solid(Color.BLUE))));
        Bitmap yellow = solid(Color.YELLOW);
        // addPreviewBitmap replaces index 1 instead of inserting: the gallery still holds 3 items,
        // and the strip's second child shows the new bitmap as its background.
        preview.addPreviewBitmap(yellow, 1);
        ThumbnailBar strip = first(ThumbnailBar.class);
        assertEquals(2, strip.getChildCount());
        assertEquals(yellow, ((BitmapDrawable) strip.getChildAt(1).getBackground()).getBitmap());
        assertEquals(3, preview.fullGallery.getCount());
        assertEquals(yellow, preview.fullGallery.getItemAtPosition(1));

        List<AppConfig> items = new ArrayList<>();
        for (String title : new String[] {"One", "Two", "Three"}) {
            AppConfig item = new AppConfig();
            item.title = title;
            items.add(item);
        }
        preview.setAdapterItems(items);
        idle();
        FixedGridView grid = first(FixedGridView.class);
        // Setting the items swaps the progress bar for the grid, which gets one child per item.
        assertTrue(grid.isShown());
        assertFalse(first(ProgressBar.class).isShown());
        assertEquals(3, grid.getChildCount());

        List<Object> clicked = new ArrayList<>();
        preview.setClickListener(view -> clicked.add(view.getTag()));
        preview.setItemClickListener((parent, view, position, id) -> clicked.add("item " + position));
        for (int tag = 1; tag <= 4; tag++)
            preview.findViewWithTag(tag).performClick();
        tap(grid, grid.getChildAt(2));
        // The view click listener gets the tags in tap order, and the grid tap reaches the item
        // listener with position 2.
        assertEquals(Arrays.asList(1, 2, 3, 4, "item 2"), clicked);
    }
}
