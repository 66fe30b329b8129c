/*
 * Turns CommentActivity's list of ItemView rows into views, picking a layout from each row's type.
 * Comment rows show a name, text and relative time. The message row becomes a tap target that asks
 * CommentActivity for the next page. Any other type gets the loading layout. The adapter holds the
 * activity's list itself rather than a copy, so the activity must notify changes after editing it.
 */
package id.co.ixnoria.news.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.CommentActivity;
import id.co.ixnoria.news.app.object.ItemView;
import id.co.ixnoria.news.app.share.ViewHolder;

import java.util.ArrayList;

/**
 * Rows of CommentActivity: 1 a comment (string_1 name, string_2 text, long_1 epochtime), 2 the
 * message/footer row (string_1) whose tap loads the next page again, 3 the loading row.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_LOADING = 3;

    /**
     * This context must be the CommentActivity itself, because the message row casts it to call
     * startRequestListComment.
     */
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 before the first setDatas.
     */
    private ArrayList<ItemView> datas = new ArrayList<>();

    public CommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the activity's own list, so the rows it changes in place are the rows shown. The
     * activity notifies the change itself, for a new page (isMore) as for a reload.
     */
    public void setDatas(ArrayList<ItemView> datas, boolean isMore) {
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type field is the view type, so onCreateViewHolder receives 1, 2 or 3.
        return datas.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            return new ViewHolderComment(view);
        } else if (viewType == TYPE_MESSAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_state, parent, false);
            return new ViewHolder.ViewHolderState(view);
        }
        // Every type other than 1 and 2, including 3, falls through to the loading layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover_loading, parent, false);
        return new ViewHolder.ViewHolderLoading(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        final int position = holder.getAdapterPosition();
        ItemView data = datas.get(position);

        // Loading rows need no binding; only comment and message rows are filled.
        if (data.type == TYPE_COMMENT) {
            ViewHolderComment h = (ViewHolderComment) holder;
            h.viewName.setText(data.string_1);
            h.viewText.setText(data.string_2);
            // long_1 holds the comment's epoch time, which Constant.getTimeAgo turns into relative
            // text.
            h.viewTime.setText(Constant.getTimeAgo(data.long_1));
        } else if (data.type == TYPE_MESSAGE) {
            ViewHolder.ViewHolderState h = (ViewHolder.ViewHolderState) holder;
            h.viewTitle.setText(data.string_1);
            // The listener is set again on every bind, so a recycled holder always calls back for
            // its current row.
            h.viewTitle.setOnClickListener(view -> ((CommentActivity) context).startRequestListComment(true));
        }
    }

    public static class ViewHolderComment extends RecyclerView.ViewHolder {

        public TextView viewName;
        public TextView viewText;
        public TextView viewTime;

        public ViewHolderComment(View view) {
            super(view);

            viewName = view.findViewById(R.id.name);
            viewText = view.findViewById(R.id.text);
            viewTime = view.findViewById(R.id.time);
        }
    }
}
