/*
 * Builds the whole preview screen in code. It has a header with an icon and a title, a scrolling
 * body with four labelled info fields, a collapsible description, a thumbnail strip, a two-column
 * grid with a loading spinner, and a bottom bar of tagged buttons. A full-screen gallery lies over
 * the page: selecting a thumbnail shows it, and tapping it or calling dismissFullGallery hides it.
 * Callers fill the screen through the setters after construction, and preview bitmaps get a
 * density tag before either gallery receives them. Button clicks and grid item clicks are not
 * handled here but are forwarded to listeners the caller registers.
 */
package protect.eye.spirit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import protect.eye.spirit.cache.UiUtils;
import protect.eye.spirit.monitor.util.BitmapUtil;
import protect.eye.spirit.monitor.util.Constants;
import protect.eye.spirit.ui.AppListAdapter;

/**
 * Implements three listener interfaces so child views can report back. The thumbnail strip calls
 * onSelected, the grid routes through onItemClick, and the tagged buttons route through onClick.
 */
public class PreviewLayout extends RelativeLayout implements OnThumbnailSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Kept for building views after construction, and read directly by WallpaperToggleListener to
	 * load drawables and get the wallpaper manager.
	 */
	protected Context context;
    private LinearLayout rootLayout;
	private ImageView iconView;
	private TextView titleView;
    private TextView firstInfoView;
    private TextView secondInfoView;
    private TextView thirdInfoView;
    private TextView fourthInfoView;
    /**
     * descriptionView, toggleButton, thumbnailGallery and fullGallery are package-private because
     * the separate listener classes in this package reach into them directly.
     */
    TextView descriptionView;
    ImageView toggleButton;
    IndicatorGallery thumbnailGallery;
    private ThumbnailBar thumbnailStrip;
	private FixedGridView imageGrid;
	private FrameLayout loadingContainer;
	private ImageView buttonIcon;
	private TextView captionView;
	IndicatorGallery fullGallery;
	private AppListAdapter adapter;
	// 描述是否处于收起状态
	boolean expanded = true;
	/**
	 * A single instance serves both the toggle icon and the description text, so tapping either
	 * one flips the same expanded flag.
	 */
	private OnClickListener toggleListener;
	/**
	 * These are the targets that onItemClick and onClick forward to. They stay null until
	 * setItemClickListener and setClickListener are called, and the forwarding is skipped while
	 * they are null.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	private OnClickListener clickListener;

	public PreviewLayout(Context context) 
	{
		super(context);
		// Created before any view because the description and the toggle icon attach it during
		// construction below.
		this.toggleListener = new WallpaperToggleListener(this);
		this.itemClickListener = null;
		this.context = context;
		// Any exception while building is caught below and dropped, so the constructor returns
		// with only the views created up to that point.
		try {
			// 根布局
			rootLayout = new LinearLayout(context);
			rootLayout.setId(0);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setBackgroundColor(Color.WHITE);
			// In the layout params below, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(-1, -1);
			addView(rootLayout, layoutParams);

            // 头部
			Color.parseColor(Constants.themeColor);
			LinearLayout headerLayout = new LinearLayout(context);
			headerLayout.setOrientation(LinearLayout.HORIZONTAL);
			// All three stops have the same color, so the gradient paints a solid header
			// background.
			GradientDrawable headerGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xFF31C7CE, 0xFF31C7CE, 0xFF31C7CE });
			headerLayout.setBackgroundDrawable(headerGradient);
			rootLayout.addView(headerLayout, -1, -2);

            // 分割线
            LinearLayout dividerView = new LinearLayout(context);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, 1);
            dividerParams.gravity = Gravity.CENTER_VERTICAL;
            dividerView.setBackgroundColor(0xFFB9BCBD);
            rootLayout.addView(dividerView,dividerParams);

            // 应用图标
			iconView = new ImageView(context);
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
			iconParams.setMargins( UiUtils.dpToPx(context, 5),  UiUtils.dpToPx(context, 5),  UiUtils.dpToPx(context, 3),  UiUtils.dpToPx(context, 5));
			headerLayout.addView(iconView, iconParams);

            // 应用名称
			titleView = new TextView(context);
			titleView.setText("");
			titleView.setTextSize(18.0F);
			titleView.setTextColor(Color.BLACK);
			titleView.setPadding(15, 5, 5, 5);
			headerLayout.addView(titleView);

            // 滚动视图
            ScrollView scrollView = new ScrollView(context);
            // Weight 1 lets the scroll area take whatever height the header, the dividers and the
            // bottom bar leave, which keeps the bottom bar at the bottom of the screen.
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, -2, 1.0F);
            rootLayout.addView(scrollView, scrollParams);
            // 滚动视图-线性布局
            LinearLayout scrollLayout = new LinearLayout(context);
            scrollLayout.setOrientation(LinearLayout.VERTICAL);
            scrollLayout.setPadding( UiUtils.dpToPx(context, 8),  UiUtils.dpToPx(context, 10),  UiUtils.dpToPx(context, 8),  UiUtils.dpToPx(context, 6));
            LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(-1, -2);
            scrollView.addView(scrollLayout, scrollLayoutParams);

            // 主要信息一行
            LinearLayout infoRow1 = new LinearLayout(context);
            scrollLayout.addView(infoRow1, new LinearLayout.LayoutParams(-1, -2));
            LinearLayout infoColumn = new LinearLayout(context);
            infoColumn.setOrientation(LinearLayout.VERTICAL);
            infoRow1.addView(infoColumn, new LinearLayout.LayoutParams(-1, -2));
            // 信息表格，第一行保持为空
            TableLayout infoTable = new TableLayout(context);
            TableRow versionRow = new TableRow(context);
            TableRow updateRow = new TableRow(context);
            TableRow sizeRow = new TableRow(context);
            infoTable.addView(versionRow);
            infoTable.addView(updateRow);
            infoTable.addView(sizeRow);
            infoColumn.addView(infoTable);

            // There are two fields per row: the first and second share updateRow, and the third
            // and fourth share sizeRow. Each starts as its label plus a full-width colon. The
            // setters later replace the whole text with the label, the colon, a space and the
            // value.
            firstInfoView = new TextView(context);
            firstInfoView.setText(Constants.firstInfoLabel + "：");
            firstInfoView.setTextSize(15.0F);
            firstInfoView.setPadding(UiUtils.dpToPx(context, 10), 0, 0, 0);
            firstInfoView.setTextColor(0xFF747778);
            firstInfoView.setSingleLine();
            firstInfoView.setEllipsize(TextUtils.TruncateAt.END);
            updateRow.addView(firstInfoView);

            secondInfoView = new TextView(context);
            secondInfoView.setText(Constants.secondInfoLabel + "：");
            secondInfoView.setTextSize(15.0F);
            secondInfoView.setPadding(UiUtils.dpToPx(context, 10), 0, 0, 0);
            secondInfoView.setTextColor(0xFF747778);
            secondInfoView.setSingleLine();
            secondInfoView.setEllipsize(TextUtils.TruncateAt.END);
            updateRow.addView(secondInfoView);

            thirdInfoView = new TextView(context);
            thirdInfoView.setText(Constants.thirdInfoLabel + "：");
            thirdInfoView.setTextSize(15.0F);
            thirdInfoView.setPadding(UiUtils.dpToPx(context, 10), 0, 0, 0);
            thirdInfoView.setTextColor(0xFF747778);
            thirdInfoView.setSingleLine();
            thirdInfoView.setEllipsize(TextUtils.TruncateAt.END);
            sizeRow.addView(thirdInfoView);

            // 大小
            fourthInfoView = new TextView(context);
            fourthInfoView.setText(Constants.fourthInfoLabel + "：");
            fourthInfoView.setTextSize(15.0F);
            fourthInfoView.setPadding(UiUtils.dpToPx(context, 10), 0, 0, 0);
            fourthInfoView.setTextColor(0xFF747778);
            fourthInfoView.setSingleLine();
            fourthInfoView.setEllipsize(TextUtils.TruncateAt.END);
            sizeRow.addView(fourthInfoView);


            // 描述行
            // 描述-根布局
            LinearLayout descriptionColumn = new LinearLayout(context);
            descriptionColumn.setOrientation(LinearLayout.VERTICAL);
            scrollLayout.addView(descriptionColumn, new LinearLayout.LayoutParams(-1, -2));
            // 描述-描述行
            LinearLayout descriptionRow = new LinearLayout(context);
            LinearLayout.LayoutParams descriptionRowParams = new LinearLayout.LayoutParams(-1, -2);
            descriptionRowParams.topMargin = UiUtils.dpToPx(context, 2);
            descriptionRowParams.bottomMargin = UiUtils.dpToPx(context, 2);
            descriptionColumn.addView(descriptionRow, descriptionRowParams);
            // 描述-描述标签
            TextView descriptionLabel = new TextView(context);
            descriptionLabel.setText(Constants.descriptionTitle + " ");
            descriptionLabel.setTextColor(0xFF747778);
            descriptionLabel.setPadding(UiUtils.dpToPx(context, 10), 0, 0, 0);
            descriptionRow.addView(descriptionLabel);
            // 描述-分割线
            View descrptDivider = new LinearLayout(context);
            LinearLayout.LayoutParams descrptDividerParams = new LinearLayout.LayoutParams(-1, 1);
            descrptDividerParams.gravity = Gravity.CENTER_VERTICAL;
            // The chained assignment sets both side margins to the same 8dp.
            descrptDividerParams.leftMargin = (descrptDividerParams.rightMargin = UiUtils.dpToPx(context, 8));
            descrptDivider.setBackgroundColor(0xFFB9BCBD);
            descriptionRow.addView(descrptDivider, descrptDividerParams);
            // 描述-描述内容
            descriptionView = new TextView(context);
            // Five lines is the cap while expanded is true, which is its starting value.
            // WallpaperToggleListener switches between this cap and one taken from the wallpaper
            // manager.
            descriptionView.setMaxLines(5);
            descriptionView.setText("");
            descriptionView.setTextSize(16.0F);
            descriptionView.setTextColor(0xFF000000);
            descriptionView.setPadding(UiUtils.dpToPx(context, 10), 0, UiUtils.dpToPx(context, 5), UiUtils.dpToPx(context, 5));
            descriptionView.setLineSpacing(UiUtils.dpToPx(context, 5), 1.0F);
            descriptionColumn.addView(descriptionView);
            // 显示更多描述按钮
            toggleButton = new ImageView(context);
            toggleButton.setImageDrawable(BitmapUtil.loadDrawable(context, 1));
            LinearLayout.LayoutParams toggleButtonParams = new LinearLayout.LayoutParams(-2, -2);
            toggleButtonParams.rightMargin = UiUtils.dpToPx(context, 10);
            toggleButtonParams.gravity = Gravity.RIGHT;
            descriptionColumn.addView(toggleButton, toggleButtonParams);
            toggleButton.setOnClickListener(this.toggleListener);
            // 添加事件
            descriptionView.setOnClickListener(this.toggleListener);

            LinearLayout thumbGallery = new LinearLayout(context);
            scrollLayout.addView(thumbGallery, new LinearLayout.LayoutParams(-1, -2));
            this.thumbnailGallery = new IndicatorGallery(context);
            this.thumbnailGallery.setBackgroundColor(Color.rgb(236, 236, 236));
            this.thumbnailGallery.setUnselectedAlpha(1.1F);
            this.thumbnailGallery.setPadding(0, 20, 0, 40);
            this.thumbnailGallery.setSpacing(10);
            this.thumbnailGallery.setFadingEdgeLength(0);
            Bitmap dotBitmap = BitmapUtil.loadBitmap(context, 11);
            Bitmap selectedDotBitmap = BitmapUtil.loadBitmap(context, 12);
            // Marks both dot bitmaps as 240 dpi so Android scales them to the screen; on a 480 dpi
            // display each dot draws at twice its pixel size.
            if (dotBitmap != null)
              dotBitmap.setDensity(240);
            if (selectedDotBitmap != null)
              selectedDotBitmap.setDensity(240);
            // The thumbnail gallery gets the dots only when both loaded. fullGallery near the end
            // of the constructor receives the same pair.
            if ((dotBitmap != null) && (selectedDotBitmap != null))
              this.thumbnailGallery.setDotBitmaps(dotBitmap, selectedDotBitmap);
            // 未被使用的布局参数
            LinearLayout.LayoutParams unusedParams = new LinearLayout.LayoutParams(-1, -2);
            unusedParams.topMargin = UiUtils.dpToPx(context, 10);
            this.thumbnailStrip = new ThumbnailBar(this.context);
            LinearLayout.LayoutParams stripParams = new LinearLayout.LayoutParams(-1, -2);
            stripParams.topMargin = UiUtils.dpToPx(this.context, 4);
            thumbGallery.addView(this.thumbnailStrip, stripParams);
            // The strip reports thumbnail taps through onSelected, which opens the full gallery at
            // that position.
            this.thumbnailStrip.setListener(this);
            // 中间分割线
            View midLine = new LinearLayout(context);
            LinearLayout.LayoutParams midLineParams = new LinearLayout.LayoutParams(-1, 1);
            midLineParams.gravity = Gravity.CENTER_VERTICAL;
            midLineParams.topMargin = UiUtils.dpToPx(context, 10);
            midLine.setBackgroundColor(0xFFB9BCBD);
            scrollLayout.addView(midLine, midLineParams);
            LinearLayout iconColumn = new LinearLayout(context);
            iconColumn.setOrientation(LinearLayout.VERTICAL);
            scrollLayout.addView(iconColumn, new LinearLayout.LayoutParams(-1, -2));
            FrameLayout iconRow = new FrameLayout(context);
            LinearLayout.LayoutParams iconRowParams = new LinearLayout.LayoutParams(-1, -2);
            iconRowParams.topMargin = (iconRowParams.bottomMargin = UiUtils.dpToPx(context, 2));
            iconColumn.addView(iconRow, iconRowParams);
            TextView farrowlabel = new TextView(context);
            farrowlabel.setText(Constants.gridLabel + "：");
            farrowlabel.setTextColor(-16777216);
            farrowlabel.setTextSize(16.0F);
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(-2, -2);
            // 19 is Gravity.CENTER_VERTICAL | LEFT, which puts the label at the left middle of the
            // row. The arrow below uses 21, CENTER_VERTICAL | RIGHT.
            labelParams.gravity = 19;
            iconRow.addView(farrowlabel, labelParams);
            ImageView arrowIcon = new ImageView(context);
            StateListDrawable arrowStates = new StateListDrawable();
            // StateListDrawable uses the first entry whose state matches. The pressed entry must
            // therefore come before the enabled one, or the pressed image would never show; the
            // same order holds for every state list here.
            arrowStates.addState(new int[] { android.R.attr.state_pressed }, BitmapUtil.loadDrawable(context, 7));
            arrowStates.addState(new int[] { android.R.attr.state_enabled }, BitmapUtil.loadDrawable(context, 6));
            arrowIcon.setBackgroundDrawable(arrowStates);
            FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(-2, -2);
            arrowParams.gravity = 21;
            arrowParams.rightMargin = UiUtils.dpToPx(context, 8);
            // Integer tags tell the forwarded listener which view was tapped: 1 is the center
            // button, 2 the left button, 3 the right button and 4 this arrow. All four share this
            // class as their OnClickListener.
            arrowIcon.setTag(Integer.valueOf(4));
            arrowIcon.setOnClickListener(this);
            iconRow.addView(arrowIcon, arrowParams);
            View gridDivider = new LinearLayout(context);
            LinearLayout.LayoutParams gridDividerParams = new LinearLayout.LayoutParams(-1, 1);
            // 16 is Gravity.CENTER_VERTICAL. -4604739 is 0xFFB9BCBD, the same gray as the other
            // dividers, written as a signed int.
            gridDividerParams.gravity = 16;
            gridDivider.setBackgroundColor(-4604739);
            iconColumn.addView(gridDivider, gridDividerParams);
            FrameLayout gridLayout = new FrameLayout(context);
            iconColumn.addView(gridLayout, new LinearLayout.LayoutParams(-1, -2));
            this.imageGrid = new FixedGridView(context);
            FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(-1, -1, 1);
            gridParams.gravity = Gravity.CENTER_VERTICAL;
            this.imageGrid.setNumColumns(2);
            this.imageGrid.setVerticalSpacing(0);
            this.imageGrid.setHorizontalSpacing(-1);
            this.imageGrid.setOnItemClickListener(this);
            // The grid starts GONE while the spinner in loadingContainer shows, both inside one
            // FrameLayout. setAdapterItems and showGridView swap them, and showLoadingIndicator
            // swaps them back.
            this.imageGrid.setVisibility(View.GONE);
            gridLayout.addView(this.imageGrid, gridParams);
            this.loadingContainer = new FrameLayout(context);
            gridLayout.addView(this.loadingContainer, new LinearLayout.LayoutParams(-1, -2));
            ProgressBar progress = new ProgressBar(context);
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(-2, -2);
            progressParams.gravity = Gravity.CENTER;
            this.loadingContainer.addView(progress, progressParams);
            this.loadingContainer.setVisibility(View.VISIBLE);
            View bottomDivider = new LinearLayout(context);
            LinearLayout.LayoutParams bottomDividerParams = new LinearLayout.LayoutParams(-1, 1);
            bottomDividerParams.gravity = Gravity.CENTER_VERTICAL;
            bottomDivider.setBackgroundColor(-4604739);
            rootLayout.addView(bottomDivider, bottomDividerParams);
            FrameLayout bottomBar = new FrameLayout(context);
            LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(-1, -2);
            bottomBarParams.gravity = Gravity.BOTTOM;
            rootLayout.addView(bottomBar, bottomBarParams);
            LinearLayout actionBar = new LinearLayout(context);
            actionBar.setOrientation(LinearLayout.VERTICAL);
            LinearLayout buttonContainer = new LinearLayout(context);
            actionBar.addView(buttonContainer);
            FrameLayout.LayoutParams actionBarParams = new FrameLayout.LayoutParams(-1, -2);
            actionBarParams.gravity = Gravity.CENTER;
            bottomBar.addView(actionBar, actionBarParams);
            // The three equal stops give a solid fill. -4144960 is 0xFFC0C0C0 written as a signed
            // int.
            bottomBar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { -4144960, -4144960, -4144960 }));
            LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(-2, -2);
            leftButtonParams.gravity = Gravity.CENTER;
            leftButtonParams.setMargins( UiUtils.dpToPx(this.context, 5),  UiUtils.dpToPx(this.context, 5),  UiUtils.dpToPx(this.context, 0),  UiUtils.dpToPx(this.context, 5));
            Button leftButton = new Button(context);
            StateListDrawable leftButtonStates = new StateListDrawable();
            leftButtonStates.addState(new int[] { android.R.attr.state_pressed }, BitmapUtil.loadDrawable(context, 15));
            leftButtonStates.addState(new int[] { android.R.attr.state_enabled }, BitmapUtil.loadDrawable(context, 14));
            leftButton.setBackgroundDrawable(leftButtonStates);
            buttonContainer.addView(leftButton, leftButtonParams);
            leftButton.setTag(Integer.valueOf(2));
            leftButton.setOnClickListener(this);
            LinearLayout centerButton = new LinearLayout(context);
            centerButton.setGravity(Gravity.CENTER);
            StateListDrawable centerButtonStates = new StateListDrawable();
            NinePatchDrawable pressedPatch = BitmapUtil.loadNinePatch(context, 3);
            NinePatchDrawable normalPatch = BitmapUtil.loadNinePatch(context, 2);
            // Each state is added only if its nine-patch loaded, so a missing image leaves that
            // state without a background instead of registering null.
            if (pressedPatch != null)
              centerButtonStates.addState(new int[] { android.R.attr.state_pressed }, pressedPatch);
            if (normalPatch != null)
              centerButtonStates.addState(new int[] { android.R.attr.state_enabled }, normalPatch);
            centerButton.setBackgroundDrawable(centerButtonStates);
            centerButton.setTag(Integer.valueOf(1));
            centerButton.setOnClickListener(this);
            // Height MATCH_PARENT and weight 1 let the center button stretch across the width that
            // the two wrap-sized side buttons leave.
            LinearLayout.LayoutParams centerButtonParams = new LinearLayout.LayoutParams(-2, -1);
            centerButtonParams.setMargins( UiUtils.dpToPx(this.context, 5),  UiUtils.dpToPx(this.context, 5),  UiUtils.dpToPx(this.context, 0),  UiUtils.dpToPx(this.context, 5));
            centerButtonParams.weight = 1.0F;
            centerButtonParams.gravity = Gravity.CENTER;
            buttonContainer.addView(centerButton, centerButtonParams);
            this.buttonIcon = new ImageView(context);
            this.buttonIcon.setBackgroundDrawable(BitmapUtil.loadDrawable(context, 4));
            LinearLayout.LayoutParams buttonIconParams = new LinearLayout.LayoutParams(-2, -2);
            buttonIconParams.rightMargin =  UiUtils.dpToPx(this.context, 5);
            centerButton.addView(this.buttonIcon, buttonIconParams);
            this.captionView = new TextView(context);
            this.captionView.setText(Constants.captionText);
            this.captionView.setTextColor(-1);
            this.captionView.setTextSize(20.0F);
            centerButton.addView(this.captionView, -2, -2);
            LinearLayout.LayoutParams rightButtonParams = new LinearLayout.LayoutParams(-2, -2);
            rightButtonParams.setMargins( UiUtils.dpToPx(this.context, 5),  UiUtils.dpToPx(this.context, 5),  UiUtils.dpToPx(this.context, 5),  UiUtils.dpToPx(this.context, 5));
            rightButtonParams.gravity = Gravity.CENTER;
            Button rightButton = new Button(context);
            StateListDrawable rightButtonStates = new StateListDrawable();
            rightButtonStates.addState(new int[] { android.R.attr.state_pressed }, BitmapUtil.loadDrawable(context, 9));
            rightButtonStates.addState(new int[] { android.R.attr.state_enabled }, BitmapUtil.loadDrawable(context, 8));
            rightButton.setBackgroundDrawable(rightButtonStates);
            rightButton.setTag(Integer.valueOf(3));
            buttonContainer.addView(rightButton, rightButtonParams);
            rightButton.setOnClickListener(this);
            // Added to this RelativeLayout after rootLayout and sized to fill the parent, so when
            // visible it covers the whole page. It starts GONE.
            this.fullGallery = new IndicatorGallery(context, -1);
            this.fullGallery.setSpacing(10);
            this.fullGallery.setUnselectedAlpha(1.1F);
            // -805306368 is 0xD0000000, a mostly opaque black that dims the page behind the
            // gallery.
            this.fullGallery.setBackgroundColor(-805306368);
            this.fullGallery.setPadding(0, 10, 0, 20);
            this.fullGallery.setDotBitmaps(dotBitmap, selectedDotBitmap);
            RelativeLayout.LayoutParams fullGalleryParams = new RelativeLayout.LayoutParams(-1, -1);
            fullGalleryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            fullGalleryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            addView(this.fullGallery, fullGalleryParams);
            this.fullGallery.setVisibility(View.GONE);
            this.fullGallery.setFadingEdgeLength(0);
            this.fullGallery.setOnItemClickListener(new HideFullGalleryListener(this));
            // Taps on the thumbnail gallery open fullGallery at the same position. Taps inside
            // fullGallery close it and sync the thumbnail selection back.
            this.thumbnailGallery.setOnItemClickListener(new ShowFullGalleryListener(this));
        }
		catch (Exception e) {
		}
	}


	/**
	 * Values above 1024 are divided by 1024 and cut, not rounded, to two decimals with an M
	 * suffix. Values up to 1024 are rounded up and get a K suffix. Examples: 1500 gives 146.48
	 * hundredths, cut to 146, so 1.46M; 2560 gives 2.5M; 1024 stays 1024K; 300 gives 300K.
	 */
	private String formatSize(float size)
	{
	    String str;
	    if (size > 1024F)
	    {
	      float hundredths = (int)(size / 1024F * 100F);
	      float divisor = 100.0F;
	      str = hundredths / divisor + "M";
	    }
	    else
	    {
	      str = (int)Math.ceil(size) + "K";
	    }
	    return str;
	  }

	private WindowManager getWindowManager() {
	    return (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
	  }

	public void setFourthInfo(int size)
	  {
	    this.fourthInfoView.setText(Constants.fourthInfoLabel + "： " + formatSize(size));
	  }

	public void setIcon(Bitmap bitmap)
	{
	    // If the conversion yields null, the previous icon stays, which at first is the system
	    // default app icon.
	    Drawable drawable = BitmapUtil.toDrawable(getContext(), bitmap);
	    if (drawable != null)
	      this.iconView.setImageDrawable(drawable);
	  }

	public void addPreviewBitmap(Bitmap bitmap, int index)
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Tagging the bitmap at densityDpi / 0.8 makes Android draw it at 0.8 of its pixel size.
	    // At 320 dpi the tag is 400, so a 500-pixel-wide image draws 400 pixels wide. The caller's
	    // bitmap is modified in place.
	    int density = (int)(metrics.densityDpi / 0.8F);
	    bitmap.setDensity(density);
	    // Only indexes 0 and 1 have slots in the thumbnail strip, matching the two thumbnails
	    // setPreviewImages adds. Every index still replaces the matching full gallery entry.
	    if (index < 2)
	      this.thumbnailStrip.setChildBackground(bitmap, index);
	    this.fullGallery.replaceBitmap(bitmap, index);
	  }

	public void setClickListener(OnClickListener listener)
	  {
	    this.clickListener = listener;
	  }

	public void setItemClickListener(AdapterView.OnItemClickListener listener)
	  {
	    this.itemClickListener = listener;
	  }

	public void setFirstInfo(String text)
	  {
	    this.firstInfoView.setText(Constants.firstInfoLabel + "： " + text);
	  }

	public void setPreviewImages(List<Bitmap> bitmaps)
	{
	    // Each bitmap gets the same densityDpi / 0.8 tag as in addPreviewBitmap, changing the
	    // caller's bitmaps in place before either gallery sees them.
	    for (Bitmap bitmap : bitmaps)
	    {
	      DisplayMetrics metrics = new DisplayMetrics();
	      getWindowManager().getDefaultDisplay().getMetrics(metrics);
	      int density = (int)(metrics.densityDpi / 0.8F);
	      bitmap.setDensity(density);
	    }
	    this.fullGallery.setBitmaps(bitmaps);
	    // The strip receives at most the first two images, the same slots addPreviewBitmap can
	    // later replace, while the full gallery gets them all.
	    if (bitmaps.size() > 2)
	      this.thumbnailStrip.addThumbnails(bitmaps.subList(0, 2));
	    else
	      this.thumbnailStrip.addThumbnails(bitmaps);
	  }

	/**
	 * Returns true only when the full gallery was visible and this call hid it; false means there
	 * was nothing to dismiss. It also makes rootLayout visible again.
	 */
	public boolean dismissFullGallery()
	{
	    boolean bool = false;
	    if (this.fullGallery.getVisibility() == View.VISIBLE)
	    {
	      this.fullGallery.setVisibility(View.GONE);
	      this.rootLayout.setVisibility(View.VISIBLE);
	      bool = true;
	    }
	    return bool;
	  }

	public void showGridView()
	{
	      this.imageGrid.setVisibility(View.VISIBLE);
	      this.loadingContainer.setVisibility(View.GONE);
	  }

	public void loadPlaceholders(int count)
	  {
	    // The placeholder is loaded once and tagged like the preview images, and every list slot
	    // refers to this same instance.
	    Bitmap placeholder = BitmapUtil.loadBitmap(getContext(), 10);
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int densityDpi = metrics.densityDpi;
	    if (placeholder != null)
	      placeholder.setDensity((int)(densityDpi / 0.8F));
	    // count sizes the list up front, so a negative count throws from the ArrayList
	    // constructor. With a count of 3, the list holds three references to one bitmap, so the
	    // strip gets two and the full gallery three. A count of zero, or a failed load, hands an
	    // empty list to setPreviewImages.
	    ArrayList<Bitmap> placeholders = new ArrayList<Bitmap>(count);
	    for (int index = 0; ; ++index)
	    {
	      if (index >= count)
	      {
	        setPreviewImages(placeholders);
	        return;
	      }
	      if (placeholder != null)
	        placeholders.add(placeholder);
	    }
	}

	public void setTitle(String title)
	{
	    this.titleView.setText(title);
	  }

	public void setAdapterItems(List items)
	{
	    // Each call replaces any earlier adapter. The grid is then shown and the spinner hidden,
	    // so no separate showGridView call is needed.
	    this.adapter = new AppListAdapter(this.context, items, null);
	    this.imageGrid.setAdapter(this.adapter);
	    this.adapter.notifyDataSetChanged();
	    this.imageGrid.setFocusable(false);
	    this.imageGrid.setVisibility(View.VISIBLE);
	    this.loadingContainer.setVisibility(View.GONE);
	  }

	public void showLoadingIndicator()
	{
	    this.imageGrid.setVisibility(View.GONE);
	    this.loadingContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSelected(int position) {
	    // Has the same effect as ShowFullGalleryListener, but the thumbnail strip triggers it
	    // instead of the thumbnail gallery.
	    this.fullGallery.setVisibility(View.VISIBLE);
	    this.fullGallery.setSelection(position);
	  }

	public void setDescription(String description)
	{
	    this.descriptionView.setText(description);
	  }

	public void setThirdInfo(String text)
	{
	    this.thirdInfoView.setText(Constants.thirdInfoLabel + "： " + text);
	  }

	public void setSecondInfo(String text)
	{
	    this.secondInfoView.setText(Constants.secondInfoLabel + "： " + text);
	  }

	public void setNoticeText(String text)
	  {
	  }

	public void setHintText(String text)
	  {
	  }

	public void setCaption(String caption)
	{
	    this.captionView.setText(caption);
	  }

	@Override
	public void onClick(View view) {
	    // Only the arrow and the three bottom buttons register this class as their click listener,
	    // so only they arrive here, and view.getTag() tells them apart.
	    if (this.clickListener != null)
	      this.clickListener.onClick(view);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	    // Only imageGrid registers this class as its item listener. Taps on the thumbnail gallery
	    // and the full gallery go to their own listener classes and never reach the forwarded
	    // listener.
	    if (this.itemClickListener != null)
	      this.itemClickListener.onItemClick(parent, view, position, id);
	  }

	  
}
