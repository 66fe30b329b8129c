/*
 * Drives a RecyclerView list of news cards, list states and ad slots from one shared list of
 * ItemObject entries. getItemViewType turns each entry into an integer view type, taken directly
 * for state and loading rows or from the card's cover.type string otherwise. onCreateViewHolder
 * inflates a layout per type, and onBindViewHolder fills it through the bindView* helpers. Those
 * helpers share the style parsers (setFrame, setTextView, setViewPadding, setViewMargin,
 * setAspectRatio), which turn "left:top:right:bottom" dp strings into pixels using displayMetrics.
 * Ads are looked up by adapter position in four SparseArrays. Taps go through prepareAction to
 * Function.processAction.
 */
package id.co.ixnoria.news.app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.component.AbstractText;
import id.co.ixnoria.news.app.fragment.AbstractListFragment;
import id.co.ixnoria.news.app.gson.GSONAbstractList;
import id.co.ixnoria.news.app.object.ItemObject;
import id.co.ixnoria.news.app.share.ViewCoverHolder;
import id.co.ixnoria.news.app.share.ViewHolder;
import id.co.ixnoria.news.app.util.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Each card is styled at bind time from its cover fields, so a recycled holder must have every
 * property reset or overwritten on each bind; that is why listeners are set to null and
 * visibilities are set in both branches.
 */
