package protect.eye.spirit.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Closes the full gallery on any item tap and moves the thumbnail gallery to the same position.
 */
class HideFullGalleryListener
  implements AdapterView.OnItemClickListener
{
  final PreviewLayout previewLayout;

  HideFullGalleryListener(PreviewLayout previewLayout)
  {
    this.previewLayout = previewLayout;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // 0 is View.VISIBLE, so a tap on an already hidden gallery does nothing.
    if (this.previewLayout.fullGallery.getVisibility() == 0)
    {
      this.previewLayout.fullGallery.setVisibility(8);
      this.previewLayout.thumbnailGallery.setSelection(position);
    }
  }
}
