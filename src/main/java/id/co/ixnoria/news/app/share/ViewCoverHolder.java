/*
 * Holds the RecyclerView view holders for the list rows: an empty row, full and small content
 * cards, image-title and title cards, a container card, and native ad cards from Google Mobile Ads
 * and Facebook Audience Network. Each constructor looks up its child views once by id within the
 * inflated row and keeps them in public fields, so binding a recycled row needs no new
 * findViewById calls. Several holders use the same id names (layout, title, layer, layout_title),
 * so every row layout that uses one of these ids must give that view the type the holder casts it
 * to.
 */
package id.co.ixnoria.news.app.share;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.ads.AdIconView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import id.co.ixnoria.news.app.R;

/**
 * Serves only as a namespace: every holder is a static nested class, so code can write new
 * ViewCoverHolder.CardTitle(view) without an outer instance.
 */
public class ViewCoverHolder {

    /**
     * Keeps only the root view and looks up nothing, so a row built with it has no child views
     * reachable through fields.
     */
    public static class ViewHolderNone extends RecyclerView.ViewHolder {

        public ViewHolderNone(View viewRoot) {
            super(viewRoot);
        }

    }

    /**
     * For each lookup below, findViewById returns null when the inflated layout lacks that id, and
     * the cast then leaves the field null. A view of another type under that id makes the cast
     * throw ClassCastException when the holder is created, not later during binding.
     */
    public static class CardContent extends RecyclerView.ViewHolder {
        public CardView viewLayout;
        public AppCompatImageView viewImage;
        public LinearLayout viewLayoutTitle;
        public AppCompatImageView viewLogo;
        public AppCompatTextView viewTitle;
        public AppCompatTextView viewSubTitle;
        public AppCompatTextView viewDescription;
        public LinearLayout viewLayoutVideo;
        public AppCompatImageView viewVideo;
        public AppCompatTextView viewDuration;
        public LinearLayout viewLayoutPhoto;
        public AppCompatImageView viewPhoto;
        public AppCompatTextView viewNumber;
        /**
         * Kept as a plain View, so a view of any type may carry the layer id without a cast
         * failing.
         */
        public View viewLayer;

        public CardContent(View viewRoot) {
            super(viewRoot);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
            viewImage = (AppCompatImageView) viewRoot.findViewById(R.id.image);
            viewLayoutTitle = (LinearLayout) viewRoot.findViewById(R.id.layout_title);
            viewLogo = (AppCompatImageView) viewRoot.findViewById(R.id.logo);
            viewTitle = (AppCompatTextView) viewRoot.findViewById(R.id.title);
            viewSubTitle = (AppCompatTextView) viewRoot.findViewById(R.id.sub_title);
            viewDescription = (AppCompatTextView) viewRoot.findViewById(R.id.description);
            viewLayoutVideo = (LinearLayout) viewRoot.findViewById(R.id.layout_video);
            viewVideo = (AppCompatImageView) viewRoot.findViewById(R.id.video);
            viewDuration = (AppCompatTextView) viewRoot.findViewById(R.id.duration);
            viewLayoutPhoto = (LinearLayout) viewRoot.findViewById(R.id.layout_photo);
            viewPhoto = (AppCompatImageView) viewRoot.findViewById(R.id.photo);
            viewNumber = (AppCompatTextView) viewRoot.findViewById(R.id.number);
            viewLayer = viewRoot.findViewById(R.id.layer);
        }

    }

    /**
     * Has no logo, subtitle, video icon or photo icon fields, but adds the swipe container and the
     * delete frame. The views it shares with CardContent use the same ids as there.
     */
    public static class CardContentSmall extends RecyclerView.ViewHolder {
        public SwipeLayout layoutSwipe;
        public FrameLayout viewDelete;
        public CardView viewLayout;
        public AppCompatImageView viewImage;
        public AppCompatTextView viewTitle;
        public AppCompatTextView viewDescription;
        public LinearLayout viewLayoutVideo;
        public AppCompatTextView viewDuration;
        public LinearLayout viewLayoutPhoto;
        public AppCompatTextView viewNumber;
        public View viewLayer;

