/*
 * Renders an article detail screen as a RecyclerView list of mixed rows, where each ItemObject's
 * type picks the layout and the bind logic. onCreateViewHolder inflates one holder per type and
 * onBindViewHolder fills it: hero image, title, article HTML in a WebView, a page-by-page "next"
 * row, comment button and rotating comment preview, section header, related articles, a
 * recommendation widget and ad slots. WebView rows send their content height back through a
 * JavaScript bridge, so each row grows to fit its HTML. The caller's datas list and ad-view cache
 * are shared with this adapter, and it edits datas itself when a pagination row is tapped.
 */
package id.co.ixnoria.news.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cc.popin.sdk.PopinRecommendView;
import cc.popin.sdk.PopinRecommendViewListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.ActDetailPhotoThumb;
import id.co.ixnoria.news.app.object.AbstactViewHolder;
import id.co.ixnoria.news.app.object.AbstractArticleRelated;
import id.co.ixnoria.news.app.object.AbstractImage;
import id.co.ixnoria.news.app.object.Ad;
import id.co.ixnoria.news.app.object.Article;
import id.co.ixnoria.news.app.object.CommentButton;
import id.co.ixnoria.news.app.object.CommentPreview;
import id.co.ixnoria.news.app.object.Header;
import id.co.ixnoria.news.app.object.ItemObject;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.share.Prefs;
import id.co.ixnoria.news.app.share.ViewHolder;
import id.co.ixnoria.news.app.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter is itself the listener given to every recommendation view it binds, so the callbacks
 * at the end receive events from all of them.
 */
public class ArticleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PopinRecommendViewListener {

    public static final String TAG = "ArticleDetailAdapter";
    /**
     * Built with the no-argument constructor, so its messages run on the Looper of the thread that
     * creates the adapter, and that thread must have one.
     */
    public Handler handler;
    /**
     * Message code for rotating a comment preview, with arg1 carrying the adapter position of the
     * preview row.
     */
    public final int HANDLER_COMMENT_AUTO_CHANGE = 1;

    /**
     * These values are stored in ItemObject.type and returned unchanged by getItemViewType;
     * TYPE_NONE and any unknown value get the empty layout.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_IMAGE_BIG_PARALLAX = 1;
    public static final int TYPE_ARTICLE_TITLE = 2;
    public static final int TYPE_WEB = 3;
    public static final int TYPE_ARTICLE_PAGINATION = 4;
    public static final int TYPE_COMMENT_BUTTON = 5;
    public static final int TYPE_COMMENT_PREVIEW = 6;
    public static final int TYPE_HEADER = 7;
    public static final int TYPE_ARTICLE_RELATED = 8;
    public static final int TYPE_AD = 9;
    public static final int TYPE_POPIN = 10;

    private DisplayMetrics displayMetrics;
    private Prefs prefs;
    private Context context;
    private Fragment fragment;
    private ArrayList<ItemObject> datas;
    /**
     * Ad views cached by adapter position and owned by the caller, so a slot keeps its loaded ad
     * when its holder is recycled instead of requesting a new one on every bind.
     */
    private SparseArray<PublisherAdView> adViewMiddles;

    /**
     * Highest adapter position attached so far; it starts at -1 so that position 0 counts as new.
     */
    private int last_position = -1;
    /**
     * Shorter screen side in pixels, set by initScreenOrientation and read by the hero image row
     * and the YouTube iframe sizing.
     */
    private int width;

    /**
     * Each article WebView bound so far, keyed by adapter position, so changeFontSize can reach
     * them; binding again at the same position replaces the entry.
     */
    private SparseArray<WebView> webViews = new SparseArray<>();

