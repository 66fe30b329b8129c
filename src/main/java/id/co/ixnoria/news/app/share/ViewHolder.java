/*
 * Holds four RecyclerView.ViewHolder subclasses that list adapters can reuse for rows with little
 * or nothing to bind. Each holder looks up its views once, in its constructor, so adapters can set
 * them without calling findViewById again. Each lookup expects the row layout to contain the id it
 * searches for.
 */
package id.co.ixnoria.news.app.share;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import id.co.ixnoria.news.app.R;

/**
 * The plain rows shared by the list adapters: none, state message, loading and ad slot.
 */
public class ViewHolder {

    /**
     * Keeps no view references, for rows that are shown as they are inflated.
     */
    public static class ViewHolderNone extends RecyclerView.ViewHolder {

        public ViewHolderNone(View viewRoot) {
            super(viewRoot);
        }

    }

    public static class ViewHolderState extends RecyclerView.ViewHolder {
        public View viewLayout;
        public AppCompatTextView viewTitle;

        public ViewHolderState(View viewRoot) {
            super(viewRoot);
            viewLayout = viewRoot.findViewById(R.id.layout);
            // The cast requires the layout's title view to be an AppCompatTextView.
            viewTitle = (AppCompatTextView) viewRoot.findViewById(R.id.title);
        }

    }

    public static class ViewHolderLoading extends RecyclerView.ViewHolder {
        public View viewLayout;

        public ViewHolderLoading(View viewRoot) {
            super(viewRoot);
            viewLayout = viewRoot.findViewById(R.id.layout);
        }

    }

    public static class ViewHolderAd extends RecyclerView.ViewHolder {
        public FrameLayout viewLayout;

        public ViewHolderAd(View viewRoot) {
            super(viewRoot);
            // Exposed as a FrameLayout so an adapter can add an ad view into it.
            viewLayout = (FrameLayout) viewRoot.findViewById(R.id.layout);
        }

    }
}