        public CardContentSmall(View viewRoot) {
            super(viewRoot);
            // SwipeLayout comes from the daimajia swipe library, and the cast requires the view
            // with id swipe to be that class or a subclass of it.
            layoutSwipe = (SwipeLayout) viewRoot.findViewById(R.id.swipe);
            viewDelete = (FrameLayout) viewRoot.findViewById(R.id.delete);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
            viewImage = (AppCompatImageView) viewRoot.findViewById(R.id.image);
            viewTitle = (AppCompatTextView) viewRoot.findViewById(R.id.title);
            viewDescription = (AppCompatTextView) viewRoot.findViewById(R.id.description);
            viewLayoutVideo = (LinearLayout) viewRoot.findViewById(R.id.layout_video);
            viewDuration = (AppCompatTextView) viewRoot.findViewById(R.id.duration);
            viewLayoutPhoto = (LinearLayout) viewRoot.findViewById(R.id.layout_photo);
            viewNumber = (AppCompatTextView) viewRoot.findViewById(R.id.number);
            viewLayer = viewRoot.findViewById(R.id.layer);
        }

    }

    public static class CardImageTitle extends RecyclerView.ViewHolder {
        public CardView viewLayout;
        public AppCompatImageView viewImage;
        public AppCompatTextView viewTitle;
        public AppCompatTextView viewSubTitle;
        public View viewLayer;

        public CardImageTitle(View viewRoot) {
            super(viewRoot);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
            viewImage = (AppCompatImageView) viewRoot.findViewById(R.id.image);
            viewTitle = (AppCompatTextView) viewRoot.findViewById(R.id.title);
            viewSubTitle = (AppCompatTextView) viewRoot.findViewById(R.id.sub_title);
            viewLayer = viewRoot.findViewById(R.id.layer);
        }

    }

    public static class CardTitle extends RecyclerView.ViewHolder {
        public CardView viewLayout;
        public AppCompatTextView viewTitle;

        public CardTitle(View viewRoot) {
            super(viewRoot);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
            viewTitle = (AppCompatTextView) viewRoot.findViewById(R.id.title);
        }

    }

    /**
     * Differs from CardTitle only by the extra layer view, and reads the card and title from the
     * same ids.
     */
    public static class CardTitleMore extends RecyclerView.ViewHolder {
        public CardView viewLayout;
        public AppCompatTextView viewTitle;
        public View viewLayer;

        public CardTitleMore(View viewRoot) {
            super(viewRoot);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
            viewTitle = (AppCompatTextView) viewRoot.findViewById(R.id.title);
            viewLayer = viewRoot.findViewById(R.id.layer);
        }

    }

    /**
     * Looks up only the outer card and keeps no ad views in fields.
     */
    public static class CardAd extends RecyclerView.ViewHolder {
        public CardView viewLayout;

        public CardAd(View viewRoot) {
            super(viewRoot);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
        }

    }

    /**
     * viewContainer is a LinearLayout, so views placed in it are laid out one after another along
     * that layout's orientation.
     */
    public static class CardContainer extends RecyclerView.ViewHolder {
        public CardView viewLayout;
        public LinearLayout viewContainer;

        public CardContainer(View viewRoot) {
            super(viewRoot);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
            viewContainer = (LinearLayout) viewRoot.findViewById(R.id.container);
        }

    }

    /**
     * The media, icon and headline views are looked up from the row root, not from viewAd. In
     * Google Mobile Ads, the UnifiedNativeAdView only treats asset views as part of the ad once
     * they are registered on it, for example through setMediaView and setHeadlineView.
     */
    public static class CardUnifiedNativeAdContent extends RecyclerView.ViewHolder {
        public CardView viewLayout;
        public UnifiedNativeAdView viewAd;
        /**
         * Uses the full package name because the Facebook SDK also has a class named MediaView,
         * and the file imports neither, so each field names its own.
         */
        public com.google.android.gms.ads.formats.MediaView viewAdMedia;
        public LinearLayout viewLayoutTitle;
        public AppCompatImageView viewAdAppIcon;
        public AppCompatTextView viewAdHeadline;

