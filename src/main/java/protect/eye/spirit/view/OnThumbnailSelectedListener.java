package protect.eye.spirit.view;

/**
 * Told by ThumbnailBar which thumbnail was tapped.
 */
public interface OnThumbnailSelectedListener
{
  /**
   * index is the thumbnail's position in the bar, the same as its bitmap's place in the list it
   * was given.
   */
  void onSelected(int index);
}
