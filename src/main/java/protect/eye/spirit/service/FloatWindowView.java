/*
 * Overlay view inflated from the small-window layout; it exposes its icon image and records the
 * layout's declared width and height. FloatWindowManager tints its background and hands it the
 * shared window parameters, which setParams only stores.
 */
package protect.eye.spirit.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import protect.eye.spirit1.R;

public class FloatWindowView extends LinearLayout {

    WindowManager.LayoutParams layoutParams;
    static int instances = 0;
    /**
     * 小悬浮窗的View的实例
     */
    View smallWindowLayout;

    private WindowManager windowManager;

    private ImageView iconView = null;

    public int width;
    public int height;

    public FloatWindowView(Context context) {
        super(context);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        smallWindowLayout = findViewById(R.id.small_window_layout);
        iconView = (ImageView) smallWindowLayout.findViewById(R.id.icon);
        // These are the layout-param values from the inflated XML, so they can be special
        // constants such as match-parent rather than pixel sizes.
        width = smallWindowLayout.getLayoutParams().width;
        height = smallWindowLayout.getLayoutParams().height;
    }

    public void setIcon(Bitmap bitmap) {
        if (iconView != null) {
            iconView.setImageBitmap(bitmap);
        }
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
