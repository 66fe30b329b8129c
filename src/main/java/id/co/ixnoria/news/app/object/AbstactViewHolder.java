/*
 * Groups static RecyclerView view holders, one per row layout, that an adapter can create by view
 * type. Each holder looks up its child views by id once in its constructor and keeps them in
 * public fields. Binding code can then reuse those references instead of searching the view tree
 * on every bind. The outer class holds no state and serves only as a namespace for the nested
 * holders.
 */
package id.co.ixnoria.news.app.object;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cc.popin.sdk.PopinRecommendView;

import id.co.ixnoria.news.app.R;

public class AbstactViewHolder {

    /**
     * Empty constructor; the nested holders are static and need no instance of this class.
     */
    public AbstactViewHolder(){

    }

    /**
     * Holder for a row that carries a Popin recommendation widget under id popin.
     */
    public static class ViewHolderPopin extends RecyclerView.ViewHolder {

        public PopinRecommendView viewPopin;

        public ViewHolderPopin(View view){
            super(view);

            // findViewById returns null when the inflated layout lacks this id, which leaves the
            // field null. If a view has the id but is of another type, the cast throws
            // ClassCastException. The same applies to every lookup below.
            viewPopin = (PopinRecommendView) view.findViewById(R.id.popin);
        }
    }

    /**
     * Holder for a row that hosts a WebView under id web.
     */
    public static class ViewHolderWeb extends RecyclerView.ViewHolder {

        public WebView viewWeb;

        public ViewHolderWeb(View view){
            super(view);

            viewWeb = (WebView) view.findViewById(R.id.web);
        }
    }
    /**
     * Holder with no child references, for rows whose content needs no binding.
     */
    public static class ViewHolderNone extends RecyclerView.ViewHolder{

        public ViewHolderNone(View view){
            super(view);
        }

    }

    /**
     * Holds the three text views of an article title block, so the layout must provide the title,
     * publish_date and reporter ids.
     */
    public static class ViewHolderArticleTitle extends RecyclerView.ViewHolder{

        public AppCompatTextView viewTitle;
        public AppCompatTextView viewPublishDate;
        public AppCompatTextView viewReporter;

        public ViewHolderArticleTitle(View view){
            super(view);

            viewTitle         = (AppCompatTextView) view.findViewById(R.id.title);
            viewPublishDate = (AppCompatTextView) view.findViewById(R.id.publish_date);
            viewReporter   = (AppCompatTextView) view.findViewById(R.id.reporter);
        }

    }

    /**
     * Holder for a large image row: the enclosing frame, the image, and a separate view found
     * under id layer.
     */
    public static class ViewHolderImageBigParallax extends RecyclerView.ViewHolder{

        public FrameLayout layout;
        public ImageView viewImage;
        public View viewLayer;

        public ViewHolderImageBigParallax(View view){
            super(view);

            layout       = (FrameLayout) view.findViewById(R.id.layout);
            viewImage    = (ImageView) view.findViewById(R.id.image);
            viewLayer    = view.findViewById(R.id.layer);
        }
    }

    /**
     * Holder for a related-article row: an image, its text and a view under id layer.
     */
    public static class ViewHolderArticleRelated extends RecyclerView.ViewHolder{

        public AppCompatImageView viewImage;
        public AppCompatTextView viewText;
        public View layer;

        public ViewHolderArticleRelated(View view){
            super(view);

            viewImage   = (AppCompatImageView) view.findViewById(R.id.image);
            viewText    = (AppCompatTextView) view.findViewById(R.id.text);
            layer = view.findViewById(R.id.layer);
        }
    }

    public static class ViewHolderText extends RecyclerView.ViewHolder{

        public AppCompatTextView viewText;

        public ViewHolderText(View view){
            super(view);

            viewText = (AppCompatTextView) view.findViewById(R.id.text);
        }
    }

    /**
     * Header row holder that keeps both the frame under id layout and the text view from the same
     * row.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder{

        public FrameLayout layout;
        public AppCompatTextView viewText;

        public ViewHolderHeader(View view){
            super(view);

            layout = (FrameLayout) view.findViewById(R.id.layout);
            viewText = (AppCompatTextView) view.findViewById(R.id.text);
        }
    }

    /**
     * Comment preview row: the commenter name, the comment text and a view under id layer.
     */
    public static class ViewHolderCommentPreview extends RecyclerView.ViewHolder{

        public AppCompatTextView viewName;
        public AppCompatTextView viewText;
        public View viewLayer;

        public ViewHolderCommentPreview(View view){
            super(view);

            viewName = (AppCompatTextView) view.findViewById(R.id.name);
            viewText = (AppCompatTextView) view.findViewById(R.id.text);
            viewLayer = view.findViewById(R.id.layer);
        }
    }

    /**
     * Button row holder: a CardView container under layout_button and the text view under button.
     */
    public static class ViewHolderButton extends RecyclerView.ViewHolder{

        public CardView layoutButton;
        public AppCompatTextView viewButton;

        public ViewHolderButton(View view){
            super(view);

            layoutButton = (CardView) view.findViewById(R.id.layout_button);
            viewButton   = (AppCompatTextView) view.findViewById(R.id.button);
        }

    }
}
