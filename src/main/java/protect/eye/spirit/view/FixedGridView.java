package protect.eye.spirit.view;

import android.content.Context;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so the enclosing ScrollView scrolls them instead of
 * the grid.
 */
public class FixedGridView extends GridView
{
  public FixedGridView(Context context)
  {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // AT_MOST with a huge size lets GridView measure every row. The shift keeps the size inside
    // the 30 bits MeasureSpec leaves beside the mode; Integer.MAX_VALUE >> 2 is 536870911.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
  }
}
