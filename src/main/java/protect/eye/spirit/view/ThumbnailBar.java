package protect.eye.spirit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of thumbnails, each drawn as the background of its own view; a tap reports the
 * thumbnail's index to the listener.
 */
public class ThumbnailBar extends LinearLayout
  implements View.OnClickListener
{
  private OnThumbnailSelectedListener listener;

  public ThumbnailBar(Context context)
  {
    super(context);
    setOrientation(HORIZONTAL);
  }

  public void setListener(OnThumbnailSelectedListener listener)
  {
    this.listener = listener;
  }

  /**
   * Replaces the thumbnails with one per bitmap, in list order.
   */
  public void addThumbnails(List<Bitmap> bitmaps)
  {
    // The old views go first, so getChildCount() is always one past the last view and each bitmap
    // is appended.
    removeAllViews();
    for (Bitmap bitmap : bitmaps)
      setChildBackground(bitmap, getChildCount());
  }

  /**
   * Shows the bitmap on the thumbnail at index; an index past the last thumbnail adds one.
   */
  public void setChildBackground(Bitmap bitmap, int index)
  {
    // getChildAt gives null for any index out of range, negative included, so such an index
    // appends at the end instead of at index.
    View child = getChildAt(index);
    if (child == null)
    {
      child = new ImageView(getContext());
      child.setOnClickListener(this);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
      // Ten raw pixels, not scaled by density.
      params.rightMargin = 10;
      addView(child, params);
    }
    child.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
  }

  @Override
  public void onClick(View view)
  {
    // Taps are dropped while no listener is set.
    if (this.listener != null)
      this.listener.onSelected(indexOfChild(view));
  }
}
