/*
 * Renders a trivia screen in a RecyclerView from a list of ItemObject rows, each carrying an
 * integer type and a Trivia payload. getItemViewType reads the row's type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder casts both holder and payload to
 * fill the views. The list is shared with the caller and not copied: typed answers and option
 * choices are written back into its Trivia objects. The submit row then calls
 * TriviaFragment.submitTrivia, so whoever holds the same list sees those answers.
 */
package id.co.ixnoria.news.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.TriviaFragment;
import id.co.ixnoria.news.app.object.ItemObject;
import id.co.ixnoria.news.app.object.Trivia;

import java.util.ArrayList;

public class TriviaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * These values must equal the type stored in each ItemObject, since getItemViewType returns
	 * that field unchanged; TITLE and RESULT_TEXT share one text holder and one bind branch.
	 */
	public static final int TYPE_TRIVIA_IMAGE = 1;
	public static final int TYPE_TRIVIA_TITLE = 2;
	public static final int TYPE_TRIVIA_INPUT_TEXT = 3;
	public static final int TYPE_TRIVIA_RESULT_TEXT = 4;
	public static final int TYPE_TRIVIA_INPUT_OPTION = 5;
	public static final int TYPE_TRIVIA_RESULT_OPTION = 6;
	public static final int TYPE_TRIVIA_BUTTON_SUBMIT = 7;

	private final String TAG = TriviaAdapter.class.getSimpleName();

	private Context context;
	/**
	 * Filled once in the constructor and read only when sizing result bars, so bar widths follow
	 * the screen size at the time the adapter was built.
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * Bind code reads rows by adapter position and the input branches mutate the Trivia objects
	 * inside, so row order here must match what the adapter has been notified of.
	 */
	private ArrayList<ItemObject> datas;
	private Fragment fragment;

	public TriviaAdapter(Context context, Fragment fragment, ArrayList<ItemObject> datas) {
		this.context = context;
		this.fragment = fragment;
		this.datas = datas;
		// The cast requires an Activity as context; any other Context throws ClassCastException
		// here.
		displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if(viewType == TYPE_TRIVIA_IMAGE) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_trivia_image, parent, false);
			return new ViewHolderTriviaImage(view);
		}
		else if(viewType == TYPE_TRIVIA_TITLE) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_trivia_title, parent, false);
			return new ViewHolderTriviaText(view);
		}
		else if(viewType == TYPE_TRIVIA_INPUT_TEXT) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_trivia_input_text, parent, false);
			return new ViewHolderTriviaEdit(view);
		}
		else if(viewType == TYPE_TRIVIA_RESULT_TEXT) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_trivia_result_text, parent, false);
			return new ViewHolderTriviaText(view);
		}
		else if(viewType == TYPE_TRIVIA_INPUT_OPTION) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_trivia_input_option, parent, false);
			return new ViewHolderTriviaOption(view);
		}
		else if(viewType == TYPE_TRIVIA_RESULT_OPTION) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_trivia_result_option, parent, false);
			return new ViewHolderTriviaResultOption(view);
		}
		else if(viewType == TYPE_TRIVIA_BUTTON_SUBMIT) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_trivia_button_submit, parent, false);
			return new ViewHolderTriviaButton(view);
		}

		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int bindPosition) {

		// This position, not bindPosition, is captured by the listeners created below, so each
		// listener acts on the row index current at bind time.
		final int position = holder.getAdapterPosition();
		int type = getItemViewType(position);

		if(type == TYPE_TRIVIA_IMAGE) {
			ViewHolderTriviaImage viewHolder = (ViewHolderTriviaImage) holder;
			Trivia data = (Trivia) datas.get(position).object;
			// The tag remembers which URL this ImageView last loaded, so rebinding the same row
			// skips a reload while a recycled holder showing a different URL loads again; memory
			// caching is skipped, disk caching left automatic.
			if(viewHolder.viewImage.getTag() == null || !viewHolder.viewImage.getTag().equals(data.image_url)) {
				Glide.with(context).load(data.image_url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(RequestOptions.skipMemoryCacheOf(true)).into(viewHolder.viewImage);
				viewHolder.viewImage.setTag(data.image_url);
			}
		}
		else if(type == TYPE_TRIVIA_TITLE || type == TYPE_TRIVIA_RESULT_TEXT) {
			ViewHolderTriviaText viewHolder = (ViewHolderTriviaText) holder;
			Trivia data = (Trivia) datas.get(position).object;
			viewHolder.viewText.setText(data.text);
		}
		else if(type == TYPE_TRIVIA_INPUT_TEXT) {
			ViewHolderTriviaEdit viewHolder = (ViewHolderTriviaEdit) holder;
			Trivia data = (Trivia) datas.get(position).object;
			// The watcher of the holder's previous bind goes first, so setText and typing no
			// longer write into the row that holder showed before.
			viewHolder.viewEdit.removeTextChangedListener(viewHolder.watcher);
			// Text is set while no watcher is attached, so filling the field does not write back
			// into the data.
			viewHolder.viewEdit.setText(data.text);
			viewHolder.viewEdit.setHint(data.hint);
			// The new watcher is kept in the holder so the next bind can detach it; on every edit
			// it stores the whole field text into the Trivia at the captured position.
			viewHolder.viewEdit.addTextChangedListener(viewHolder.watcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {
					((Trivia) datas.get(position).object).text = s.toString();
				}
			});
		}
		else if(type == TYPE_TRIVIA_INPUT_OPTION) {
			
			ViewHolderTriviaOption viewHolder = (ViewHolderTriviaOption) holder;
			Trivia data = (Trivia) datas.get(position).object;
			String name = data.name;

			viewHolder.viewText.setText(data.text);
			viewHolder.viewSelect.setImageResource(data.is_selected? R.drawable.select_on : R.drawable.select_off);
			// Taps are handled only on viewLayer; the select icon's own listener is cleared.
			viewHolder.viewSelect.setOnClickListener(null);
			// Select this option and deselect the other options sharing its name
			viewHolder.viewLayer.setOnClickListener(v -> {
				// index counts every row, not only options, so it lines up with adapter positions.
				// Options sharing a name act as a radio group: with rows image, title, optA, optB
				// of one name and optA selected, tapping optB (position 3) selects it and clears
				// optA (index 2), refreshing both. Tapping an already selected option changes
				// nothing.
				int index = 0;
				for(ItemObject item : datas) {
					if(item.type == TYPE_TRIVIA_INPUT_OPTION) {
						Trivia option = (Trivia) item.object;
						if(option.name.equals(name)) {
							if(index == position) {
								if(!option.is_selected) {
									option.is_selected = true;
									notifyItemChanged(index);
								}
							}
							else if(option.is_selected) {
								option.is_selected = false;
								notifyItemChanged(index);
							}
						}
					}
					index++;
				}
			});
		}
		else if(type == TYPE_TRIVIA_RESULT_OPTION) {
			ViewHolderTriviaResultOption viewHolder = (ViewHolderTriviaResultOption) holder;
			Trivia data = (Trivia) datas.get(position).object;
			// value holds a percentage string, so "45%" becomes 0.45; a value that does not parse
			// as a number throws NumberFormatException.
			float progress = Float.parseFloat(data.value.replace("%", "")) / 100;
			int padding = (int) (98 * displayMetrics.density);
			// The bar spans the screen width minus 98dp, scaled by the fraction, plus 8dp so zero
			// still shows. At 1080 px wide and density 3: padding 294, (1080 − 294) × 0.45 =
			// 353.7, plus 24 gives 377 px; 0% gives 24 px.
			viewHolder.viewProgress.getLayoutParams().width = (int) ((displayMetrics.widthPixels - padding) * progress + 8 * displayMetrics.density);
			// The layout params were changed in place, so a new layout pass is needed for the
			// width to apply.
			viewHolder.viewProgress.requestLayout();
			viewHolder.viewText.setText(data.text);
			viewHolder.viewPercentage.setText(data.value);
		}
		else if(type == TYPE_TRIVIA_BUTTON_SUBMIT) {
			
			ViewHolderTriviaButton viewHolder = (ViewHolderTriviaButton) holder;
			Trivia data = (Trivia) datas.get(position).object;

			// Both colours go through Color.parseColor, so bgcolor and color must be formats it
			// accepts, such as "#RRGGBB"; any other string throws IllegalArgumentException.
			viewHolder.layout.setCardBackgroundColor(Color.parseColor(data.bgcolor));
			viewHolder.viewText.setText(data.text);
			viewHolder.viewText.setTextColor(Color.parseColor(data.color));
			// Submission only happens when the hosting fragment is a TriviaFragment; with any
			// other fragment the tap does nothing.
			viewHolder.viewText.setOnClickListener(v -> {
				if(fragment instanceof TriviaFragment) {
					((TriviaFragment) fragment).submitTrivia();
				}
			});
		}

	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The view type comes straight from the row, so changing a row's type needs a notify call
		// before its next bind.
		return datas.get(position).type;
	}
	
	private static class ViewHolderTriviaImage extends RecyclerView.ViewHolder {
		private AppCompatImageView viewImage;

		private ViewHolderTriviaImage(View itemView) {
			super(itemView);
			viewImage = (AppCompatImageView) itemView.findViewById(R.id.image);
		}
	}

	private static class ViewHolderTriviaText extends RecyclerView.ViewHolder {
		private AppCompatTextView viewText;

		private ViewHolderTriviaText(View itemView) {
			super(itemView);
			viewText = (AppCompatTextView) itemView.findViewById(R.id.text);
		}
	}

	private static class ViewHolderTriviaEdit extends RecyclerView.ViewHolder {
		private AppCompatEditText viewEdit;
		/**
		 * Holds the watcher from the last bind so it can be removed before the field is reused for
		 * another row.
		 */
		private TextWatcher watcher;

		private ViewHolderTriviaEdit(View itemView) {
			super(itemView);
			viewEdit = (AppCompatEditText) itemView.findViewById(R.id.edit);
		}
	}

	private static class ViewHolderTriviaOption extends RecyclerView.ViewHolder {
		private AppCompatTextView viewText;
		private AppCompatImageView viewSelect;
		/**
		 * The tappable area for choosing this option, distinct from the select icon.
		 */
		private View viewLayer;

		private ViewHolderTriviaOption(View itemView) {
			super(itemView);
			viewText = (AppCompatTextView) itemView.findViewById(R.id.text);
			viewSelect = (AppCompatImageView) itemView.findViewById(R.id.select);
			viewLayer = itemView.findViewById(R.id.layer);
		}
	}

	private static class ViewHolderTriviaResultOption extends RecyclerView.ViewHolder {
		private AppCompatTextView viewText;
		private AppCompatTextView viewPercentage;
		private View viewProgress;

		private ViewHolderTriviaResultOption(View itemView) {
			super(itemView);
			viewText = (AppCompatTextView) itemView.findViewById(R.id.text);
			viewProgress = itemView.findViewById(R.id.progress);
			viewPercentage = (AppCompatTextView) itemView.findViewById(R.id.percentage);
		}
	}

	private static class ViewHolderTriviaButton extends RecyclerView.ViewHolder {
		private CardView layout;
		private AppCompatTextView viewText;

		private ViewHolderTriviaButton(View itemView) {
			super(itemView);
			layout = (CardView) itemView.findViewById(R.id.layout);
			viewText = (AppCompatTextView) itemView.findViewById(R.id.text);
		}
	}

	private static class ViewHolderNone extends RecyclerView.ViewHolder {

		private ViewHolderNone(View itemView) {
			super(itemView);
		}
	}

}
