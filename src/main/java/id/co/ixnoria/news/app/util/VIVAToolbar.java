/*
 * Lays out a custom toolbar from a TheToolbar description. The status bar strip and the toolbar
 * are sized to the system status bar height plus the theme's action bar height, and the title,
 * logo, background and gap views are then styled from the description's fields. The constructor
 * looks up every view by id in the activity, so the activity's current layout must contain them,
 * and it snapshots the display metrics used later. initToolbar reads the toolbar frame's left and
 * right edges, which are 0 until that frame has been laid out. A centred title or logo is shifted
 * by the difference between the frame's left and right insets, so it centres on the screen rather
 * than on the frame.
 */
package id.co.ixnoria.news.app.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.object.TheToolbar;

public class VIVAToolbar {
    private static final String TAG = "VIVAToolbar";

    private Activity activity;
    private FrameLayout toolbarLayout;
    private ImageView toolbarBackgroundImage;
    private View statusBar;
    private Toolbar toolbar;
    private FrameLayout toolbarFrame;
    private ImageView toolbarLogo;
    private TextView toolbarTitle;
    private LinearLayout toolbarGap;
    private View toolbarGapStatusBar;
    private View toolbarGapActionBar;
    private DisplayMetrics displayMetrics;

    public VIVAToolbar(Activity activity) {
        this.activity = activity;
        // Filled once here. The screen width and density that initToolbar uses come from this
        // snapshot and are not refreshed after construction.
        displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.toolbarLayout = (FrameLayout) this.activity.findViewById(R.id.toolbar_layout);
        this.toolbarBackgroundImage = (ImageView) this.activity.findViewById(R.id.toolbar_bg_image);
        this.statusBar = this.activity.findViewById(R.id.status_bar);
        this.toolbar = (Toolbar) this.activity.findViewById(R.id.toolbar);
        this.toolbarFrame = (FrameLayout) this.activity.findViewById(R.id.toolbar_frame);
        this.toolbarLogo = (ImageView) this.activity.findViewById(R.id.toolbar_logo);
        this.toolbarTitle = (TextView) this.activity.findViewById(R.id.toolbar_title);
        this.toolbarGap = (LinearLayout) this.activity.findViewById(R.id.toolbar_gap);
        this.toolbarGapStatusBar = this.activity.findViewById(R.id.toolbar_gap_status_bar);
        this.toolbarGapActionBar = this.activity.findViewById(R.id.toolbar_gap_action_bar);
    }

    public FrameLayout getToolbarLayout() {
        return toolbarLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public LinearLayout getToolbarGap() {
        return toolbarGap;
    }

    public void initToolbar(final TheToolbar theToolbar) {
        final int screenWidth = this.displayMetrics.widthPixels;

        final int toolbarFrameLeft = this.toolbarFrame.getLeft();
        final int toolbarFrameRight = this.toolbarFrame.getRight();
        // Distance from the frame's right edge to the screen's right edge.
        final int toolbarFrameMarginRight = screenWidth - toolbarFrameRight;

        // Positive when the left inset is wider than the right. Example: on a 1080-wide screen, a
        // frame from 168 to 1080 gives 168 - 0 = 168. Centred content then gets 168 of end
        // padding, leaving 168..912, whose middle is 540, the screen's centre.
        int toolbarFrameMargin = toolbarFrameLeft - toolbarFrameMarginRight;

        int toolbarFrameMarginDim = this.activity.getResources().getDimensionPixelOffset(R.dimen.toolbar_logo_margin);

        int statusBarHeight = 0;
        // Looks up the platform's status bar height by name. If the lookup returns 0, the height
        // stays 0.
        int resourceId = this.activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = this.activity.getResources().getDimensionPixelSize(resourceId);
        }

        this.statusBar.getLayoutParams().height = statusBarHeight;
        this.statusBar.requestLayout();

        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        // If the theme doesn't resolve actionBarSize, the action bar part stays 0.
        if (this.activity.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, this.displayMetrics);
        }

        ViewGroup.LayoutParams toolbarLayoutParams = this.toolbarLayout.getLayoutParams();
        toolbarLayoutParams.height = statusBarHeight + actionBarHeight;
        this.toolbarLayout.requestLayout();

        // The gap view gets the same combined height, so views placed after it begin below the
        // toolbar.
        this.toolbarGap.getLayoutParams().height = statusBarHeight + actionBarHeight;
        this.toolbarGap.requestLayout();

