/*
 * Builds the app screen in code: a header with a title and refresh button, a divider, a
 * four-column grid and a spinner. Until showContent is called, only the spinner is visible.
 * setApps creates an AppListAdapter wired to this view's ListHandler and stores it in the static
 * adapter field, which ListHandler reads to reattach the adapter or record failed icon addresses.
 * Tapping a cell passes its position and the current list to DownloadTasks. showLoading and
 * showContent switch between the spinner and the content.
 */
package protect.eye.spirit.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import protect.eye.spirit.cache.AppState;
import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.cache.UiUtils;
import protect.eye.spirit.download2.DownloadTasks;

public class AppListView extends LinearLayout implements
        AdapterView.OnItemClickListener {

    AppGridView gridView;
    private ProgressBar progressBar;
    private ImageButton refreshButton;

    private TextView titleView;

    private ImageView divider;

    private List apps;
    public static boolean loading = false, loaded = false;


    /**
     * Static, so ListHandler reaches the latest adapter, and it is replaced on every setApps call.
     */
    public static AppListAdapter adapter;
    public static Map installedMap = new HashMap();


    /**
     * Created at field initialization, before the constructor body runs, so the handler exists
     * when setApps passes it to the adapter.
     */
    private Handler handler = new ListHandler(this);
    private Activity activity;

    public AppListView(Activity context) {

        super(context);

        // An exception while building is printed and not rethrown, so fields assigned after the
        // failing step stay null.
        try {

            this.activity = context;
            this.setLayoutParams(new LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));

            // Resets the shared AppState flag each time a screen is built.
            AppState.loaded = false;

            this.refreshButton = null;

            this.setOrientation(LinearLayout.VERTICAL);
            this.setBackgroundColor(Color.WHITE);

            LinearLayout headerLayout = new LinearLayout(context);
            headerLayout.setOrientation(LinearLayout.HORIZONTAL);

            headerLayout.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams headerParams = new LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(
                    UiUtils.dpToPx(context, 45),
                    UiUtils.dpToPx(context, 45));
            refreshParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // Unlike the dp-converted sizes around it, this margin is 7 raw pixels.
            refreshParams.topMargin = 7;

            this.titleView = new TextView(context);
            titleView.setTextSize(20);
            titleView.setTextColor(Color.GREEN);
            titleView.setVisibility(View.GONE);
            titleView.setText(Constants.TITLE_TEXT);

            this.refreshButton = new ImageButton(context);

            // Multiplying the icon by opaque green tints it to match the green title and divider.
            refreshButton.setColorFilter(0xff00ff00, PorterDuff.Mode.MULTIPLY);

            refreshButton.setVisibility(View.GONE);
            refreshButton
                    .setImageResource(android.R.drawable.ic_popup_sync);
            refreshButton.setOnClickListener(new RefreshClickListener(this, context));

            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            tvParams.leftMargin = UiUtils.dpToPx(context, 15);
            tvParams.topMargin = UiUtils.dpToPx(context, 20);

            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
                    UiUtils.dpToPx(context, 45),
                    UiUtils.dpToPx(context, 45));
            relativeParams.leftMargin = (int) (context.getWindow()
                    .getWindowManager().getDefaultDisplay().getWidth() / 2.3);

            relativeParams.topMargin = UiUtils.dpToPx(context, 7);

            relativeLayout.addView(refreshButton, refreshParams);

            headerLayout.addView(titleView, tvParams);

            this.addView(headerLayout, headerParams);

            // The relative layout fills the rest of the header width, and ALIGN_PARENT_RIGHT pins
            // the 45 dp button to its right edge.
            headerLayout.addView(relativeLayout,
                    new RelativeLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            divider = new ImageView(context);
            LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    UiUtils.dpToPx(context, 1));
            divider.setPadding(UiUtils.dpToPx(context, 20), 0,
                    UiUtils.dpToPx(context, 20), 0);
            divider.setBackgroundColor(Color.GREEN);
            divider.setVisibility(View.GONE);
            this.addView(divider, dParams);

            this.gridView = new AppGridView(context);

            gridView.setHorizontalSpacing(UiUtils.dpToPx(context, 10));
            gridView.setVerticalSpacing(UiUtils.dpToPx(context, 18));

            gridView.setNumColumns(4);
            gridView.setVisibility(View.GONE);

            gridView.setPadding(UiUtils.dpToPx(context, 25),
                    UiUtils.dpToPx(context, 20), UiUtils.dpToPx(context, 20),
                    UiUtils.dpToPx(context, 20));
            gridView.setOnItemClickListener(this);

            // Both -1 values are MATCH_PARENT, for width and height.
            addView(gridView, -1, -1);
            this.progressBar = new ProgressBar(context);
            LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            Display display = context.getWindowManager().getDefaultDisplay();
            @SuppressWarnings("deprecation")
            int width = display.getWidth();
            @SuppressWarnings("deprecation")
            int height = display.getHeight();
            // The margins are raw pixels taken from the display size. For example, a 1080x1920
            // display gives leftMargin 540 - 45 = 495 and topMargin 960 - 120 = 840.
            pbParams.leftMargin = (width / 2) - 45;

            pbParams.topMargin = (height / 2) - 120;

            addView(progressBar, pbParams);


        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Exactly reverses showLoading: the header, divider and grid appear and the spinner is hidden.
     */
    public void showContent() {
        refreshButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Each call replaces the static adapter along with its failedIcons, and keeps the list so item
     * clicks can pass it on.
     */
    public void setApps(List applications) {

        adapter = new AppListAdapter(activity,
                applications, handler);


        gridView.setAdapter(adapter);
        gridView.setFocusable(false);


        this.apps = applications;

    }

    public void showLoading() {

        refreshButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Hides only the spinner and leaves the other views as they are; MessageHandler calls this for
     * message 5.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onItemClick(final AdapterView parent, final View view,
                            final int position, long id) {

        // A new DownloadTasks handles each tap, using the list from the last setApps call.
        new DownloadTasks().onItemClick(position, activity, apps);
    }
}
