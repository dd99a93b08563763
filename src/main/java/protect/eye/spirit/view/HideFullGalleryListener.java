/*
 * Click handler for the full-screen gallery. A tap while that gallery is visible hides it and
 * moves the thumbnail gallery's selection to the tapped position, so both galleries stay on the
 * same image.
 */
package protect.eye.spirit.view;

import android.view.View;
import android.widget.AdapterView;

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
    // A tap on an already hidden gallery does nothing.
    if (this.previewLayout.fullGallery.getVisibility() == View.VISIBLE)
    {
      this.previewLayout.fullGallery.setVisibility(View.GONE);
      this.previewLayout.thumbnailGallery.setSelection(position);
    }
  }
}
