package protect.eye.spirit.monitor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;

/**
 * Loads the preview screen's numbered images from the app's assets (preview/n.png).
 */
public class BitmapUtil
{
  /**
   * decodeStream fills padding with the nine-patch padding; it may be null. Any failure, a missing
   * asset included, gives null.
   */
  private static Bitmap decode(Context context, int n, Rect padding)
  {
    try
    {
      InputStream in = context.getAssets().open("preview/" + n + ".png");
      try
      {
        return BitmapFactory.decodeStream(in, padding, null);
      }
      finally
      {
        // The finally block closes the stream even when decoding throws.
        in.close();
      }
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Null when the image cannot be read.
   */
  public static Bitmap loadBitmap(Context context, int n)
  {
    return decode(context, n, null);
  }

  public static Drawable loadDrawable(Context context, int n)
  {
    return toDrawable(context, loadBitmap(context, n));
  }

  /**
   * Null when the image cannot be read or carries no compiled nine-patch chunk.
   */
  public static NinePatchDrawable loadNinePatch(Context context, int n)
  {
    Rect padding = new Rect();
    Bitmap bitmap = decode(context, n, padding);
    // A plain PNG decodes with no chunk and fails this check, so only images that carry a
    // nine-patch chunk are stretched as one.
    if ((bitmap == null) || !NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk()))
      return null;
    return new NinePatchDrawable(context.getResources(), bitmap, bitmap.getNinePatchChunk(), padding, null);
  }

  /**
   * Null for a null bitmap.
   */
  public static Drawable toDrawable(Context context, Bitmap bitmap)
  {
    if (bitmap == null)
      return null;
    return new BitmapDrawable(context.getResources(), bitmap);
  }
}
