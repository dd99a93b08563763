/*
 * Decodes each image file once per path and returns the same drawable on later calls. Entries are
 * only ever added, so every decoded icon stays cached for the life of the process.
 */
package protect.eye.spirit.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon drawables decoded from files, kept by path.
 */
public class BitmapCache {
    private static Map cache = new HashMap();

    public static Drawable getDrawable(Context context, String path) {
        Drawable drawable = (Drawable) cache.get(path);
        if (drawable == null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A missing or unreadable file returns null and is not cached, so the next call tries
            // to decode the file again.
            if (bitmap == null) {
                return null;
            }
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            cache.put(path, drawable);
        }
        return drawable;
    }
}