        // The title is hidden when the description has no title, or when its text is null or
        // empty.
        if (null == theToolbar.title) {
            this.toolbarTitle.setVisibility(View.GONE);
        } else {
            if (null == theToolbar.title.text || theToolbar.title.text.isEmpty()) {
                this.toolbarTitle.setVisibility(View.GONE);
            } else {
                this.toolbarTitle.setVisibility(View.VISIBLE);
                this.toolbarTitle.setText(theToolbar.title.text);
                // A missing color falls back to black. A string that parseColor cannot read throws
                // IllegalArgumentException.
                this.toolbarTitle.setTextColor(Color.parseColor((null == theToolbar.title.color ? "#000000" : theToolbar.title.color)));
                if (null != theToolbar.title.style) {
                    // Passing the current typeface keeps its family and changes only the style.
                    // Any unrecognised or missing style becomes normal.
                    if (theToolbar.title.style.equals("bold")) {
                        this.toolbarTitle.setTypeface(this.toolbarTitle.getTypeface(), Typeface.BOLD);
                    } else if (theToolbar.title.style.equals("bold-italic")) {
                        this.toolbarTitle.setTypeface(this.toolbarTitle.getTypeface(), Typeface.BOLD_ITALIC);
                    } else if (theToolbar.title.style.equals("italic")) {
                        this.toolbarTitle.setTypeface(this.toolbarTitle.getTypeface(), Typeface.ITALIC);
                    } else if (theToolbar.title.style.equals("normal")) {
                        this.toolbarTitle.setTypeface(this.toolbarTitle.getTypeface(), Typeface.NORMAL);
                    } else {
                        this.toolbarTitle.setTypeface(this.toolbarTitle.getTypeface(), Typeface.NORMAL);
                    }
                } else {
                    this.toolbarTitle.setTypeface(this.toolbarTitle.getTypeface(), Typeface.NORMAL);
                }
                int paddingStart = 0;
                // Top and bottom padding always use the toolbar_logo_margin dimension. Start and
                // end stay 0 unless the alignment adds to them.
                int paddingTop = toolbarFrameMarginDim;
                int paddingEnd = 0;
                int paddingBottom = toolbarFrameMarginDim;
                if (null != theToolbar.title.align) {
                    if (theToolbar.title.align.equals("center")) {
                        this.toolbarTitle.setGravity(Gravity.CENTER);
                        // Only the narrower side is padded by the inset difference. A wider left
                        // inset adds end padding, a wider right inset adds start padding, and
                        // equal insets add none.
                        if (toolbarFrameMargin > 0) {
                            paddingEnd += toolbarFrameMargin;
                        } else if (toolbarFrameMargin < 0) {
                            paddingStart += 0 - toolbarFrameMargin;
                        }
                    } else if (theToolbar.title.align.equals("right")) {
                        this.toolbarTitle.setGravity(Gravity.END);
                        // The margin dimension is added at the end only when the frame reaches the
                        // screen's right edge.
                        if (toolbarFrameRight == screenWidth) {
                            paddingEnd = toolbarFrameMarginDim;
                        }
                    } else if (theToolbar.title.align.equals("left")) {
                        this.toolbarTitle.setGravity(Gravity.START);
                        // Likewise, start padding is added only when the frame touches the
                        // screen's left edge.
                        if (toolbarFrameLeft == 0) {
                            paddingStart = toolbarFrameMarginDim;
                        }
                    } else {
                        // Any other align value is treated as left.
                        this.toolbarTitle.setGravity(Gravity.START);
                        if (toolbarFrameLeft == 0) {
                            paddingStart = toolbarFrameMarginDim;
                        }
                    }
                } else {
                    this.toolbarTitle.setGravity(Gravity.START);
                    if (toolbarFrameLeft == 0) {
                        paddingStart = toolbarFrameMarginDim;
                    }
                }
                this.toolbarTitle.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
        }

        if (null == theToolbar.logo) {
            this.toolbarLogo.setVisibility(View.GONE);
        } else {
            // The logo is shown when it has a resource name or a non-empty URL; otherwise it is
            // hidden.
            if (null != theToolbar.logo.imageResource || (null != theToolbar.logo.imageURL && !theToolbar.logo.imageURL.isEmpty())) {
                this.toolbarLogo.setVisibility(View.VISIBLE);
                if (null != theToolbar.logo.imageResource) {
                    // A bundled drawable name takes precedence over the URL and is resolved by
                    // name, at run time, in the app's package.
                    int resourceLogoId = this.activity.getResources().getIdentifier(theToolbar.logo.imageResource, "drawable", this.activity.getPackageName());
                    this.toolbarLogo.setImageResource(resourceLogoId);
                } else {
                    // Loaded asynchronously by Glide, cached on disk but kept out of Glide's
                    // memory cache.
                    Glide.with(this.activity)
                            .load(theToolbar.logo.imageURL)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .into(this.toolbarLogo);
                }
                // The cast requires the logo's parent to be a FrameLayout. Gravity and padding
                // below follow the title's rules, but they set the view's layout gravity rather
                // than text gravity.
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) this.toolbarLogo.getLayoutParams();
                int paddingStart = 0;
                int paddingTop = toolbarFrameMarginDim;
                int paddingEnd = 0;
                int paddingBottom = toolbarFrameMarginDim;
                if (null != theToolbar.logo.align) {
                    if (theToolbar.logo.align.equals("center")) {
                        frameLayoutParams.gravity = Gravity.CENTER;
                        if (toolbarFrameMargin > 0) {
                            paddingEnd += toolbarFrameMargin;
                        } else if (toolbarFrameMargin < 0) {
                            paddingStart += 0 - toolbarFrameMargin;
                        }
                    } else if (theToolbar.logo.align.equals("right")) {
                        frameLayoutParams.gravity = Gravity.END;
                        if (toolbarFrameRight == screenWidth) {
                            paddingEnd = toolbarFrameMarginDim;
                        }
                    } else if (theToolbar.logo.align.equals("left")) {
                        frameLayoutParams.gravity = Gravity.START;
                        if (toolbarFrameLeft == 0) {
                            paddingStart = toolbarFrameMarginDim;
                        }
                    } else {
                        frameLayoutParams.gravity = Gravity.START;
                        if (toolbarFrameLeft == 0) {
                            paddingStart = toolbarFrameMarginDim;
                        }
                    }
                } else {
                    frameLayoutParams.gravity = Gravity.START;
                    if (toolbarFrameLeft == 0) {
                        paddingStart = toolbarFrameMarginDim;
                    }
                }
                this.toolbarLogo.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
            } else {
                this.toolbarLogo.setVisibility(View.GONE);
            }
        }

