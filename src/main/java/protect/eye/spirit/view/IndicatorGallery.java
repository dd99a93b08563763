package protect.eye.spirit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A Gallery of bitmaps with one indicator dot per image drawn in its bottom padding, the selected
 * image's dot in the second bitmap.
 */
public class IndicatorGallery extends Gallery
{
  private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
  private final ImageAdapter imageAdapter = new ImageAdapter();
  // Width and height of each image view: -1 fills the gallery, -2 (the default) wraps the image.
  private final int itemSize;
  private Bitmap dotBitmap;
  private Bitmap selectedDotBitmap;

  public IndicatorGallery(Context context)
  {
    // -2 is WRAP_CONTENT.
    this(context, -2);
  }

  public IndicatorGallery(Context context, int itemSize)
  {
    super(context);
    this.itemSize = itemSize;
    setAdapter(this.imageAdapter);
  }

  /**
   * Dots are drawn only while both bitmaps are set.
   */
  public void setDotBitmaps(Bitmap dotBitmap, Bitmap selectedDotBitmap)
  {
    this.dotBitmap = dotBitmap;
    this.selectedDotBitmap = selectedDotBitmap;
    invalidate();
  }

  public void setBitmaps(List<Bitmap> bitmaps)
  {
    this.bitmaps.clear();
    // The list is copied, so later changes to the caller's list do not reach the gallery.
    this.bitmaps.addAll(bitmaps);
    this.imageAdapter.notifyDataSetChanged();
  }

  /**
   * Puts the bitmap at index; an index past the last image adds it at the end.
   */
  public void replaceBitmap(Bitmap bitmap, int index)
  {
    // A negative index throws.
    if (index < this.bitmaps.size())
      this.bitmaps.set(index, bitmap);
    else
      this.bitmaps.add(bitmap);
    this.imageAdapter.notifyDataSetChanged();
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
    if ((this.dotBitmap == null) || (this.selectedDotBitmap == null))
      return;
    int count = this.bitmaps.size();
    // Both dots are drawn at the size of dotBitmap; the selected bitmap is scaled into the same
    // rectangle.
    int width = this.dotBitmap.getScaledWidth(getResources().getDisplayMetrics());
    int height = this.dotBitmap.getScaledHeight(getResources().getDisplayMetrics());
    // Dots and the gaps between them are one dot wide each, so count dots span 2*count-1 widths,
    // centred. Example: width 10 and 3 dots take 50 px; in a 200 px gallery left is 75.
    int left = (getWidth() - (2 * count - 1) * width) / 2;
    // Centres the dot in the bottom padding. Example: height 300, padding 20 and a 10 px dot give
    // top 285, so the dot covers 285 to 295.
    int top = getHeight() - (getPaddingBottom() + height) / 2;
    for (int i = 0; i < count; i++)
    {
      // With no selection (position -1), every dot is the plain one.
      Bitmap dot = (i == getSelectedItemPosition()) ? this.selectedDotBitmap : this.dotBitmap;
      int x = left + 2 * i * width;
      canvas.drawBitmap(dot, null, new Rect(x, top, x + width, top + height), null);
    }
  }

  private class ImageAdapter extends BaseAdapter
  {
    @Override
    public int getCount()
    {
      return bitmaps.size();
    }

    @Override
    public Object getItem(int position)
    {
      return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A new ImageView is built on every call; convertView is not reused.
      ImageView imageView = new ImageView(getContext());
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      imageView.setLayoutParams(new Gallery.LayoutParams(itemSize, itemSize));
      imageView.setImageBitmap(bitmaps.get(position));
      return imageView;
    }
  }
}
