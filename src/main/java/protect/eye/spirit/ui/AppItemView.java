/*
 * Builds one grid cell in code as a vertical stack: a frame holding a 60 dp icon, a hidden overlay
 * image and a hidden horizontal progress bar, then a marquee title and a hidden percent label.
 * AppListAdapter creates one cell per getView call and then sets the icon and label. When the cell
 * is the next child the grid is adding, its percent label, progress bar and title are stored in
 * AppState maps keyed by the entry's download URL, so download code can update this cell later.
 */
package protect.eye.spirit.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import protect.eye.spirit.cache.AppState;
import protect.eye.spirit.cache.UiUtils;
import protect.eye.spirit.model.AppConfig;

public class AppItemView extends LinearLayout {
    /**
     * iconView and titleView are package-private so AppListAdapter can set the drawable and label
     * after construction.
     */
    ImageView iconView, overlayIcon;
    TextView titleView;
    private FrameLayout frameLayout;
    private ProgressBar progressBar;
    final AppListAdapter adapter;
    private TextView pView;

    public AppItemView(AppListAdapter adapter, Context context, AppConfig entry,
                       int position, ViewGroup parent) {

        super(context);
        this.adapter = adapter;

        setOrientation(LinearLayout.VERTICAL);
        // The inner layout uses the adapter's context, while the other child views use the
        // constructor's context.
        LinearLayout linearLayout = new LinearLayout(this.adapter.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));


        frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        linearLayout.addView(frameLayout, frameLayoutParams);

        iconView = new ImageView(context);
        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(
                UiUtils.dpToPx(this.adapter.context, 60),
                UiUtils.dpToPx(this.adapter.context, 60));
        ivParams.gravity = Gravity.CENTER;
        frameLayout.addView(iconView, ivParams);


        overlayIcon = new ImageView(context);
        overlayIcon.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams ivParams1 = new FrameLayout.LayoutParams(
                UiUtils.dpToPx(this.adapter.context, 60),
                UiUtils.dpToPx(this.adapter.context, 60));
        // This later call wins over the VISIBLE set above, so the overlay is GONE and takes no
        // space until something shows it.
        overlayIcon.setVisibility(View.GONE);
        ivParams1.gravity = Gravity.CENTER_HORIZONTAL;


        frameLayout.addView(overlayIcon, ivParams1);

        // The horizontal style with max 100 makes progress a percentage, starting at 0 and hidden
        // until a download updates it.
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams ivParams2 = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
                | Gravity.BOTTOM;

        frameLayout.addView(progressBar, ivParams2);


        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(10);
        titleView.setSingleLine(true);
        // Selecting the view is what lets the MARQUEE ellipsize scroll a single-line title too
        // long for the 60 dp width.
        titleView.setSelected(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                UiUtils.dpToPx(this.adapter.context, 60),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_HORIZONTAL;

        linearLayout.addView(titleView, tvParams);


        pView = new TextView(context);
        pView.setTextSize(10);
        pView.setSingleLine(true);
        pView.setSelected(true);
        pView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        pView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams pLayout = new LinearLayout.LayoutParams(
                UiUtils.dpToPx(this.adapter.context, 60),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        pView.setVisibility(View.GONE);
        // The label starts at "0%" to match the progress bar's initial value, and it stays hidden
        // like the bar.
        pView.setText("0%");
        pLayout.gravity = Gravity.CENTER_HORIZONTAL;


        linearLayout.addView(pView, pLayout);

        // Only the view for the next child of the grid is registered
        if (parent.getChildCount() == position) {
            AppState.percentMap.put(entry.downloadUrl, pView);
            AppState.progressMap.put(entry.downloadUrl, progressBar);
            AppState.titleMap.put(entry.downloadUrl, titleView);
        }
    }

}
