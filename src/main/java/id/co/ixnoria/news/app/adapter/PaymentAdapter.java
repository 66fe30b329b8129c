/*
 * Renders a payment screen as a list of mixed rows: category banner, user profile header, plain
 * text and purchasable package. Each ItemObject carries a type code and a payload object.
 * getItemViewType returns the code, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the payload to the class that code implies. Clicks on a logged-out
 * profile row or on a package row call back into the hosting fragment, which must be a
 * PaymentFragment. Screen width is read once in the constructor and sizes the category images.
 */
package id.co.ixnoria.news.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.PaymentFragment;
import id.co.ixnoria.news.app.object.ItemObject;
import id.co.ixnoria.news.app.object.ProductCategory;
import id.co.ixnoria.news.app.object.ProductPackage;
import id.co.ixnoria.news.app.object.Profile;
import id.co.ixnoria.news.app.util.Function;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG  = PaymentAdapter.class.getSimpleName();
    /**
     * Type codes must match the ItemObject.type values in the list, and each implies the payload
     * class: category uses ProductCategory, profile uses Profile, text uses String and package
     * uses ProductPackage.
     */
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_PROFILE = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_PACKAGE = 4;

    private Context context;
    private Fragment fragment;
    /**
     * Read directly on every count and bind, so later changes to the list appear only after the
     * RecyclerView is notified.
     */
    private ArrayList<ItemObject> datas;
    private DisplayMetrics displayMetrics;

    public PaymentAdapter(Context context, Fragment fragment, ArrayList<ItemObject> datas) {
        this.context = context;
        this.fragment = fragment;
        this.datas = datas;
        // The context must be an Activity, or the cast below throws ClassCastException; the
        // metrics are filled only here, so the width stays at its constructor value.
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CATEGORY) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_payment_category, parent, false);
            return new ViewHolderCategory(view);
        } else if (viewType == TYPE_PROFILE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_payment_profile, parent, false);
            return new ViewHolderProfile(view);
        } else if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_payment_text, parent, false);
            return new ViewHolderText(view);
        } else if (viewType == TYPE_PACKAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_payment_package, parent, false);
            return new ViewHolderPackage(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both the view type and the payload are looked up from the holder's current adapter
        // position rather than the position argument.
        int i = holder.getAdapterPosition();

        int type = getItemViewType(i);
        if (type == TYPE_CATEGORY) {
            ViewHolderCategory vh = (ViewHolderCategory) holder;
            ProductCategory p = (ProductCategory) datas.get(i).object;

            // Forces a 16:9 banner from the screen width using integer division; for example, a
            // width of 1080 gives 1080*9/16 = 607. requestLayout makes the changed height take
            // effect.
            vh.viewImage.getLayoutParams().height = (displayMetrics.widthPixels * 9) / 16;
            vh.viewImage.requestLayout();

            String imageURL = p.imageURL;

            // The tag remembers the last URL loaded into this recycled view, so rebinding the same
            // row skips another Glide request. A null URL leaves the tag null, so such a row
            // reloads on every bind.
            if (vh.viewImage.getTag() == null || !vh.viewImage.getTag().equals(imageURL)) {
                Glide.with(context)
                        .load(imageURL)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .into(vh.viewImage);
                vh.viewImage.setTag(imageURL);
            }

            vh.viewTitle.setText(p.title);

        } else if (type == TYPE_PROFILE) {
            ViewHolderProfile vh = (ViewHolderProfile) holder;
            Profile p = (Profile) datas.get(i).object;
            // A profile counts as logged in only when both userName and email are non-empty;
            // otherwise the header reads USER.
            boolean isLogin = !p.userName.isEmpty() && !p.email.isEmpty();

            String imageURL = p.imageURL;
            String title;

            if (isLogin) { // userLogin
                title = p.fullName.toUpperCase();
            } else { // userLogout
                title = "USER";
            }

            // Same tag check as the category row, here with a circular crop and the default image
            // shown while loading or on failure.
            if (vh.viewImage.getTag() == null || !vh.viewImage.getTag().equals(imageURL)) {
                Glide.with(context)
                        .load(imageURL)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .optionalCircleCrop()
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .into(vh.viewImage);
                vh.viewImage.setTag(imageURL);
            }

            vh.viewTitle.setText(title);
            // The listener is explicitly cleared for logged-in rows, because a recycled holder
            // last bound while logged out would otherwise keep opening the login dialog.
            vh.viewLayer.setOnClickListener(isLogin ? null : v -> ((PaymentFragment) fragment).openDialogLogin());

        } else if (type == TYPE_TEXT) {
            ViewHolderText vh = (ViewHolderText) holder;
            String text = (String) datas.get(i).object;
            vh.viewText.setText(text);

        } else if (type == TYPE_PACKAGE) {
            ViewHolderPackage vh = (ViewHolderPackage) holder;
            final ProductPackage p = (ProductPackage) datas.get(i).object;

            // Each bind applies a thousands-grouping pattern to the format returned by
            // Function.decimalFormat, so separator symbols come from that format, and the result
            // is prefixed with Rp.
            DecimalFormat df = Function.decimalFormat();
            df.applyPattern("#,###.-");
            final String price = "Rp " + df.format(p.price);

            vh.viewTitle.setText(p.title);
            vh.viewPrice.setText(price);
            // The final p is captured per bind, so each click sends that row's packageId and
            // googleSKU.
            vh.viewLayout.setOnClickListener(v -> ((PaymentFragment) fragment).openPaymentPackage(p.packageId, p.googleSKU));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position must be within datas; the stored type code drives holder creation and
        // binding.
        return datas.get(position).type;
    }

    /**
     * Each holder looks its views up once at creation, so binding avoids repeated findViewById
     * calls.
     */
    private static class ViewHolderCategory extends RecyclerView.ViewHolder {
        private AppCompatImageView viewImage;
        private TextView viewTitle;

        private ViewHolderCategory(View view) {
            super(view);
            viewImage = view.findViewById(R.id.image);
            viewTitle = view.findViewById(R.id.title);
        }
    }

    /**
     * The layer view is the profile row's click target, used only while logged out.
     */
    private static class ViewHolderProfile extends RecyclerView.ViewHolder {
        private AppCompatImageView viewImage;
        private TextView viewTitle;
        private View viewLayer;

        private ViewHolderProfile(View view) {
            super(view);
            viewImage = view.findViewById(R.id.image);
            viewTitle = view.findViewById(R.id.title);
            viewLayer = view.findViewById(R.id.layer);
        }
    }

    private static class ViewHolderText extends RecyclerView.ViewHolder {
        private TextView viewText;

        private ViewHolderText(View view) {
            super(view);
            viewText = view.findViewById(R.id.text);
        }
    }

    /**
     * The whole package layout is the click target that starts the purchase.
     */
    private static class ViewHolderPackage extends RecyclerView.ViewHolder {
        private FrameLayout viewLayout;
        private TextView viewTitle;
        private TextView viewPrice;

        private ViewHolderPackage(View view) {
            super(view);
            viewLayout = view.findViewById(R.id.layout);
            viewTitle = view.findViewById(R.id.title);
            viewPrice = view.findViewById(R.id.price);
        }
    }

    private static class ViewHolderNone extends RecyclerView.ViewHolder {
        private ViewHolderNone(View view) {
            super(view);
        }
    }

}