    public ArticleDetailAdapter(Context context, Fragment fragment, ArrayList<ItemObject> datas, SparseArray<PublisherAdView> adViewMiddles) {
        // Moves the preview to its next comment and wraps to 0 past the end, so with 3 comments
        // the index goes 0, 1, 2, 0. The type check skips the message if the row at arg1 is no
        // longer a preview. No follow-up message is posted here; the next one comes from
        // onViewAttachedToWindow.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_COMMENT_AUTO_CHANGE:
                        if (datas.get(msg.arg1).type == TYPE_COMMENT_PREVIEW) {
                            CommentPreview object = (CommentPreview) datas.get(msg.arg1).object;
                            ++object.comment_position;
                            if (object.comment_position >= object.comments.size())
                                object.comment_position = 0;
                            notifyItemChanged(msg.arg1);
                        }
                        break;
                }
            }
        };

        this.context = context;
        this.fragment = fragment;
        this.datas = datas;
        this.adViewMiddles = adViewMiddles;

        prefs = Prefs.getInstance(context);

        // The context is cast to Activity here, in the bind lambdas and in JsInterface, so it must
        // be an Activity or a ClassCastException is thrown.
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // width has to be set before the first bind, because the image row and the iframe sizing
        // read it.
        initScreenOrientation();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder; the ad holder comes from the share
        // package's ViewHolder, all others from AbstactViewHolder.
        if (viewType == TYPE_IMAGE_BIG_PARALLAX) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_abstract_image_big_parallax, parent, false);
            return new AbstactViewHolder.ViewHolderImageBigParallax(view);
        } else if (viewType == TYPE_ARTICLE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_abstract_article_title, parent, false);
            return new AbstactViewHolder.ViewHolderArticleTitle(view);
        } else if (viewType == TYPE_WEB) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_abstract_web, parent, false);
            return new AbstactViewHolder.ViewHolderWeb(view);
        } else if (viewType == TYPE_ARTICLE_PAGINATION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_abstract_button_pagination, parent, false);
            return new AbstactViewHolder.ViewHolderText(view);
        } else if (viewType == TYPE_COMMENT_BUTTON) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_abstract_button, parent, false);
            return new AbstactViewHolder.ViewHolderButton(view);
        } else if (viewType == TYPE_COMMENT_PREVIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_abstract_comment_preview, parent, false);
            return new AbstactViewHolder.ViewHolderCommentPreview(view);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_abstract_header, parent, false);
            return new AbstactViewHolder.ViewHolderHeader(view);
        } else if (viewType == TYPE_ARTICLE_RELATED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_abstract_article_related, parent, false);
            return new AbstactViewHolder.ViewHolderArticleRelated(view);
        } else if (viewType == TYPE_POPIN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popin, parent, false);
            return new AbstactViewHolder.ViewHolderPopin(view);
        } else if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
            return new ViewHolder.ViewHolderAd(view);
        }
        // TYPE_NONE and any type not handled above end here with the empty layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_abstract_none, parent, false);
        return new AbstactViewHolder.ViewHolderNone(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, int pos) {
        // The adapter position read from the holder is the one every listener, the webViews map
        // and the ad cache key on, and the one the lambdas capture.
        final int position = holder.getAdapterPosition();
        final int viewType = getItemViewType(position);

        if (viewType == TYPE_IMAGE_BIG_PARALLAX) {
            AbstractImage object = (AbstractImage) datas.get(position).object;
            AbstactViewHolder.ViewHolderImageBigParallax h = (AbstactViewHolder.ViewHolderImageBigParallax) holder;

            // Fixes the hero image at a 16:10 ratio, so a width of 1080 px gives a height of 675
            // px.
            h.layout.getLayoutParams().height = width * 10 / 16;
            h.layout.requestLayout();

            // The tag holds the URL last loaded into this view, so binding the same image again
            // does not restart Glide; the memory cache is skipped and the disk cache is left on
            // automatic.
            if (h.viewImage.getTag() == null || !h.viewImage.getTag().equals(object.imageURL)) {
                Glide.with(context)
                        .load(object.imageURL)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .into(h.viewImage);
                h.viewImage.setTag(object.imageURL);
            }

            // Tapping the image opens the full-screen photo activity with the URL and caption as
            // extras, using a fade transition.
            h.viewLayer.setOnClickListener(v -> {
                Bundle b = new Bundle();
                b.putString("photoUrl", object.imageURL);
                b.putString("image_caption", object.imageCaption);
                Intent i = new Intent(context, ActDetailPhotoThumb.class);
                i.putExtras(b);
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
            });
        } else if (viewType == TYPE_ARTICLE_TITLE) {
            Article object = (Article) datas.get(position).object;
            AbstactViewHolder.ViewHolderArticleTitle h = (AbstactViewHolder.ViewHolderArticleTitle) holder;
            h.viewTitle.setText(object.title);
            h.viewPublishDate.setText(object.publishDate);
            h.viewReporter.setText(object.reporter);
        } else if (viewType == TYPE_WEB) {

            Article object = (Article) datas.get(position).object;

            // page is 1-based, so page 1 reads contents index 0.
            String content = object.contents.get(object.page-1);

            final AbstactViewHolder.ViewHolderWeb h = (AbstactViewHolder.ViewHolderWeb) holder;

            WebSettings setting = h.viewWeb.getSettings();

            // The font size comes from prefs; changeFontSize applies it again later to WebViews
            // already bound.
            setting.setDefaultFontSize(prefs.fontSize);
            setting.setJavaScriptEnabled(true);
            setting.setDomStorageEnabled(true);
            setting.setAppCacheEnabled(true);
            setting.setUseWideViewPort(true);
            h.viewWeb.setFocusable(false);

            // The page script calls window.vivaApps.resize, so the name registered here has to be
            // vivaApps for the height to come back.
            h.viewWeb.addJavascriptInterface(new JsInterface(h.viewWeb), Constant.JS_INTERFACE_NAME);

            // Mixed content is allowed so http resources inside the article still load under an
            // https base URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                h.viewWeb.setTransitionGroup(true);
            }
            // Remote WebView debugging is turned on only when the app is built debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Each callback asks the page script to measure again. onPageFinished stops the 250 ms
            // polling loop, though stopLoop still measures now and once more 250 ms later. Errors
            // and every resource load call delayInit, which measures now and again after 250 ms,
            // so images that arrive late still correct the height.
            h.viewWeb.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    view.loadUrl(("javascript:stopLoop()"));
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    view.loadUrl("javascript:delayInit()");
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    view.loadUrl("javascript:delayInit()");
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    Log.e(TAG, "shouldOverrideUrlLoading");
                    Function.urlHandler(context, DB.getInstance(context), url, false);
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    view.loadUrl("javascript:delayInit()");
                }
            });

            Pattern pattern;
            Matcher matcher;
            String str;

            //transform for get correct device display width
            pattern = Pattern.compile("<img(.*?)>");
            // Makes each img tag fill the width: a quoted width is replaced with 100%, or
            // width="100%" is inserted after "<img " when there is none. For example, <img
            // src="a.jpg" width="640"> becomes <img src="a.jpg" width="100%">. A width that is not
            // in double quotes fails the inner match and the tag is left as is.
            matcher = pattern.matcher(content);
            // The matcher keeps scanning the string it was created on, so replacing text in
            // content does not shift its offsets. String.replace changes every identical copy of
            // the tag at once.
            while (matcher.find()) {
                str = matcher.group();
                if (str.contains(" width=")) {
                    Pattern pattern2 = Pattern.compile(" width=\"(.*?)\"");
                    Matcher matcher2 = pattern2.matcher(str);
                    if (matcher2.find()) {
                        String width = matcher2.group(1);
                        content = content.replace(matcher.group(), str.replace(" width=\"" + width + "\"", " width=\"100%\""));
                    }
                } else {
                    content = content.replace(matcher.group(), str.replace("<img ", "<img width=\"100%\" "));
                }
            }
            // Only iframes that carry both width and height attributes are changed.
            pattern = Pattern.compile("<iframe(.*?)>");
            matcher = pattern.matcher(content);
            while (matcher.find()) {
                str = matcher.group();
                if (str.contains(" width=") && str.contains(" height=")) {
                    String width = "";
                    Pattern pattern2 = Pattern.compile(" width=\"(.*?)\"");
                    Matcher matcher2 = pattern2.matcher(str);
                    if (matcher2.find()) {
                        width = matcher2.group(1);
                    }
                    String height = "";
                    pattern2 = Pattern.compile(" height=\"(.*?)\"");
                    matcher2 = pattern2.matcher(str);
                    if (matcher2.find()) {
                        height = matcher2.group(1);
                    }
                    // YouTube frames get width 100% and, when possible, a height recomputed to
                    // keep the video's aspect ratio.
                    if (str.contains("youtube")) {
                        String replaced = str.replace(" width=\"" + width + "\"", " width=\"100%\"");
                        // Only plain numbers such as "315" or "315.5" are used; a value like
                        // "100%" keeps its original height.
                        if (width.matches("\\d+(\\.\\d+)?") && height.matches("\\d+(\\.\\d+)?")) {
                            // numeric sizes: keep the video's aspect ratio at full screen width
                            int calc_height = (int) (this.width * Float.parseFloat(height) / Float.parseFloat(width) / displayMetrics.density) - 8;
                            replaced = replaced.replace(" height=\"" + height + "\"", " height=\"" + calc_height + "\"");
                        }
                        content = content.replace(matcher.group(), replaced);
                    } else {
                        // Other iframes only have their width set to 100%; their height is kept.
                        content = content.replace(matcher.group(), str.replace(" width=\"" + width + "\"", " width=\"100%\""));
                    }
                }
            }

            // The article is wrapped in #frameApps, and the script reports documentHeight
            // (offsetHeight plus 30 CSS pixels) through resize whenever the subtree changes, and
            // every 250 ms from startLoop until stopLoop. At density 3, an offsetHeight of 970
            // becomes 1000 and then a row height of 3000 px.
            String sourceFix = "<!DOCTYPE html>" +
                    "<html>" +
                    "<head>" +
                    "<meta charset='UTF-8'>" +
                    "<meta name='viewport' content='width=device-width, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no, initial-scale=1, shrink-to-fit=no'>" +
                    "<style>" +
                    "   body { margin:16px; line-height:1.5; }" +
                    "</style>" +
                    "</head>" +
                    "<body><div id='frameApps'>" + content + "</div>" +
                    "<script>" +
                    "var loop;" +
                    "var frameApps = document.getElementById('frameApps');" +
                    "frameApps.addEventListener('DOMSubtreeModified', init);" +
                    "function init() {" +
                    "   window.vivaApps.resize(documentHeight());" +
                    "}" +
                    "function delayInit() {" +
                    "   init();" +
                    "   setTimeout(function() {init();}, 250);" +
                    "}" +
                    "function documentHeight() {" +
                    "    return frameApps.offsetHeight + 30;" +
                    "}" +
                    "function startLoop() {" +
                    "   stopLoop();" +
                    "   init();" +
                    "   loop = setInterval(function() {init();}, 250);" +
                    "}" +
                    "function stopLoop() {" +
                    "   init();" +
                    "   clearInterval(loop);" +
                    "   setTimeout(function() {init();}, 250);" +
                    "}" +
                    "startLoop();" +
                    "</script>" +
                    "</body>" +
                    "</html>";

            //fall back to the site root when there is no share URL
            if (object.shareURL == null || object.shareURL.isEmpty())
                h.viewWeb.loadDataWithBaseURL("https://www.news.example", sourceFix, "text/html", "utf-8", null);
            else
                h.viewWeb.loadDataWithBaseURL(object.shareURL, sourceFix, "text/html", "utf-8", null);

            // Records this WebView so changeFontSize can update it later.
            webViews.put(position, h.viewWeb);
        } else if (viewType == TYPE_ARTICLE_PAGINATION) {

            // Shows "page DARI total", such as "2 DARI 3". A tap turns this same row into a web
            // row for the page it holds. If pages remain, it inserts a cloned article one page
            // further on as the new pagination row. With 3 pages, tapping "2 DARI 3" shows page 2
            // and adds "3 DARI 3"; tapping that shows page 3 and adds nothing.
            final Article object = (Article) datas.get(position).object;
            AbstactViewHolder.ViewHolderText h = (AbstactViewHolder.ViewHolderText) holder;
            String text = object.page + " DARI " + object.contents.size();
            h.viewText.setText(text);

            h.viewText.setOnClickListener(view -> {
                // The same Article object is reused, so the web row renders object.page, the page
                // this button was showing.
                datas.set(position, new ItemObject(TYPE_WEB, object));
                notifyItemChanged(position);
                if (object.page < object.contents.size()) {
                    try {
                        // A clone is needed so the new row's page can go up without changing the
                        // page shown by the row just converted.
                        Article new_object = (Article) object.clone();
                        new_object.page = new_object.page + 1;
                        datas.add(position + 1, new ItemObject(TYPE_ARTICLE_PAGINATION, new_object));
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    notifyItemInserted(position + 1);
                }
            });
        } else if (viewType == TYPE_COMMENT_BUTTON) {
            final CommentButton object = (CommentButton) datas.get(position).object;
            AbstactViewHolder.ViewHolderButton h = (AbstactViewHolder.ViewHolderButton) holder;
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
            // bgColor must be a valid colour string such as "#RRGGBB".
            h.layoutButton.setCardBackgroundColor(Color.parseColor(object.bgColor));
            h.viewButton.setText(object.text);
            // Opens the comment screen for this article with its id, title, image and button
            // colour.
            h.viewButton.setOnClickListener(view -> Function.openComment(context, fragment, null, 0, object.bgColor, "article", object.id, object.title, object.imageURL));
        } else if (viewType == TYPE_COMMENT_PREVIEW) {
            final CommentPreview object = (CommentPreview) datas.get(position).object;
            AbstactViewHolder.ViewHolderCommentPreview h = (AbstactViewHolder.ViewHolderCommentPreview) holder;
            // Shows the comment at comment_position, which the Handler advances; comments must not
            // be empty or get throws.
            h.viewName.setText(object.comments.get(object.comment_position).name);
            h.viewText.setText(object.comments.get(object.comment_position).comment_text);
            h.viewLayer.setOnClickListener(view -> Function.openComment(context, fragment, null, 0, object.bgColor, "article", object.id, object.title, object.imageURL));
        } else if (viewType == TYPE_HEADER) {
            Header object = (Header) datas.get(position).object;
            AbstactViewHolder.ViewHolderHeader h = (AbstactViewHolder.ViewHolderHeader) holder;
            h.layout.setBackgroundColor(Color.parseColor(object.bgColor));
            h.viewText.setText(object.text);
        } else if (viewType == TYPE_ARTICLE_RELATED) {
            final AbstractArticleRelated object = (AbstractArticleRelated) datas.get(position).object;
            AbstactViewHolder.ViewHolderArticleRelated h = (AbstactViewHolder.ViewHolderArticleRelated) holder;
            h.viewText.setText(object.title);

            // The same tag check as the hero image avoids reloading; here the thumbnail is also
            // cropped to a circle.
            if (h.viewImage.getTag() == null || !h.viewImage.getTag().equals(object.imageURL)) {
                Glide.with(context)
                        .load(object.imageURL)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .optionalCircleCrop()
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .into(h.viewImage);
                System.out.println("Gambar Detail Artikel"+object.imageURL);
                h.viewImage.setTag(object.imageURL);
            }
            // Opens the related article, passing a list that holds only its own id.
            h.layer.setOnClickListener(view -> Function.openDetailArticle(context, object.abColor, object.abTitle, object.channel, object.articleId, new ArrayList<>(Arrays.asList(object.articleId)), false));
        } else if (viewType == TYPE_POPIN) {
            AbstactViewHolder.ViewHolderPopin h = (AbstactViewHolder.ViewHolderPopin) holder;
            Article object = (Article) datas.get(position).object;

            // The remote config flag status_popin is read on every bind and decides whether the
            // recommendation view is shown at all.
            boolean state = FirebaseRemoteConfig.getInstance().getBoolean("status_popin");
            if (state) {
                // To show popin
                h.viewPopin.setVisibility(View.VISIBLE);
                h.viewPopin.setListener(this);

                String url = object.shareURL;

                // Asks the recommendation view to load suggestions for this article's share URL.
                h.viewPopin.loadUrl(url, "YOUR_POPIN_MEDIA_ID");
            } else {
                // To hide popin
                h.viewPopin.setVisibility(View.GONE);
            }
        } else if (viewType == TYPE_AD) {
            ViewHolder.ViewHolderAd h = (ViewHolder.ViewHolderAd) holder;
            Ad object = (Ad) datas.get(position).object;

            // The first bind at a position creates the ad view, configures it, keeps it hidden,
            // requests an ad and caches it. Later binds reuse the cached view and first detach it
            // from its old parent, because a view with a parent cannot be added again.
            PublisherAdView adView = adViewMiddles.get(position);
            if (adView == null) {
                adView = new PublisherAdView(context);
                adView.setAdSizes(Ad.parseAdSizes(object.sizes));
                adView.setAdUnitId(object.unitId);
                adView.setFocusable(false);
                adView.setVisibility(View.GONE);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // On load, the ad cached at this position is shown and its wrapper fades
                        // in.
                        PublisherAdView adView = adViewMiddles.get(position);
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                            ViewGroup wrapper = (ViewGroup) adView.getParent();
                            if (wrapper != null)
                                wrapper.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_enter));
                        }
                    }
                });

                PublisherAdRequest adRequestMiddle = new PublisherAdRequest.Builder().build();
                adView.loadAd(adRequestMiddle);
                adViewMiddles.put(position, adView);
            } else {
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null)
                    parent.removeView(adView);
            }

            // Clears the holder's container so a recycled holder does not keep another slot's ad.
            h.viewLayout.removeAllViewsInLayout();

            // A 2 dp vertical margin, so 6 px at density 3.
            int margin = (int) (displayMetrics.density * 2);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, margin, 0, margin);
            p.gravity = Gravity.CENTER_HORIZONTAL;
            h.viewLayout.addView(adView, p);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Each time a comment preview is attached, any pending rotation is cancelled and one is
        // scheduled for this row in 3 seconds, so only one rotation is ever waiting.
        final int position = holder.getAdapterPosition();
        if (position > last_position)
            last_position = position;
        if (datas.get(position).type == TYPE_COMMENT_PREVIEW) {
            handler.removeMessages(HANDLER_COMMENT_AUTO_CHANGE);
            Message msg = new Message();
            msg.what = HANDLER_COMMENT_AUTO_CHANGE;
            msg.arg1 = position;
            handler.sendMessageDelayed(msg, 3000);
        }
    }

    private void initScreenOrientation() {
        // Landscape takes heightPixels, so width holds the shorter side in either orientation,
        // about 1080 on a 1080x2340 screen.
        width = Function.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE ? displayMetrics.heightPixels : displayMetrics.widthPixels;
        notifyDataSetChanged();
    }

    /**
     * Applies the current prefs.fontSize to every recorded WebView and calls init so each page
     * reports its new height; prefs.fontSize must be updated before this is called.
     */
    public void changeFontSize() {
        for (int index = 0; index < webViews.size(); index++) {
            int position = webViews.keyAt(index);
            WebView web = webViews.get(position);
            if(web != null){
                web.getSettings().setDefaultFontSize(prefs.fontSize);
                web.loadUrl("javascript:init()");
            }
        }
    }

    /**
     * One bridge is made for each WebView bind and tied to that WebView, so resize changes only
     * the row that called it.
     */
    private class JsInterface {
        private WebView viewWeb;
        private JsInterface(WebView viewWeb) {
            this.viewWeb = viewWeb;
        }

        /**
         * Called from page script off the UI thread, so the layout change is posted to the UI
         * thread; the height in CSS pixels is multiplied by density to give pixels.
         */
        @JavascriptInterface
        public void resize(final float height) {
            ((Activity) context).runOnUiThread(() -> {
                viewWeb.getLayoutParams().height = (int) (height * displayMetrics.density);
                viewWeb.requestLayout();
            });
        }
    }

    /*Popin*/

    @Override
    public void onClickRecommendContent(String url) {
        // Opens the recommended URL with an ACTION_VIEW intent from the fragment's activity, so
        // the fragment must still be attached.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        fragment.getActivity().startActivity(browserIntent);
    }

    @Override
    public void onPopinRecommendLoadFinished(String articleUrl, PopinRecommendView.PopinStatus status) {
        // Logs the article URL and status reported when the recommendation load finishes.
        try{
            Log.d(TAG, "Sukses Load" +articleUrl+status);
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Gagal Load" +articleUrl+status);
        }

        Log.d(TAG, "Load Finish" +articleUrl+status);
    }

    @Override
    public void onPopinRecommendSizeChanged(int width, int height) {
    }
}
