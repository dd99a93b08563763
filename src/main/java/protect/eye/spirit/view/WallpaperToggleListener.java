/*
 * Click handler shared by the description text and its toggle icon. Each tap flips
 * PreviewLayout.expanded and swaps the icon. When expanded was true, it sets the description's
 * line cap to WallpaperManager.getDesiredMinimumHeight(); when expanded was false, it sets the cap
 * back to five lines.
 */
package protect.eye.spirit.view;

import android.app.WallpaperManager;
import android.view.View;

import protect.eye.spirit.monitor.util.BitmapUtil;

class WallpaperToggleListener
  implements View.OnClickListener
{
  final PreviewLayout previewLayout;

  WallpaperToggleListener(PreviewLayout previewLayout)
  {
    this.previewLayout = previewLayout;
  }

  @Override
  public void onClick(View view)
  {
    // Exceptions are swallowed, so a failure before the flag assignment leaves expanded unchanged.
    try
    {
      if (this.previewLayout.expanded)
      {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(previewLayout.context);
        this.previewLayout.descriptionView.setMaxLines(wallpaperManager.getDesiredMinimumHeight());
        this.previewLayout.toggleButton.setImageDrawable(BitmapUtil.loadDrawable(previewLayout.context,13));
        this.previewLayout.expanded = false;
      }
      else
      {
        this.previewLayout.descriptionView.setMaxLines(5);
        this.previewLayout.toggleButton.setImageDrawable(BitmapUtil.loadDrawable(previewLayout.context,1));
        this.previewLayout.expanded = true;
      }
    }
    catch (Exception e)
    {
    }
  }
}
