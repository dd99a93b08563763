/*
 * Click handler for the thumbnail gallery. A tap opens the full-screen gallery over the page at
 * the same position, which is the reverse of HideFullGalleryListener.
 */
package protect.eye.spirit.view;

import android.view.View;
import android.widget.AdapterView;

 class ShowFullGalleryListener
  implements AdapterView.OnItemClickListener
{
  final PreviewLayout previewLayout;

  ShowFullGalleryListener(PreviewLayout previewLayout)
  {
    this.previewLayout = previewLayout;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    previewLayout.fullGallery.setVisibility(View.VISIBLE);
    previewLayout.fullGallery.setSelection(position);
  }
}