        public CardUnifiedNativeAdContent(View viewRoot) {
            super(viewRoot);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
            viewAd = (UnifiedNativeAdView) viewRoot.findViewById(R.id.ad_view);
            // No cast is written here: the generic findViewById infers MediaView from the field
            // type, and a view of another type still throws ClassCastException at this assignment.
            viewAdMedia = viewRoot.findViewById(R.id.ad_media);
            viewLayoutTitle = (LinearLayout) viewRoot.findViewById(R.id.layout_title);
            viewAdAppIcon = (AppCompatImageView) viewRoot.findViewById(R.id.ad_app_icon);
            viewAdHeadline = (AppCompatTextView) viewRoot.findViewById(R.id.ad_headline);
        }

    }

    /**
     * Small form of the Google native ad card, with no title block and no app icon: only the ad
     * view, its media view and its headline.
     */
    public static class CardUnifiedNativeAdContentSmall extends RecyclerView.ViewHolder {
        public CardView viewLayout;
        public UnifiedNativeAdView viewAd;
        public com.google.android.gms.ads.formats.MediaView viewAdMedia;
        public AppCompatTextView viewAdHeadline;

        public CardUnifiedNativeAdContentSmall(View viewRoot) {
            super(viewRoot);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
            viewAd = (UnifiedNativeAdView) viewRoot.findViewById(R.id.ad_view);
            viewAdMedia = viewRoot.findViewById(R.id.ad_media);
            viewAdHeadline = (AppCompatTextView) viewRoot.findViewById(R.id.ad_headline);
        }

    }

    /**
     * Facebook native ad card with a media view, an icon, a title, a sponsored label and a
     * container for AdChoices. Like the Google card, the icon and media fields rely on the
     * inferred generic findViewById rather than a cast.
     */
    public static class CardFBAdNativeContent extends RecyclerView.ViewHolder {
        public CardView viewLayout;
        public com.facebook.ads.MediaView viewNativeAdMedia;
        public LinearLayout viewLayoutTitle;
        public AdIconView viewNativeAdIcon;
        public AppCompatTextView viewNativeAdTitle;
        public AppCompatTextView viewNativeAdSponsoredLabel;
        public LinearLayout viewAdChoicesContainer;

        public CardFBAdNativeContent(View viewRoot) {
            super(viewRoot);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
            viewNativeAdMedia = viewRoot.findViewById(R.id.native_ad_media);
            viewLayoutTitle = (LinearLayout) viewRoot.findViewById(R.id.layout_title);
            viewNativeAdIcon = viewRoot.findViewById(R.id.native_ad_icon);
            viewNativeAdTitle = (AppCompatTextView) viewRoot.findViewById(R.id.native_ad_title);
            viewNativeAdSponsoredLabel = (AppCompatTextView) viewRoot.findViewById(R.id.native_ad_sponsored_label);
            viewAdChoicesContainer = (LinearLayout) viewRoot.findViewById(R.id.ad_choices_container);
        }

    }

    /**
     * Banner form of the Facebook card: the same ids as CardFBAdNativeContent without the media
     * view and title layout.
     */
    public static class CardFBAdNativeBannerContent extends RecyclerView.ViewHolder {
        public CardView viewLayout;
        public AdIconView viewNativeAdIcon;
        public AppCompatTextView viewNativeAdTitle;
        public AppCompatTextView viewNativeAdSponsoredLabel;
        public LinearLayout viewAdChoicesContainer;

        public CardFBAdNativeBannerContent(View viewRoot) {
            super(viewRoot);
            viewLayout = (CardView) viewRoot.findViewById(R.id.layout);
            viewNativeAdIcon = viewRoot.findViewById(R.id.native_ad_icon);
            viewNativeAdTitle = (AppCompatTextView) viewRoot.findViewById(R.id.native_ad_title);
            viewNativeAdSponsoredLabel = (AppCompatTextView) viewRoot.findViewById(R.id.native_ad_sponsored_label);
            viewAdChoicesContainer = (LinearLayout) viewRoot.findViewById(R.id.ad_choices_container);
        }

    }

}
