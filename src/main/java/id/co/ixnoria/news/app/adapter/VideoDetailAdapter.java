/*
 * Binds the rows of the Dailymotion video screen from a list of ItemView, choosing a holder by
 * each row's type field. Taps on other videos and on the like button are routed back to the
 * hosting VideoDailyMotionFragment, and the comment button goes to Function.openComment. Middle
 * ads are created once per position and kept in the caller's SparseArray, so a rebind moves the
 * already loaded view into the new holder's layout. The caller passes in both the list and the ad
 * cache. setDatas only swaps the reference, and notifying the change is left to the caller.
 */
package id.co.ixnoria.news.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.VideoDailyMotionFragment;
import id.co.ixnoria.news.app.object.AbstactViewHolder;
import id.co.ixnoria.news.app.object.Ad;
import id.co.ixnoria.news.app.object.ItemView;
import id.co.ixnoria.news.app.share.ViewHolder;
import id.co.ixnoria.news.app.util.Function;

import java.util.ArrayList;

/**
 * Rows of the video screen, typed by ItemView.type: 1 description, 2 header, 3 other video,
 * 4 like/comment buttons, 5 middle ad.
 */
public class VideoDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_DESCRIPTION = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_ACTION = 4;
    public static final int TYPE_AD = 5;

    private Context context;
    /**
     * The click handlers cast this to VideoDailyMotionFragment, so it must be that fragment.
     */
    private Fragment fragment;
    /**
     * Passed with the support fragment to Function.openComment, which takes both.
     */
    private android.app.Fragment fragmentApp;
    private ArrayList<ItemView> datas;
    /**
     * Ad views keyed by adapter position, in a cache the caller supplies and shares.
     */
    private SparseArray<PublisherAdView> adViewMiddles;

    public VideoDetailAdapter(Context context, Fragment fragment, android.app.Fragment fragmentApp, ArrayList<ItemView> datas, SparseArray<PublisherAdView> adViewMiddles) {
        this.context = context;
        this.fragment = fragment;
        this.fragmentApp = fragmentApp;
        this.datas = datas;
        this.adViewMiddles = adViewMiddles;
    }

    public void setDatas(ArrayList<ItemView> datas) {
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types outside 1 to 4 reach the default branch of onCreateViewHolder and get the ad
        // layout.
        return datas.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_DESCRIPTION:
                return new ViewHolderDescription(inflater.inflate(R.layout.item_video_description, parent, false));
            case TYPE_HEADER:
                return new AbstactViewHolder.ViewHolderHeader(inflater.inflate(R.layout.item_video_header, parent, false));
            case TYPE_VIDEO:
                return new AbstactViewHolder.ViewHolderArticleRelated(inflater.inflate(R.layout.item_video_other, parent, false));
            case TYPE_ACTION:
                return new ViewHolderAction(inflater.inflate(R.layout.item_video_action, parent, false));
            default:
                // Any type other than 1 to 4, such as 5, is inflated as an ad row.
                return new ViewHolder.ViewHolderAd(inflater.inflate(R.layout.item_ad, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        final int position = holder.getAdapterPosition();
        final ItemView item = datas.get(position);

        switch (item.type) {
            case TYPE_DESCRIPTION: {
                ViewHolderDescription h = (ViewHolderDescription) holder;
                // string_1 holds the title, string_2 the publish date text and string_3 the story.
                h.viewTitle.setText(item.string_1);
                h.viewPublishDate.setText(item.string_2);
                h.viewStory.setText(item.string_3);
                break;
            }
            case TYPE_HEADER: {
                AbstactViewHolder.ViewHolderHeader h = (AbstactViewHolder.ViewHolderHeader) holder;
                h.viewText.setText(item.string_1);
                // string_2 is a colour string for Color.parseColor, such as "#FF0000"; a value it
                // cannot parse throws IllegalArgumentException.
                h.viewText.setTextColor(Color.parseColor(item.string_2));
                break;
            }
            case TYPE_VIDEO: {
                AbstactViewHolder.ViewHolderArticleRelated h = (AbstactViewHolder.ViewHolderArticleRelated) holder;
                // string_3 is the thumbnail URL; default_image shows while it loads and when
                // loading fails.
                Glide.with(context).load(item.string_3).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(h.viewImage);
                // string_2 is the title text of the other video.
                h.viewText.setText(item.string_2);
                // videoId, status and categoryId decide between playing and the premium dialog.
                h.layer.setOnClickListener(v -> ((VideoDailyMotionFragment) fragment).openVideoDetail(item.string_1, item.int_1, item.string_4));
                break;
            }
            case TYPE_ACTION: {
                ViewHolderAction h = (ViewHolderAction) holder;
                // int_1 equal to 1 shows the red like icon; any other value shows the gray one.
                h.viewLikeImage.setImageResource(item.int_1 == 1 ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
                // int_2 holds the like count and int_3 the comment count, both formatted by
                // Function.decimalFormat.
                h.viewLikeNum.setText(Function.decimalFormat().format(item.int_2));
                h.viewCommentNum.setText(Function.decimalFormat().format(item.int_3));
                // The fragment's likeVideo is called with no data from this row.
                h.viewActionLike.setOnClickListener(v -> ((VideoDailyMotionFragment) fragment).likeVideo());
                // The result comes back to the fragment under REQUEST_COMMENT with the new comments.
                h.viewActionComment.setOnClickListener(v -> Function.openComment(context, fragment, fragmentApp, VideoDailyMotionFragment.REQUEST_COMMENT, item.string_1, item.string_2, item.string_3, item.string_4, item.string_5));
                break;
            }
            case TYPE_AD: {
                ViewHolder.ViewHolderAd h = (ViewHolder.ViewHolderAd) holder;
                // item.object carries this row's Ad, with its sizes string and unit id.
                Ad ad = (Ad) item.object;

                // One ad view per position, kept in adViewMiddles so a rebind does not load again.
                PublisherAdView adView = adViewMiddles.get(position);
                // On the first bind at a position, a hidden view is built and starts loading. The
                // listener makes it visible only once an ad has loaded, so a failed load leaves
                // the row empty.
                if (adView == null) {
                    final PublisherAdView newAdView = new PublisherAdView(context);
                    newAdView.setAdSizes(Ad.parseAdSizes(ad.sizes));
                    newAdView.setAdUnitId(ad.unitId);
                    newAdView.setVisibility(View.GONE);
                    newAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            newAdView.setVisibility(View.VISIBLE);
                        }
                    });
                    // The request is sent only when the view is created; later binds reuse the
                    // cached view.
                    newAdView.loadAd(new PublisherAdRequest.Builder().build());
                    // Cached by adapter position, so the view stays tied to that index rather than
                    // to the ItemView.
                    adViewMiddles.put(position, newAdView);
                    adView = newAdView;
                } else if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // Clears whatever this recycled holder showed before, then adds the ad centred
                // horizontally at its wrapped size. A cached view still attached to another holder
                // was removed from it above, because a View can have only one parent and addView
                // would throw otherwise.
                h.viewLayout.removeAllViewsInLayout();
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER_HORIZONTAL;
                h.viewLayout.addView(adView, p);
                break;
            }
        }
    }

    /**
     * Holder for the description row: the title, publish date and story text views.
     */
    public static class ViewHolderDescription extends RecyclerView.ViewHolder {

        public AppCompatTextView viewTitle;
        public AppCompatTextView viewPublishDate;
        public AppCompatTextView viewStory;

        public ViewHolderDescription(View view) {
            super(view);

            viewTitle = view.findViewById(R.id.title);
            viewPublishDate = view.findViewById(R.id.publish_date);
            viewStory = view.findViewById(R.id.story);
        }
    }

    /**
     * Holder for the action row: the clickable like and comment frames with their icon and count
     * views.
     */
    public static class ViewHolderAction extends RecyclerView.ViewHolder {

        public FrameLayout viewActionLike;
        public ImageView viewLikeImage;
        public TextView viewLikeNum;
        public FrameLayout viewActionComment;
        public TextView viewCommentNum;

        public ViewHolderAction(View view) {
            super(view);

            viewActionLike = view.findViewById(R.id.action_like);
            viewLikeImage = view.findViewById(R.id.like_image);
            viewLikeNum = view.findViewById(R.id.like_num);
            viewActionComment = view.findViewById(R.id.action_comment);
            viewCommentNum = view.findViewById(R.id.comment_num);
        }
    }
}