        // Without a background entry, the toolbar's background color and the image view are left
        // as they were.
        if (null != theToolbar.background) {
            if (null != theToolbar.background.color && !theToolbar.background.color.isEmpty()) {
                // The color is applied independently of the image, so both may be set.
                this.toolbarLayout.setBackgroundColor(Color.parseColor(theToolbar.background.color));
            }
            if (null != theToolbar.background.image && !theToolbar.background.image.isEmpty()) {
                this.toolbarBackgroundImage.setVisibility(View.VISIBLE);
                Glide.with(this.activity)
                        .load(theToolbar.background.image)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .into(this.toolbarBackgroundImage);
                FrameLayout.LayoutParams imageviewBackgroundLayoutParams = (FrameLayout.LayoutParams) this.toolbarBackgroundImage.getLayoutParams();
                // Stretch fills the available width; otherwise the image keeps its own width and
                // is placed by the gravity below. The height always equals the full
                // status-plus-action-bar height.
                imageviewBackgroundLayoutParams.width = (theToolbar.background.isStretch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
                imageviewBackgroundLayoutParams.height = statusBarHeight + actionBarHeight;
                if (null != theToolbar.background.align) {
                    if (theToolbar.background.align.equals("center")) {
                        imageviewBackgroundLayoutParams.gravity = Gravity.CENTER;
                    } else if (theToolbar.background.align.equals("right")) {
                        imageviewBackgroundLayoutParams.gravity = Gravity.END;
                    } else if (theToolbar.background.align.equals("left")) {
                        imageviewBackgroundLayoutParams.gravity = Gravity.START;
                    } else {
                        // An unrecognised or missing align places the image at the start.
                        imageviewBackgroundLayoutParams.gravity = Gravity.START;
                    }
                } else {
                    imageviewBackgroundLayoutParams.gravity = Gravity.START;
                }
            } else {
                this.toolbarBackgroundImage.setVisibility(View.GONE);
            }
        }

        boolean showStatusBarGap = true;
        boolean showActionBarGap = true;
        if (null != theToolbar.gap) {
            // Each gap part stays visible unless its value is exactly "no". A null gap or a null
            // part keeps it shown.
            showStatusBarGap = (null != theToolbar.gap.statusBar && theToolbar.gap.statusBar.equals("no") ? false : true);
            showActionBarGap = (null != theToolbar.gap.actionBar && theToolbar.gap.actionBar.equals("no") ? false : true);
        }
        this.toolbarGapStatusBar.setVisibility(showStatusBarGap ? View.VISIBLE : View.GONE);
        this.toolbarGapActionBar.setVisibility(showActionBarGap ? View.VISIBLE : View.GONE);

        // Elevation of 8 dp converted to pixels, for example 22 px at density 2.75.
        ViewCompat.setElevation(this.toolbarLayout, 8 * this.displayMetrics.density);
    }

}