public class AbstractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = AbstractAdapter.class.getSimpleName();

    /**
     * Types 0 to 2 are row kinds stored directly in ItemObject.type. Only TYPE_NONE (0) means the
     * row holds a GSONAbstractList.Card whose cover.type decides the real view type.
     */
    public final static int TYPE_NONE = 0;
    public final static int TYPE_STATE = TYPE_NONE + 1;
    public final static int TYPE_LOADING = TYPE_STATE + 1;

    /**
     * Ad view types occupy 10 to 13, apart from the state types and the card types starting at
     * 100, so the int ranges of the groups never collide.
     */
    public final static int TYPE_AD_BANNER = 10;
    public final static int TYPE_AD_NATIVE = TYPE_AD_BANNER + 1;
    public final static int TYPE_AD_NATIVE_FB = TYPE_AD_NATIVE + 1;
    public final static int TYPE_AD_NATIVE_BANNER_FB = TYPE_AD_NATIVE_FB + 1;

    /**
     * Card view types run from 100 (title) to 112 (container) in the order declared below; the
     * three families article, photo and video each have a plain, small and favorite variant.
     */
    public final static int TYPE_CARD_TITLE = 100;
    public final static int TYPE_CARD_TITLE_MORE = TYPE_CARD_TITLE + 1;
    public final static int TYPE_CARD_IMAGE_TITLE = TYPE_CARD_TITLE_MORE + 1;
    public final static int TYPE_CARD_ARTICLE = TYPE_CARD_IMAGE_TITLE + 1;
    public final static int TYPE_CARD_ARTICLE_SMALL = TYPE_CARD_ARTICLE + 1;
    public final static int TYPE_CARD_ARTICLE_FAVORITE = TYPE_CARD_ARTICLE_SMALL + 1;
    public final static int TYPE_CARD_PHOTO = TYPE_CARD_ARTICLE_FAVORITE + 1;
    public final static int TYPE_CARD_PHOTO_SMALL = TYPE_CARD_PHOTO + 1;
    public final static int TYPE_CARD_PHOTO_FAVORITE = TYPE_CARD_PHOTO_SMALL + 1;
    public final static int TYPE_CARD_VIDEO = TYPE_CARD_PHOTO_FAVORITE + 1;
    public final static int TYPE_CARD_VIDEO_SMALL = TYPE_CARD_VIDEO + 1;
    public final static int TYPE_CARD_VIDEO_FAVORITE = TYPE_CARD_VIDEO_SMALL + 1;
    public final static int TYPE_CARD_CONTAINER = TYPE_CARD_VIDEO_FAVORITE + 1;

    /**
     * Values of cover.type sent in the card data; getItemViewType compares them with equals, so
     * they must match exactly, including case.
     */
    public final static String CARD_TITLE = "title";
    public final static String CARD_TITLE_MORE = "title_more";
    public final static String CARD_IMAGE_TITLE = "image_title";
    public final static String CARD_ARTICLE = "article";
    public final static String CARD_ARTICLE_SMALL = "article_small";
    public final static String CARD_ARTICLE_FAVORITE = "article_favorite";
    public final static String CARD_PHOTO = "photo";
    public final static String CARD_PHOTO_SMALL = "photo_small";
    public final static String CARD_PHOTO_FAVORITE = "photo_favorite";
    public final static String CARD_VIDEO = "video";
    public final static String CARD_VIDEO_SMALL = "video_small";
    public final static String CARD_VIDEO_FAVORITE = "video_favorite";
    public final static String CARD_CONTAINER = "container";
    public final static String CARD_AD_BANNER = "ad_banner";
    public final static String CARD_AD_NATIVE = "ad_native";
    public final static String CARD_AD_NATIVE_FB = "ad_native_fb";
    public final static String CARD_AD_NATIVE_BANNER_FB = "ad_native_banner_fb";

    private Context context;
    private Fragment fragment;
    /**
     * The caller's list is stored by reference. Items added or removed outside must be followed by
     * a notify call on this adapter, and every index in it must line up with the keys of the ad
     * SparseArrays.
     */
    private ArrayList<ItemObject> datas;
    /**
     * Ad objects keyed by the adapter position of the card that shows them; a missing key simply
     * leaves that ad slot empty.
     */
    private SparseArray<PublisherAdView> adBannerDFPs;
    private SparseArray<UnifiedNativeAd> unifiedNativeAds;
    private SparseArray<NativeAd> adNativeFBs;
    private SparseArray<NativeBannerAd> adNativeBannerFBs;
    /**
     * Filled by initScreenOrientation; density from here converts every dp value in the cover
     * strings to pixels.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Base card width in pixels, used to size images by aspect ratio; a container divides it among
     * its children.
     */
    private int width;

    /**
     * context must be an AppCompatActivity, because initScreenOrientation casts it to reach the
     * window manager.
     */
    public AbstractAdapter(Context context,
                           Fragment fragment,
                           ArrayList<ItemObject> datas,
                           SparseArray<PublisherAdView> adBannerDFPs,
                           SparseArray<UnifiedNativeAd> unifiedNativeAds,
                           SparseArray<NativeAd> adNativeFBs,
                           SparseArray<NativeBannerAd> adNativeBannerFBs) {

        this.context = context;
        this.fragment = fragment;
        this.datas = datas;
        this.adBannerDFPs = adBannerDFPs;
        this.unifiedNativeAds = unifiedNativeAds;
        this.adNativeFBs = adNativeFBs;
        this.adNativeBannerFBs = adNativeBannerFBs;

        // Runs before the first bind so width and displayMetrics are set before any style string
        // is parsed.
        initScreenOrientation();
    }

    @Override
    public int getItemCount() {

        // One row per list entry; ads do not add rows, they occupy entries of their own.
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        
        // Non-zero types, such as TYPE_STATE or TYPE_LOADING, are returned unchanged.
        int viewType = datas.get(position).type;

        // From here the entry's object must be a GSONAbstractList.Card with a non-null cover and
        // cover.type, or the cast or equals call throws.
        if(viewType == TYPE_NONE) {

            viewType = TYPE_NONE;

            // Checked in order against each known card name; a cover.type matching none of them
            // leaves TYPE_NONE, which renders the empty item_none layout. For example
            // "photo_small" gives 107 and "unknown" gives 0.
            if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_TITLE)) {
                viewType = TYPE_CARD_TITLE;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_TITLE_MORE)) {
                viewType = TYPE_CARD_TITLE_MORE;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_IMAGE_TITLE)) {
                viewType = TYPE_CARD_IMAGE_TITLE;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_ARTICLE)) {
                viewType = TYPE_CARD_ARTICLE;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_ARTICLE_SMALL)) {
                viewType = TYPE_CARD_ARTICLE_SMALL;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_ARTICLE_FAVORITE)) {
                viewType = TYPE_CARD_ARTICLE_FAVORITE;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_PHOTO)) {
                viewType = TYPE_CARD_PHOTO;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_PHOTO_SMALL)) {
                viewType = TYPE_CARD_PHOTO_SMALL;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_PHOTO_FAVORITE)) {
                viewType = TYPE_CARD_PHOTO_FAVORITE;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_VIDEO)) {
                viewType = TYPE_CARD_VIDEO;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_VIDEO_SMALL)) {
                viewType = TYPE_CARD_VIDEO_SMALL;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_VIDEO_FAVORITE)) {
                viewType = TYPE_CARD_VIDEO_FAVORITE;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_CONTAINER)) {
                viewType = TYPE_CARD_CONTAINER;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_AD_BANNER)) {
                viewType = TYPE_AD_BANNER;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_AD_NATIVE)) {
                viewType = TYPE_AD_NATIVE;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_AD_NATIVE_FB)) {
                viewType = TYPE_AD_NATIVE_FB;
            } else if(((GSONAbstractList.Card)datas.get(position).object).cover.type.equals(CARD_AD_NATIVE_BANNER_FB)) {
                viewType = TYPE_AD_NATIVE_BANNER_FB;
            }
        }

        // This value is also read back in onBindViewHolder, so both methods must agree on the same
        // mapping.
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // Each branch pairs a layout with the holder class that onBindViewHolder later casts to;
        // changing one without the other causes a ClassCastException at bind.
        if (viewType == TYPE_NONE) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_none, parent, false);
            return new ViewHolder.ViewHolderNone(view);

        } else if (viewType == TYPE_STATE) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_state, parent, false);
            return new ViewHolder.ViewHolderState(view);

        } else if (viewType == TYPE_LOADING) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_loading, parent, false);
            return new ViewHolder.ViewHolderLoading(view);

        } else if (viewType == TYPE_AD_BANNER) {

            // All four ad types share one empty frame; the ad content is inflated into it during
            // bind, because its layout depends on cover.adSizes.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_ad, parent, false);
            return new ViewCoverHolder.CardAd(view);

        } else if (viewType == TYPE_AD_NATIVE) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_ad, parent, false);
            return new ViewCoverHolder.CardAd(view);

        } else if (viewType == TYPE_AD_NATIVE_FB) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_ad, parent, false);
            return new ViewCoverHolder.CardAd(view);

        } else if (viewType == TYPE_AD_NATIVE_BANNER_FB) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_ad, parent, false);
            return new ViewCoverHolder.CardAd(view);

        } else if (viewType == TYPE_CARD_TITLE) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_title, parent, false);
            return new ViewCoverHolder.CardTitle(view);

        } else if (viewType == TYPE_CARD_TITLE_MORE) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_title_more, parent, false);
            return new ViewCoverHolder.CardTitleMore(view);

        } else if (viewType == TYPE_CARD_IMAGE_TITLE) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_image_title, parent, false);
            return new ViewCoverHolder.CardImageTitle(view);

        } else if (viewType == TYPE_CARD_ARTICLE || viewType == TYPE_CARD_PHOTO || viewType == TYPE_CARD_VIDEO) {

            // Article, photo and video share one layout; bindViewCardContent shows the photo
            // counter or video duration depending on the type.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_content, parent, false);
            return new ViewCoverHolder.CardContent(view);

        } else if (viewType == TYPE_CARD_ARTICLE_SMALL ||
                viewType == TYPE_CARD_PHOTO_SMALL ||
                viewType == TYPE_CARD_VIDEO_SMALL) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_content_small, parent, false);
            return new ViewCoverHolder.CardContentSmall(view);

        } else if (viewType == TYPE_CARD_ARTICLE_FAVORITE ||
                viewType == TYPE_CARD_PHOTO_FAVORITE ||
                viewType == TYPE_CARD_VIDEO_FAVORITE) {

            // Favorite cards use their own layout but the same CardContentSmall holder, so that
            // layout must expose the same view ids; its swipe layout is handled in
            // bindViewCardContentSmall.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_content_favorite, parent, false);
            return new ViewCoverHolder.CardContentSmall(view);

        } else if (viewType == TYPE_CARD_CONTAINER) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_container, parent, false);
            return new ViewCoverHolder.CardContainer(view);
        }

        // Fallback for any type not listed above, so an unexpected value still yields a valid,
        // empty row.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_none, parent, false);
        return new ViewHolder.ViewHolderNone(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        
        // The holder's current adapter position is used instead of the position parameter for the
        // data lookup, the ad lookup and the type.
        int actualPosition = viewHolder.getAdapterPosition();
        int typeView = getItemViewType(actualPosition);

        // State rows hold a String message as their object instead of a Card.
        if(typeView == TYPE_STATE) {

            ViewHolder.ViewHolderState viewHolderState = (ViewHolder.ViewHolderState) viewHolder;
            
            String title = (String) datas.get(actualPosition).object;
            viewHolderState.viewTitle.setText(title);
            viewHolderState.viewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the message asks the hosting list fragment to request the list
                    // again; with any other fragment the tap does nothing.
                    if(fragment instanceof AbstractListFragment) {
                        ((AbstractListFragment)fragment).startRequestAbstractList(true);
                    }
                }
            });

        } else if(typeView == TYPE_AD_BANNER) {

            ViewCoverHolder.CardAd viewHolderAd = (ViewCoverHolder.CardAd) viewHolder;
            GSONAbstractList.Card card = (GSONAbstractList.Card)datas.get(actualPosition).object;

            // Resets the frame to transparent with no margin, radius or elevation, so a slot whose
            // ad is not ready takes no visible space in the card style.
            setFrame(viewHolderAd.viewLayout, null);

            // Clears whatever ad the recycled holder displayed before.
            viewHolderAd.viewLayout.removeAllViewsInLayout();

            PublisherAdView adBannerDFP = adBannerDFPs.get(actualPosition);

            // The banner is shown only once it has finished loading and is visible; otherwise the
            // slot stays empty and unstyled.
            if (adBannerDFP != null && !adBannerDFP.isLoading() && adBannerDFP.getVisibility() == View.VISIBLE) {

                // A View can have only one parent, and the same banner object may still sit in the
                // frame of another holder, so it is detached there before being added here.
                ViewGroup adContainer = (ViewGroup) adBannerDFP.getParent();
                if (adContainer != null) {
                    adContainer.removeView(adBannerDFP);
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                
                // The banner keeps its own wrap_content size and is centered in the full-width
                // frame.
                params.gravity = Gravity.CENTER_HORIZONTAL;

                viewHolderAd.viewLayout.addView(adBannerDFP, params);
                // The cover style is applied only now, after the banner is in place.
                setFrame(viewHolderAd.viewLayout, card.cover);
            }

        } else if(typeView == TYPE_AD_NATIVE) {

            ViewCoverHolder.CardAd viewHolderAd = (ViewCoverHolder.CardAd) viewHolder;
            GSONAbstractList.Card card = (GSONAbstractList.Card)datas.get(actualPosition).object;

            // Removes the previously inflated ad frame; a new one is inflated on each bind.
            viewHolderAd.viewLayout.removeAllViewsInLayout();

            // Keyed by this row's adapter position; the ad must have been stored under that same
            // index.
            UnifiedNativeAd unifiedNativeAd = unifiedNativeAds.get(actualPosition);

            if (unifiedNativeAd != null) {

                LayoutInflater inflater = LayoutInflater.from(context);

                // adSizes chooses between the large and the small native layouts; any other value
                // leaves the slot empty. adSizes must be non-null when an ad is present.
                if(card.cover.adSizes.equals("article")) {

                    // Inflated with no parent, so it gets its layout params only when added to the
                    // frame on the next line.
                    View adNativeFrame = inflater.inflate(R.layout.item_cover_unified_native_ad_content, null);
                    ViewCoverHolder.CardUnifiedNativeAdContent viewHolderUnifiedNativeAdContent =
                            new ViewCoverHolder.CardUnifiedNativeAdContent(adNativeFrame);

                    viewHolderAd.viewLayout.addView(adNativeFrame);
                    // The large layout is sized from the full screen width, reduced by the cover
                    // margins inside the binder.
                    bindViewCardUnifiedNativeAdContent(adNativeFrame, viewHolderUnifiedNativeAdContent, card, unifiedNativeAd, width, ViewGroup.LayoutParams.WRAP_CONTENT);

                } else if(card.cover.adSizes.equals("article_small")) {

                    View adNativeFrame = inflater.inflate(R.layout.item_cover_unified_native_ad_content_small, null);
                    ViewCoverHolder.CardUnifiedNativeAdContentSmall viewHolderUnifiedNativeAdContentSmall =
                            new ViewCoverHolder.CardUnifiedNativeAdContentSmall(adNativeFrame);

                    viewHolderAd.viewLayout.addView(adNativeFrame);
                    bindViewCardUnifiedNativeAdContentSmall(adNativeFrame, viewHolderUnifiedNativeAdContentSmall, card, unifiedNativeAd, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }

        } else if(typeView == TYPE_AD_NATIVE_FB) {

            ViewCoverHolder.CardAd viewHolderAd = (ViewCoverHolder.CardAd) viewHolder;
            GSONAbstractList.Card card = (GSONAbstractList.Card)datas.get(actualPosition).object;

            viewHolderAd.viewLayout.removeAllViewsInLayout();

            // Shown only when this object reports isAdLoaded; an unloaded or missing ad leaves the
            // cleared frame empty.
            NativeAd nativeAd = adNativeFBs.get(actualPosition);

            if (nativeAd != null && nativeAd.isAdLoaded()) {

                LayoutInflater inflater = LayoutInflater.from(context);

                // Only the "article" size is handled for this ad type; other adSizes values show
                // nothing.
                if(card.cover.adSizes.equals("article")) {

                    View adNativeFrame = inflater.inflate(R.layout.item_cover_fb_ad_native_content, null);
                    ViewCoverHolder.CardFBAdNativeContent viewHolderFBAdNativeContent =
                            new ViewCoverHolder.CardFBAdNativeContent(adNativeFrame);

                    viewHolderAd.viewLayout.addView(adNativeFrame);
                    bindViewCardAdNativeFBContent(adNativeFrame, viewHolderFBAdNativeContent, card, nativeAd, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }

        } else if(typeView == TYPE_AD_NATIVE_BANNER_FB) {

            ViewCoverHolder.CardAd viewHolderAd = (ViewCoverHolder.CardAd) viewHolder;
            GSONAbstractList.Card card = (GSONAbstractList.Card)datas.get(actualPosition).object;

            viewHolderAd.viewLayout.removeAllViewsInLayout();

            NativeBannerAd nativeBannerAd = adNativeBannerFBs.get(actualPosition);

            if (nativeBannerAd != null && nativeBannerAd.isAdLoaded()) {

                LayoutInflater inflater = LayoutInflater.from(context);

                // As with the native ad above, only "article" inflates a layout; the banner
                // variant has no media view, so no width is applied to it.
                if(card.cover.adSizes.equals("article")) {

                    View adNativeFrame = inflater.inflate(R.layout.item_cover_fb_ad_native_banner_content, null);
                    ViewCoverHolder.CardFBAdNativeBannerContent viewHolderFBAdNativeBannerContent =
                            new ViewCoverHolder.CardFBAdNativeBannerContent(adNativeFrame);

                    viewHolderAd.viewLayout.addView(adNativeFrame);
                    bindViewCardAdNativeBannerFBContent(adNativeFrame, viewHolderFBAdNativeBannerContent, card, nativeBannerAd, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }

        } else if(typeView == TYPE_CARD_TITLE) {

            ViewCoverHolder.CardTitle viewHolderTitle = (ViewCoverHolder.CardTitle) viewHolder;
            GSONAbstractList.Card card = (GSONAbstractList.Card)datas.get(actualPosition).object;

            // White is the default text color; a cover.color given must be a string that
            // Color.parseColor accepts, such as #RRGGBB or #AARRGGBB, or that call throws.
            String textColor = "#ffffff"; 
            if(card.cover.color != null && !card.cover.color.isEmpty()) {
                textColor = card.cover.color;
            }

            setFrame(viewHolderTitle.viewLayout, card.cover);
            setViewPadding(viewHolderTitle.viewTitle, card.cover.padding);
            setTextView(viewHolderTitle.viewTitle, card.cover);
            viewHolderTitle.viewTitle.setText(card.cover.title);
            // The color is set after setTextView, which sets size, gravity and typeface but not
            // color.
            viewHolderTitle.viewTitle.setTextColor(Color.parseColor(textColor));

            // The listener is replaced on every bind, and cleared when there is no action, so a
            // recycled holder never keeps the tap target of an earlier card.
            if(card.action != null) {
                viewHolderTitle.viewTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prepareAction(card);
                    }
                });
            } else {
                // Removing the listener makes a card without an action inert.
                viewHolderTitle.viewTitle.setOnClickListener(null);
            }

        } else if(typeView == TYPE_CARD_TITLE_MORE) {

            ViewCoverHolder.CardTitleMore viewHolderTitleMore = (ViewCoverHolder.CardTitleMore) viewHolder;
            GSONAbstractList.Card card = (GSONAbstractList.Card)datas.get(actualPosition).object;

            String textColor = "#ffffff"; 
            if(card.cover.color != null && !card.cover.color.isEmpty()) {
                textColor = card.cover.color;
            }

            setFrame(viewHolderTitleMore.viewLayout, card.cover);
            setViewPadding(viewHolderTitleMore.viewTitle, card.cover.padding);
            setTextView(viewHolderTitleMore.viewTitle, card.cover);
            viewHolderTitleMore.viewTitle.setText(card.cover.title);
            viewHolderTitleMore.viewTitle.setTextColor(Color.parseColor(textColor));

            if(card.action != null) {
                // Unlike the plain title, the tap target here is the overlay view viewLayer, so
                // the whole row is clickable.
                viewHolderTitleMore.viewLayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prepareAction(card);
                    }
                });
            } else {
                viewHolderTitleMore.viewLayer.setOnClickListener(null);
            }

        } else if(typeView == TYPE_CARD_IMAGE_TITLE) {

            ViewCoverHolder.CardImageTitle viewHolderImageTitle = (ViewCoverHolder.CardImageTitle) viewHolder;
            GSONAbstractList.Card card = (GSONAbstractList.Card)datas.get(actualPosition).object;

            // Sized from the full screen width; the binder subtracts the cover's own margins.
            bindViewCardImageTitle(viewHolderImageTitle, card, width);

        } else if(typeView == TYPE_CARD_ARTICLE || typeView == TYPE_CARD_PHOTO || typeView == TYPE_CARD_VIDEO) {

            ViewCoverHolder.CardContent viewHolderContent = (ViewCoverHolder.CardContent) viewHolder;
            GSONAbstractList.Card card = (GSONAbstractList.Card)datas.get(actualPosition).object;

            // WRAP_CONTENT lets a standalone card grow with its text, unlike container children,
            // which receive MATCH_PARENT.
            bindViewCardContent(typeView, viewHolderContent, card, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        } else if(typeView == TYPE_CARD_ARTICLE_SMALL ||
                typeView == TYPE_CARD_PHOTO_SMALL ||
                typeView == TYPE_CARD_VIDEO_SMALL ||
                typeView == TYPE_CARD_ARTICLE_FAVORITE ||
                typeView == TYPE_CARD_PHOTO_FAVORITE ||
                typeView == TYPE_CARD_VIDEO_FAVORITE) {

            ViewCoverHolder.CardContentSmall viewHolderContentSmall = (ViewCoverHolder.CardContentSmall) viewHolder;
            GSONAbstractList.Card card = (GSONAbstractList.Card)datas.get(actualPosition).object;

            // The position is passed through so the delete action of a favorite can say which row
            // to remove.
            bindViewCardContentSmall(actualPosition, typeView, viewHolderContentSmall, card);

        } else if(typeView == TYPE_CARD_CONTAINER) {

            ViewCoverHolder.CardContainer viewHolderMultiCover = (ViewCoverHolder.CardContainer) viewHolder;
            GSONAbstractList.Card card = (GSONAbstractList.Card)datas.get(actualPosition).object;

            // The container's own frame and inner padding come from its cover, like any other
            // card.
            setFrame(viewHolderMultiCover.viewLayout, card.cover);
            setViewPadding(viewHolderMultiCover.viewContainer, card.cover.padding);

            // Horizontal margins and padding are parsed here again, apart from setFrame, because
            // they are needed as numbers to work out how much width the children share.
            int containerMarginLeft = 0;
            int containerMarginRight = 0;
            // Only the left (index 0) and right (index 2) parts matter; a string without exactly
            // four parts keeps 0.
            if(card.cover.margin != null && card.cover.margin.contains(":")) {
                String[] split = card.cover.margin.split(":");

                if(split.length == 4) {

                    try {

                        containerMarginLeft = (int) (Integer.valueOf(split[0]) * displayMetrics.density);

                        containerMarginRight = (int) (Integer.valueOf(split[2]) * displayMetrics.density);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }

            // The padding parsed here is the same value that setViewPadding applied to
            // viewContainer above.
            int containerPaddingLeft = 0;
            int containerPaddingRight = 0;
            if(card.cover.padding != null && card.cover.padding.contains(":")) {
                String[] paddingSplit = card.cover.padding.split(":");

                if(paddingSplit.length == 4) {

                    try {

                        containerPaddingLeft = (int) (Integer.valueOf(paddingSplit[0]) * displayMetrics.density);

                        containerPaddingRight = (int) (Integer.valueOf(paddingSplit[2]) * displayMetrics.density);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }

            // Example with width 1080, density 2, margin "8:0:8:0" and padding "4:0:4:0": 1080 -
            // 16 - 16 - 8 - 8 = 1032 px available to the children.
            int containerWidth = width - containerMarginLeft - containerMarginRight - containerPaddingLeft - containerPaddingRight;

            // childWidth "n:d" gives each child n/d of the container width; the default 1:1 gives
            // every child the full width. If parsing fails after the first part, only the
            // numerator keeps its parsed value.
            int childWidthNumerator = 1;
            int childWidthDenominator = 1;
            // Example: "1:2" with 1032 px gives (1032 * 1) / 2 = 516 px per child before the
            // child's own margins.
            if(card.cover.childWidth != null && card.cover.childWidth.contains(":")) {
                String[] split = card.cover.childWidth.split(":");

                if(split.length == 2) {

                    try {

                        childWidthNumerator = Integer.valueOf(split[0]);

                        childWidthDenominator = Integer.valueOf(split[1]);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }

            LayoutInflater inflater = LayoutInflater.from(context);
            // The recycled holder may still hold children of another container, so all of them are
            // removed before rebuilding.
            viewHolderMultiCover.viewContainer.removeAllViews();

            // cards must be non-null for a container, and each child needs a cover with a type.
            for(GSONAbstractList.Card child : card.cards) {

                // Children support only image_title, the three content types and the ad_native_fb
                // type; any other child type falls through every branch below and is not shown.
                int childType = TYPE_NONE;

                if(child.cover.type.equals(CARD_IMAGE_TITLE)) {
                    childType = TYPE_CARD_IMAGE_TITLE;
                } else if(child.cover.type.equals(CARD_ARTICLE)) {
                    childType = TYPE_CARD_ARTICLE;
                } else if(child.cover.type.equals(CARD_PHOTO)) {
                    childType = TYPE_CARD_PHOTO;
                } else if(child.cover.type.equals(CARD_VIDEO)) {
                    childType = TYPE_CARD_VIDEO;
                } else if(child.cover.type.equals(CARD_AD_NATIVE_FB)) {
                    childType = TYPE_AD_NATIVE_FB;
                }

                // Each child's horizontal margin is parsed here to take it out of its share; the
                // binder later subtracts it again from the width it uses for the image height.
                int childMarginLeft = 0;
                int childMarginRight = 0;
                if(child.cover.margin != null && child.cover.margin.contains(":")) {
                    String[] childMarginSplit = child.cover.margin.split(":");

                    if(childMarginSplit.length == 4) {

                        try {

                            childMarginLeft = (int) (Integer.valueOf(childMarginSplit[0]) * displayMetrics.density);

                            childMarginRight = (int) (Integer.valueOf(childMarginSplit[2]) * displayMetrics.density);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }

                // Each child view is inflated without a parent and added to the container before
                // its width is set.
                if(childType == TYPE_CARD_IMAGE_TITLE) {

                    View view = inflater.inflate(R.layout.item_cover_image_title, null);
                    ViewCoverHolder.CardImageTitle viewHolderTitle = new ViewCoverHolder.CardImageTitle(view);

                    // Inflating with a null root leaves the view without layout params; addView
                    // gives it default ones, which is why the width can only be assigned after
                    // this call.
                    viewHolderMultiCover.viewContainer.addView(view);
                    // Continuing the example: 516 px share minus a child margin "4:0:4:0" at
                    // density 2 (8 + 8) leaves 500 px for the view.
                    view.getLayoutParams().width = ((containerWidth * childWidthNumerator) / childWidthDenominator) - childMarginLeft - childMarginRight;
                    // The binder subtracts the child margin once more, so the image height here is
                    // computed from 500 - 16 = 484 px.
                    bindViewCardImageTitle(viewHolderTitle, child, view.getLayoutParams().width);

                } else if(childType == TYPE_CARD_ARTICLE || childType == TYPE_CARD_PHOTO || childType == TYPE_CARD_VIDEO) {

                    View view = inflater.inflate(R.layout.item_cover_content, null);
                    ViewCoverHolder.CardContent viewHolderContent = new ViewCoverHolder.CardContent(view);

                    viewHolderMultiCover.viewContainer.addView(view);
                    view.getLayoutParams().width = ((containerWidth * childWidthNumerator) / childWidthDenominator) - childMarginLeft - childMarginRight;
                    // MATCH_PARENT lets each content child fill the container's height instead of
                    // wrapping its own text.
                    bindViewCardContent(childType, viewHolderContent, child, view.getLayoutParams().width, ViewGroup.LayoutParams.MATCH_PARENT);

                } else if(childType == TYPE_AD_NATIVE_FB) {

                    // The ad is looked up under the container's own adapter position, so every ad
                    // child of one container uses the same NativeAd object.
                    NativeAd nativeAd = adNativeFBs.get(actualPosition);

                    if (nativeAd != null && nativeAd.isAdLoaded()) {

                        // Only the "article" size is rendered inside containers; other adSizes
                        // values leave that child out.
                        if(child.cover.adSizes.equals("article")) {

                            View view = inflater.inflate(R.layout.item_cover_fb_ad_native_content, null);
                            ViewCoverHolder.CardFBAdNativeContent viewHolderFBAdNativeContent = new ViewCoverHolder.CardFBAdNativeContent(view);

                            viewHolderMultiCover.viewContainer.addView(view);
                            view.getLayoutParams().width = ((containerWidth * childWidthNumerator) / childWidthDenominator) - childMarginLeft - childMarginRight;
                            bindViewCardAdNativeFBContent(view, viewHolderFBAdNativeContent, child, nativeAd, view.getLayoutParams().width, ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);

        int actualPosition = viewHolder.getAdapterPosition();
        // lastPosition only grows, so a row fades in the first time it appears while scrolling
        // down, and not again when scrolled back into view.
        if (actualPosition > lastPosition) {
            lastPosition = actualPosition;
            // The animation is started on the holder's root layout, which is why each holder class
            // is checked and cast one by one.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_enter);

            if(viewHolder instanceof ViewHolder.ViewHolderState) {
                ((ViewHolder.ViewHolderState)viewHolder).viewLayout.startAnimation(animation);
            } else if(viewHolder instanceof ViewHolder.ViewHolderLoading) {
                ((ViewHolder.ViewHolderLoading)viewHolder).viewLayout.startAnimation(animation);
            } else if(viewHolder instanceof ViewHolder.ViewHolderAd) {
                ((ViewHolder.ViewHolderAd)viewHolder).viewLayout.startAnimation(animation);
            } else if(viewHolder instanceof ViewCoverHolder.CardTitle) {
                ((ViewCoverHolder.CardTitle)viewHolder).viewLayout.startAnimation(animation);
            } else if(viewHolder instanceof ViewCoverHolder.CardTitleMore) {
                ((ViewCoverHolder.CardTitleMore)viewHolder).viewLayout.startAnimation(animation);
            } else if(viewHolder instanceof ViewCoverHolder.CardImageTitle) {
                ((ViewCoverHolder.CardImageTitle)viewHolder).viewLayout.startAnimation(animation);
            } else if(viewHolder instanceof ViewCoverHolder.CardContent) {
                ((ViewCoverHolder.CardContent)viewHolder).viewLayout.startAnimation(animation);
            } else if(viewHolder instanceof ViewCoverHolder.CardContentSmall) {
                ((ViewCoverHolder.CardContentSmall)viewHolder).viewLayout.startAnimation(animation);
            } else if(viewHolder instanceof ViewCoverHolder.CardContainer) {
                ((ViewCoverHolder.CardContainer)viewHolder).viewLayout.startAnimation(animation);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);

        // Clearing the animation on detach stops a recycled view from carrying a half-finished
        // fade into its next position.
        if(viewHolder instanceof ViewHolder.ViewHolderState) {
            ((ViewHolder.ViewHolderState)viewHolder).viewLayout.clearAnimation();
        } else if(viewHolder instanceof ViewHolder.ViewHolderLoading) {
            ((ViewHolder.ViewHolderLoading)viewHolder).viewLayout.clearAnimation();
        } else if(viewHolder instanceof ViewHolder.ViewHolderAd) {
            ((ViewHolder.ViewHolderAd)viewHolder).viewLayout.clearAnimation();
        } else if(viewHolder instanceof ViewCoverHolder.CardTitle) {
            ((ViewCoverHolder.CardTitle)viewHolder).viewLayout.clearAnimation();
        } else if(viewHolder instanceof ViewCoverHolder.CardTitleMore) {
            ((ViewCoverHolder.CardTitleMore)viewHolder).viewLayout.clearAnimation();
        } else if(viewHolder instanceof ViewCoverHolder.CardImageTitle) {
            ((ViewCoverHolder.CardImageTitle)viewHolder).viewLayout.clearAnimation();
        } else if(viewHolder instanceof ViewCoverHolder.CardContent){
            ((ViewCoverHolder.CardContent)viewHolder).viewLayout.clearAnimation();
        } else if(viewHolder instanceof ViewCoverHolder.CardContentSmall) {
            ((ViewCoverHolder.CardContentSmall)viewHolder).viewLayout.clearAnimation();
        } else if(viewHolder instanceof ViewCoverHolder.CardContainer) {
            ((ViewCoverHolder.CardContainer)viewHolder).viewLayout.clearAnimation();
        }
    }

    /**
     * Highest adapter position whose fade has run; -1 means none yet. Being public, it can be
     * reset from outside to let items fade in again.
     */
    public int lastPosition = -1;

    /**
     * Public so it can be called again after a configuration change; it recomputes width and
     * rebinds every row.
     */
    public void initScreenOrientation() {

        // The cast requires the adapter's context to be an AppCompatActivity.
        displayMetrics = new DisplayMetrics();
        ((AppCompatActivity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Orientation is read through Function.getScreenOrientation, not from displayMetrics.
        int screenOrientation = Function.getScreenOrientation(context);
        // In landscape the base width comes from heightPixels instead of widthPixels.
        if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = displayMetrics.heightPixels;
        } else {
            width = displayMetrics.widthPixels;
        }

        // Every row is rebound so images and container children are sized from the new width.
        notifyDataSetChanged();
    }

    /**
     * Maps a style name to a Typeface constant; null or any unlisted name gives NORMAL, so typos
     * fall back quietly.
     */
    private int intTypeface(String type) {

        int typeface = Typeface.NORMAL;

        if(type != null) {

            switch (type) {
                case "normal":
                    typeface = Typeface.NORMAL;
                    break;
                case "bold":
                    typeface = Typeface.BOLD;
                    break;
                case "italic":
                    typeface = Typeface.ITALIC;
                    break;
                case "bold_italic":
                    typeface = Typeface.BOLD_ITALIC;
                    break;
            }
        }

        return typeface;
    }

    /**
     * alignment must be non-null; the callers check this before calling.
     */
    private int initGravity(String alignment) {

        // Splits on a literal pipe, for example "left|top" gives the two names "left" and "top".
        String[] alignSplit = alignment.split("\\|");

        // Starts at 0, which is Gravity.NO_GRAVITY, so an empty or fully unknown string yields no
        // gravity.
        int gr = 0;

        // sum up the gravity flags of every '|'-separated alignment name
        for (String s : alignSplit) {

            switch (s) {
                case "left":
                    gr += Gravity.START;
                    break;
                case "top":
                    gr += Gravity.TOP;
                    break;
                case "right":
                    gr += Gravity.END;
                    break;
                case "bottom":
                    gr += Gravity.BOTTOM;
                    break;
                case "center":
                    gr += Gravity.CENTER;
                    break;
                case "center_vertical":
                    gr += Gravity.CENTER_VERTICAL;
                    break;
                case "center_horizontal":
                    gr += Gravity.CENTER_HORIZONTAL;
                    break;
                case "middle":
                    gr += Gravity.CENTER;
                    break;
            }
        }

        // Example: "left|top" gives START plus TOP, whose bits do not overlap, so the sum equals
        // the bitwise OR of the two.
        return gr;
    }

    /**
     * Returns the width left after the card's own left and right margins, in pixels.
     */
    private int reCalculateWidth(int width, String margin) {

        int marginLeft = 0;
        int marginRight = 0;
        if(margin != null && margin.contains(":")) {
            String[] split = margin.split(":");

            if(split.length == 4) {

                try {

                    marginLeft = (int) (Integer.valueOf(split[0]) * displayMetrics.density);

                    marginRight = (int) (Integer.valueOf(split[2]) * displayMetrics.density);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        // Example: width 1080, margin "8:4:8:4", density 2 gives 1080 - 16 - 16 = 1048. With
        // "8:4:x:4" the left part is already set when the third part fails to parse, so the result
        // is 1080 - 16 = 1064.
        return width - marginLeft - marginRight;
    }

    /**
     * Applies a cover's background color, margins, corner radius and elevation to a card frame; a
     * null cover resets it to transparent with no margins, radius or elevation.
     */
    private void setFrame(CardView cardView, GSONAbstractList.Cover cover) {

        // Fully transparent default, so a card without bgColor shows what lies behind it.
        String color = "#00000000";
        if(cover != null && cover.bgColor != null && !cover.bgColor.isEmpty()) {
            color = cover.bgColor;
        }

        int marginLeft = 0;
        int marginTop = 0;
        int marginRight = 0;
        int marginBottom = 0;
        // Margin parts are dp in the order left:top:right:bottom. Parts parsed before a failing
        // one keep their values, so "8:x:8:4" at density 2 gives left 16 and leaves top, right and
        // bottom at 0.
        if(cover != null && cover.margin != null && cover.margin.contains(":")) {
            String[] split = cover.margin.split(":");

            if(split.length == 4) {

                try {

                    marginLeft = (int) (Integer.valueOf(split[0]) * displayMetrics.density);

                    marginTop = (int) (Integer.valueOf(split[1]) * displayMetrics.density);

                    marginRight = (int) (Integer.valueOf(split[2]) * displayMetrics.density);

                    marginBottom = (int) (Integer.valueOf(split[3]) * displayMetrics.density);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        // cornerRadius and elevation are dp values scaled to pixels the same way as margins.
        float radius = 0f;
        if(cover != null) {
            radius = cover.cornerRadius * displayMetrics.density;
        }
        float elevation = 0f;
        if(cover != null) {
            elevation = cover.elevation * displayMetrics.density;
        }

        ((ViewGroup.MarginLayoutParams)cardView.getLayoutParams()).setMargins(marginLeft, marginTop, marginRight, marginBottom);
        cardView.setRadius(radius);
        cardView.setCardElevation(elevation);
        // bgColor must be a format Color.parseColor accepts, or this throws.
        cardView.setCardBackgroundColor(Color.parseColor(color));
        cardView.requestLayout();
    }

    /**
     * Styles a title from the cover: size in sp (default 14 when size is 0 or less), gravity from
     * align, typeface from style. It sets neither text nor color, so callers set those afterwards.
     */
    private void setTextView(AppCompatTextView appCompatTextView, GSONAbstractList.Cover cover) {
        
        float textSize = 14f;
        if(cover != null && cover.size > 0) {
            textSize = cover.size;
        }

        int gravity = Gravity.NO_GRAVITY;
        if(cover != null && cover.align != null) {
            gravity = initGravity(cover.align);
        }

        int textStyle = Typeface.NORMAL;
        if(cover != null && cover.style != null) {
            textStyle = intTypeface(cover.style);
        }

        appCompatTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        appCompatTextView.setGravity(gravity);
        appCompatTextView.setTypeface(null, textStyle);
    }
    
    /**
     * Styles a text view from an AbstractText; a null AbstractText hides the view, otherwise the
     * view is filled, styled and made visible.
     */
    private void setTextView(AppCompatTextView appCompatTextView, AbstractText abstractText) {

        if(abstractText != null) {

            appCompatTextView.setText(abstractText.text);

            // A size of 0 or less falls back to 14 sp.
            float size = 14f;
            if(abstractText.size > 0) {
                size = abstractText.size;
            }
            appCompatTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

            int style = Typeface.NORMAL;
            if(abstractText.style != null) {
                style = intTypeface(abstractText.style);
            }
            appCompatTextView.setTypeface(null, style);

            // Defaults are black text on a transparent background.
            String color = "#000000";
            if(abstractText.color != null && !abstractText.color.isEmpty()) {
                color = abstractText.color;
            }
            appCompatTextView.setTextColor(Color.parseColor(color));

            String bgColor = "#00000000";
            if(abstractText.bgColor != null && !abstractText.bgColor.isEmpty()) {
                bgColor = abstractText.bgColor;
            }
            appCompatTextView.setBackgroundColor(Color.parseColor(bgColor));

            // The view must have MarginLayoutParams, since setViewMargin casts to them.
            setViewPadding(appCompatTextView, abstractText.padding);
            setViewMargin(appCompatTextView, abstractText.margin);


            int gravity = Gravity.NO_GRAVITY;
            if(abstractText.gravity != null) {
                gravity = initGravity(abstractText.gravity);
            }
            appCompatTextView.setGravity(gravity);

            // layoutGravity positions the view in its parent and is applied only when the parent's
            // params are FrameLayout or LinearLayout params; for other parents it is ignored.
            int layoutGravity = Gravity.NO_GRAVITY;
            if(abstractText.layoutGravity != null) {
                layoutGravity = initGravity(abstractText.layoutGravity);
            }
            // gravity is set on the params object in place; requestLayout further down makes the
            // change take effect.
            if(appCompatTextView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams)appCompatTextView.getLayoutParams()).gravity = layoutGravity;
            } else if(appCompatTextView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams)appCompatTextView.getLayoutParams()).gravity = layoutGravity;
            }


            ViewGroup.LayoutParams layoutParams = appCompatTextView.getLayoutParams();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            
            // A width or height of 0 means WRAP_CONTENT; any other value is stored as layout
            // params in raw pixels, so -1 becomes MATCH_PARENT.
            int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            if(abstractText.width != 0) {
                layoutWidth = abstractText.width;
            }

            int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            if(abstractText.height != 0) {
                layoutHeight = abstractText.height;
            }

            // The view's existing layout params are changed in place.
            layoutParams.width = layoutWidth;
            layoutParams.height = layoutHeight;
            appCompatTextView.requestLayout();

            appCompatTextView.setVisibility(View.VISIBLE);

        } else {

            // Hiding with GONE removes the subtitle's space as well.
            appCompatTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Parses "left:top:right:bottom" dp padding and applies it in pixels; null, a missing colon or
     * a part count other than four gives zero padding on all sides. Example: "4:2:4:2" at density
     * 3 gives 12, 6, 12, 6.
     */
    private void setViewPadding(View view, String padding) {

        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        if(padding != null && padding.contains(":")) {
            String[] split = padding.split(":");

            if(split.length == 4) {

                try {

                    paddingLeft = (int) (Integer.valueOf(split[0]) * displayMetrics.density);

                    paddingTop = (int) (Integer.valueOf(split[1]) * displayMetrics.density);

                    paddingRight = (int) (Integer.valueOf(split[2]) * displayMetrics.density);

                    paddingBottom = (int) (Integer.valueOf(split[3]) * displayMetrics.density);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        // Always called, so stale padding from a recycled view is replaced even when the string is
        // invalid.
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Same parsing as setViewPadding, but for margins; the view's layout params must be
     * MarginLayoutParams or the cast below throws.
     */
    private void setViewMargin(View view, String margin) {

        int marginLeft = 0;
        int marginTop = 0;
        int marginRight = 0;
        int marginBottom = 0;
        if(margin != null && margin.contains(":")) {
            String[] split = margin.split(":");

            if(split.length == 4) {

                try {

                    marginLeft = (int) (Integer.valueOf(split[0]) * displayMetrics.density);

                    marginTop = (int) (Integer.valueOf(split[1]) * displayMetrics.density);

                    marginRight = (int) (Integer.valueOf(split[2]) * displayMetrics.density);

                    marginBottom = (int) (Integer.valueOf(split[3]) * displayMetrics.density);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(marginLeft, marginTop, marginRight, marginBottom);
        view.requestLayout();
    }

    /**
     * Sets the view's height from width and an "w:h" ratio string; null or empty leaves the height
     * unchanged.
     */
    private void setAspectRatio(View view, String param, int width) {

        // Example: "4:3" with width 1080 gives 1080 * 3 / 4 = 810 px.
        if(param != null && !param.isEmpty()) {
            String[] aspectRatio = param.split(":");

            int ratio_param1;
            int ratio_param2;

            try {

                ratio_param1 = Integer.parseInt(aspectRatio[0]);

                ratio_param2 = Integer.parseInt(aspectRatio[1]);

            } catch (Exception e) {

                e.printStackTrace();

                // Any failure, including a string with no colon where aspectRatio[1] is out of
                // range, falls back to 16:9; 1080 then gives 1080 * 9 / 16 = 607 after integer
                // division.
                ratio_param1 = 16;
                ratio_param2 = 9;
            }

            // Only the height is changed; the width stays whatever the layout gives.
            view.getLayoutParams().height = (width * ratio_param2) / ratio_param1;
            view.requestLayout();
        }
    }

    /**
     * Binds an image with an optional title overlay; width is the space the card gets before its
     * own margins.
     */
    private void bindViewCardImageTitle(@NonNull final ViewCoverHolder.CardImageTitle viewHolder, final GSONAbstractList.Card card, int width) {

        String titleColor = "#ffffff";
        if(card.cover.color != null && !card.cover.color.isEmpty()) {
            titleColor = card.cover.color;
        }

        String bgColor = "#00ffffff";
        if(card.cover.bgColor != null && !card.cover.bgColor.isEmpty()) {
            bgColor = card.cover.bgColor;
        }

        // The image height is computed from the width left after the card's left and right
        // margins.
        width = reCalculateWidth(width, card.cover.margin);

        setFrame(viewHolder.viewLayout, card.cover);
        setAspectRatio(viewHolder.viewImage, card.cover.imageAspectRatio, width);

        // The tag holds the URL last loaded into this ImageView, so rebinding the same card skips
        // a new request and the image does not flash back to the placeholder.
        if(viewHolder.viewImage.getTag() == null || !viewHolder.viewImage.getTag().equals(card.cover.imageURL)) {
            Glide.with(context)
                    .load(card.cover.imageURL)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .into(viewHolder.viewImage);

            // Set once the request has been made, not when the image arrives, so the same URL is
            // not requested twice.
            viewHolder.viewImage.setTag(card.cover.imageURL);
        }

        // An empty or null title hides the overlay completely instead of showing an empty colored
        // strip.
        if(card.cover.title != null && !card.cover.title.isEmpty()) {

            viewHolder.viewTitle.setVisibility(View.VISIBLE);

            viewHolder.viewTitle.setText(card.cover.title);
            viewHolder.viewTitle.setTextColor(Color.parseColor(titleColor));
            viewHolder.viewTitle.setBackgroundColor(Color.parseColor(bgColor));

            setViewPadding(viewHolder.viewTitle, card.cover.padding);
            setTextView(viewHolder.viewTitle, card.cover);

        } else {

            viewHolder.viewTitle.setVisibility(View.GONE);
        }

        // The tap target is the overlay view; it is reset on each bind for recycled holders.
        if(card.action != null) {
            viewHolder.viewLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prepareAction(card);
                }
            });
        } else {
            viewHolder.viewLayer.setOnClickListener(null);
        }
    }

    /**
     * Binds the large content card; height is WRAP_CONTENT for list rows and MATCH_PARENT for
     * container children.
     */
    private void bindViewCardContent(final int typeView, @NonNull final ViewCoverHolder.CardContent viewHolder, final GSONAbstractList.Card card, int width, int height) {

        // As in bindViewCardImageTitle, the card's own margins are removed before the image height
        // is derived.
        width = reCalculateWidth(width, card.cover.margin);

        setFrame(viewHolder.viewLayout, card.cover);
        setAspectRatio(viewHolder.viewImage, card.cover.imageAspectRatio, width);

        if(viewHolder.viewImage.getTag() == null || !viewHolder.viewImage.getTag().equals(card.cover.imageURL)) {
            Glide.with(context)
                    .load(card.cover.imageURL)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .into(viewHolder.viewImage);

            viewHolder.viewImage.setTag(card.cover.imageURL);
        }

        // The logo is optional; its own URL tag keeps repeated binds from reloading it.
        if(card.cover.logoURL != null && !card.cover.logoURL.isEmpty()) {

            viewHolder.viewLogo.setVisibility(View.VISIBLE);

            if(viewHolder.viewLogo.getTag() == null || !viewHolder.viewLogo.getTag().equals(card.cover.logoURL)) {
                Glide.with(context)
                        .load(card.cover.logoURL)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .into(viewHolder.viewLogo);

                viewHolder.viewLogo.setTag(card.cover.logoURL);
            }

        } else {

            viewHolder.viewLogo.setVisibility(View.GONE);
        }

        setViewPadding(viewHolder.viewLayoutTitle, card.cover.padding);

        // The title gets its style from the cover, and the subtitle from its own AbstractText,
        // which hides it when absent.
        setTextView(viewHolder.viewTitle, card.cover);
        // setTextView for AbstractText also sets the text, color, background, margins and size.
        setTextView(viewHolder.viewSubTitle, card.cover.subTitle);

        viewHolder.viewTitle.setText(card.cover.title);
        viewHolder.viewDescription.setText(Constant.getTimeAgo(card.cover.timestamp));
        // A timestamp of 0 hides the time label.
        viewHolder.viewDescription.setVisibility(card.cover.timestamp != 0 ? View.VISIBLE : View.GONE);

        // The video and photo badges are each set visible or gone on every bind, because the three
        // types share one recycled layout.
        if(typeView == TYPE_CARD_VIDEO) {

            viewHolder.viewLayoutVideo.setVisibility(View.VISIBLE);
            viewHolder.viewDuration.setText(card.cover.duration);

        } else {

            viewHolder.viewLayoutVideo.setVisibility(View.GONE);
        }

        if(typeView == TYPE_CARD_PHOTO) {

            viewHolder.viewLayoutPhoto.setVisibility(View.VISIBLE);
            viewHolder.viewNumber.setText(String.valueOf(card.cover.number));

        } else {

            viewHolder.viewLayoutPhoto.setVisibility(View.GONE);
        }

        // Overrides the card height last, after the image height has been set by aspect ratio.
        viewHolder.viewLayout.getLayoutParams().height = height;

        if(card.action != null) {
            viewHolder.viewLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prepareAction(card);
                }
            });
        } else {
            viewHolder.viewLayer.setOnClickListener(null);
        }
    }

    /**
     * Binds the small and favorite layouts; unlike the large card it applies no aspect ratio and
     * ignores the screen width.
     */
    private void bindViewCardContentSmall(final int position, final int typeView, @NonNull final ViewCoverHolder.CardContentSmall viewHolder, final GSONAbstractList.Card card) {

        // The swipe layout is non-null only when the inflated layout contains one, so the delete
        // action exists only there.
        if (viewHolder.layoutSwipe != null) {
            viewHolder.layoutSwipe.setShowMode(SwipeLayout.ShowMode.LayDown);
            viewHolder.viewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position was captured at bind time and is passed with the card to
                    // deleteFavorite in the hosting list fragment.
                    if (fragment instanceof AbstractListFragment) {
                        ((AbstractListFragment)fragment).deleteFavorite(position, card);
                    }
                }
            });
        }

        // Frame style and title style come from the cover, as in the other card binders.
        setFrame(viewHolder.viewLayout, card.cover);

        setTextView(viewHolder.viewTitle, card.cover);

        if (viewHolder.viewImage.getTag() == null || !viewHolder.viewImage.getTag().equals(card.cover.imageURL)) {
            Glide.with(context)
                    .load(card.cover.imageURL)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .into(viewHolder.viewImage);

            viewHolder.viewImage.setTag(card.cover.imageURL);
        }

        viewHolder.viewTitle.setText(card.cover.title);
        viewHolder.viewDescription.setText(Constant.getTimeAgo(card.cover.timestamp));

        // Each badge is matched against both its small and favorite variant, since both use this
        // binder.
        if(typeView == TYPE_CARD_PHOTO_SMALL || typeView == TYPE_CARD_PHOTO_FAVORITE) {

            viewHolder.viewLayoutPhoto.setVisibility(View.VISIBLE);
            viewHolder.viewNumber.setText(String.valueOf(card.cover.number));

        } else {

            viewHolder.viewLayoutPhoto.setVisibility(View.GONE);
        }

        if(typeView == TYPE_CARD_VIDEO_SMALL || typeView == TYPE_CARD_VIDEO_FAVORITE) {

            viewHolder.viewLayoutVideo.setVisibility(View.VISIBLE);
            viewHolder.viewDuration.setText(card.cover.duration);

        } else {

            viewHolder.viewLayoutVideo.setVisibility(View.GONE);
        }

        if(card.action != null) {
            viewHolder.viewLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prepareAction(card);
                }
            });
        } else {
            viewHolder.viewLayer.setOnClickListener(null);
        }
    }

    /**
     * Fills a freshly inflated large native ad layout; the ad's media height follows the cover's
     * aspect ratio like a content card.
     */
    private void bindViewCardUnifiedNativeAdContent(View view, @NonNull final ViewCoverHolder.CardUnifiedNativeAdContent viewHolder, final GSONAbstractList.Card card, final UnifiedNativeAd unifiedNativeAd, int width, int height) {

        // Margins are removed first so the media view is sized like the image in a content card.
        width = reCalculateWidth(width, card.cover.margin);

        setFrame(viewHolder.viewLayout, card.cover);
        setAspectRatio(viewHolder.viewAdMedia, card.cover.imageAspectRatio, width);
        setViewPadding(viewHolder.viewLayoutTitle, card.cover.padding);

        setTextView(viewHolder.viewAdHeadline, card.cover);

        // The icon is optional in the ad; without one its view is hidden.
        if (unifiedNativeAd.getIcon() != null) {
            viewHolder.viewAdAppIcon.setVisibility(View.VISIBLE);
            viewHolder.viewAdAppIcon.setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
        } else {
            viewHolder.viewAdAppIcon.setVisibility(View.GONE);
        }

        viewHolder.viewAdHeadline.setText(unifiedNativeAd.getHeadline());

        // The asset views are assigned to the ad view before setNativeAd, which registers them
        // with the ad.
        viewHolder.viewAd.setMediaView(viewHolder.viewAdMedia);
        viewHolder.viewAd.setIconView(viewHolder.viewAdAppIcon);
        viewHolder.viewAd.setHeadlineView(viewHolder.viewAdHeadline);

        // Passing the ad object last completes the binding of the assigned views.
        viewHolder.viewAd.setNativeAd(unifiedNativeAd);

        // Height is applied last, as with the content cards.
        viewHolder.viewLayout.getLayoutParams().height = height;
    }

    /**
     * Small native ad layout: no aspect ratio; the media view crops to fill its fixed space.
     */
    private void bindViewCardUnifiedNativeAdContentSmall(View view, @NonNull final ViewCoverHolder.CardUnifiedNativeAdContentSmall viewHolder, final GSONAbstractList.Card card, final UnifiedNativeAd unifiedNativeAd, int width, int height) {

        setFrame(viewHolder.viewLayout, card.cover);
        setViewPadding(viewHolder.viewLayout, card.cover.padding);
        
        setTextView(viewHolder.viewAdHeadline, card.cover);

        // Center-crop fills the media box without stretching.
        viewHolder.viewAdMedia.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        viewHolder.viewAdHeadline.setText(unifiedNativeAd.getHeadline());

        viewHolder.viewAd.setMediaView(viewHolder.viewAdMedia);
        viewHolder.viewAd.setHeadlineView(viewHolder.viewAdHeadline);

        viewHolder.viewAd.setNativeAd(unifiedNativeAd);

        viewHolder.viewLayout.getLayoutParams().height = height;
    }

    /**
     * Fills a freshly inflated native ad layout and registers it for clicks; the media height
     * follows the cover's aspect ratio.
     */
    private void bindViewCardAdNativeFBContent(View view, @NonNull final ViewCoverHolder.CardFBAdNativeContent viewHolder, final GSONAbstractList.Card card, final NativeAd nativeAd, int width, int height) {

        width = reCalculateWidth(width, card.cover.margin);

        setFrame(viewHolder.viewLayout, card.cover);
        setAspectRatio(viewHolder.viewNativeAdMedia, card.cover.imageAspectRatio, width);
        setViewPadding(viewHolder.viewLayoutTitle, card.cover.padding);

        setTextView(viewHolder.viewNativeAdTitle, card.cover);

        // The same NativeAd may still be registered with a view from an earlier bind, so it is
        // unregistered before being registered with this one.
        nativeAd.unregisterView();

        // The AdChoices view is inserted at index 0 of its container; the frame is inflated fresh
        // on each bind, so that container starts empty.
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        viewHolder.viewAdChoicesContainer.addView(adChoicesView, 0);

        viewHolder.viewNativeAdTitle.setText(nativeAd.getAdvertiserName());
        viewHolder.viewNativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the media and the title react to taps; the sponsored label and the rest of the
        // layout do not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(viewHolder.viewNativeAdMedia);
        clickableViews.add(viewHolder.viewNativeAdTitle);

        // Registers the whole frame with its media and icon views, limiting taps to
        // clickableViews.
        nativeAd.registerViewForInteraction(view, viewHolder.viewNativeAdMedia, viewHolder.viewNativeAdIcon, clickableViews);

        viewHolder.viewLayout.getLayoutParams().height = height;
    }

    /**
     * Banner variant of the native ad: icon and title only, no media or aspect ratio.
     */
    private void bindViewCardAdNativeBannerFBContent(View view, @NonNull final ViewCoverHolder.CardFBAdNativeBannerContent viewHolder, final GSONAbstractList.Card card, final NativeBannerAd nativeBannerAd, int width, int height) {

        setFrame(viewHolder.viewLayout, card.cover);
        setViewPadding(viewHolder.viewLayout, card.cover.padding);

        setTextView(viewHolder.viewNativeAdTitle, card.cover);

        // Unregistered first, as with NativeAd, because the object may still be bound to an
        // earlier frame.
        nativeBannerAd.unregisterView();

        AdChoicesView adChoicesView = new AdChoicesView(context, nativeBannerAd, true);
        viewHolder.viewAdChoicesContainer.addView(adChoicesView, 0);

        viewHolder.viewNativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        viewHolder.viewNativeAdSponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Here only the title is clickable.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(viewHolder.viewNativeAdTitle);

        // This overload takes no media view, matching a layout that shows only an icon.
        nativeBannerAd.registerViewForInteraction(view, viewHolder.viewNativeAdIcon, clickableViews);

        viewHolder.viewLayout.getLayoutParams().height = height;
    }

    /**
     * Builds the list of article ids that share the tapped card's action.parent and hands it, with
     * the card, to Function.processAction. card.action must be non-null; callers set this listener
     * only then.
     */
    private void prepareAction(GSONAbstractList.Card card) {

        // Stays empty for every action type other than "article-detail".
        ArrayList<String> selectedIds = new ArrayList<>();

        // Scans the whole data list in order, including the tapped card itself, so the ids come
        // out in display order. Example: top-level A with parent "home" and a container holding B
        // ("home") and C ("other"); tapping A gives ["A", "B"].
        if(card.action.type.equals("article-detail")) {

            for (ItemObject item : datas) {

                if (item.object instanceof GSONAbstractList.Card) {
                    // Container entries are searched through their children, since their own
                    // action is not checked here.
                    if (((GSONAbstractList.Card)item.object).cover.type.equals(CARD_CONTAINER)) {

                        for (GSONAbstractList.Card child : ((GSONAbstractList.Card)item.object).cards) {

                            if (child.action != null && child.action.type.equals("article-detail")) {
                                // parent must be non-null on the tapped card's action; equals is
                                // called on the child's parent.
                                if(child.action.parent.equals(card.action.parent)) {
                                    selectedIds.add(child.action.id);
                                }
                            }
                        }

                    } else if (((GSONAbstractList.Card)item.object).action != null && ((GSONAbstractList.Card)item.object).action.type.equals("article-detail")) {

                        // Top-level cards are added when their action is "article-detail" and
                        // shares the same parent; an id that appears twice is added twice.
                        if(((GSONAbstractList.Card)item.object).action.parent.equals(card.action.parent)) {
                            selectedIds.add(((GSONAbstractList.Card)item.object).action.id);
                        }
                    }
                }
            }
        }

        // process action
        Function.processAction(context, card, selectedIds);
    }
}
