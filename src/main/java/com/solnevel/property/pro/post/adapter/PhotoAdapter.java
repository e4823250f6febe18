/*
 * Shows property photos with an add tile always at position 0, so the photo at list index i sits
 * at adapter position i + 1. Photos can be dragged to reorder them through an ItemTouchHelper that
 * the caller attaches with attachTouchHelper, and each move is applied to the photos list. Add,
 * remove and photo taps go to the PhotoActionListener. Removal waits until the listener runs the
 * callback it is given, which then deletes the photo and updates the rows. A null photos list
 * means no photos, with only the add tile shown.
 */
package com.solnevel.property.pro.post.adapter;

import android.app.Activity;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.ScreenSize;
import com.solnevel.property.pro.list.model.PropertyImage;

import java.util.ArrayList;
import java.util.List;
import com.solnevel.property.pro.main.helper.GlideOptions;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private PhotoActionListener listener;

	private List<PropertyImage> photos;

	private int maxCount;

	/**
	 * Dragging is allowed in all four directions, and swiping is off because the swipe flags are
	 * 0.
	 */
	private ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP |
		ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
			movePhoto(recyclerView, source, target);
			return true;
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// The add tile gets no movement flags, so it can never be picked up.
			if (viewHolder instanceof AddPhotoViewHolder) {
				return makeMovementFlags(0, 0);
			}
			return super.getMovementFlags(recyclerView, viewHolder);
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			if (viewHolder != null) {
				// The held item is enlarged by 20%; viewHolder is null when nothing is held.
				viewHolder.itemView.animate().scaleY(1.2f).scaleX(1.2f).start();
			}
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);

			// Restores normal size once the drag is over.
			viewHolder.itemView.animate().scaleY(1.0f).scaleX(1.0f).start();
		}
	});

	public PhotoAdapter(int maxCount, PhotoActionListener listener) {
		this.maxCount = maxCount;
		this.listener = listener;
	}

	/**
	 * Starts a list when there is none and appends to it; if the current list came from setPhotos,
	 * the caller's list grows too.
	 */
	public void addPhotos(List<PropertyImage> photos) {
		if (this.photos == null) {
			this.photos = new ArrayList<>();
		}
		this.photos.addAll(photos);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the given list itself, which moves and removals then change in place; null returns to
	 * the add-tile-only state.
	 */
	public void setPhotos(List<PropertyImage> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}

	public List<PropertyImage> getPhotos() {
		return photos;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 5293) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_property_photo, parent, false);
			return new PhotoViewHolder(view);
		} else if (viewType == 3759) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_property_photo_add, parent, false);
			return new AddPhotoViewHolder(view);
		}

		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The add tile has no data to bind; photo rows read index position - 1.
		if (viewHolder instanceof PhotoViewHolder) {
			((PhotoViewHolder) viewHolder).bind(photos.get(position - 1));
		}
	}

	@Override
	public int getItemCount() {
		// One extra slot for the add tile, so an empty or null list still shows it.
		return photos != null ? photos.size() + 1 : 1;
	}

	private int toPhotoIndex(int position) {
		// Converts an adapter position to a list index, e.g. position 3 is photo index 2.
		return photos == null ? 0 : position - 1;
	}

	public void movePhoto(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		int sourcePosition = source.getAdapterPosition();
		int targetPosition = target.getAdapterPosition();

		// Any move onto or from the add tile is ignored, which keeps the add tile at position 0.
		if (getItemViewType(sourcePosition) == 3759 || getItemViewType(targetPosition) == 3759) {
			return;
		}

		int from = toPhotoIndex(sourcePosition);
		int to = toPhotoIndex(targetPosition);

		// Removing then inserting shifts the photos in between; e.g. dragging position 3 to 1
		// takes index 2 out and puts it at index 0, and former indices 0 and 1 move to 1 and 2.
		PropertyImage photo = photos.remove(from);
		photos.add(to, photo);

		// Uses adapter positions, not list indices, so the moved row animates in place.
		notifyItemMoved(sourcePosition, targetPosition);
	}

	public void attachTouchHelper(RecyclerView recyclerView) {
		// Dragging works only after this is called with the list's RecyclerView.
		touchHelper.attachToRecyclerView(recyclerView);
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the add tile; every later position is a photo.
		if (position == 0) {
			return 3759;
		}

		return 5293;
	}

	private class PhotoViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;
		ImageView removeView;
		int imageSize;

		private PhotoViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.iv_photo);
			removeView = (ImageView) itemView.findViewById(R.id.iv_remove);

			// Four tiles share what is left of ScreenSize.width after 64dp; e.g. a width of 1080
			// with 64dp equal to 192px gives (1080 - 192) / 4 = 222px per side.
			imageSize = (ScreenSize.width - DisplayUtil.dpToPx(itemView.getContext(), 64.0F)) / 4;
		}

		void bind(PropertyImage photo) {
			String url = photo.getUrl();
			// Any http or https URL is rewritten to a thumbnail request at the tile size; other
			// strings, such as local paths, load unchanged.
			if (url.startsWith("http") || url.startsWith("https")) {
				url = ImageRequest.thumbnailUrl(url, imageSize, imageSize);
			}

			RequestOptions options = GlideOptions.defaultOptions();
			// Glide is bound to the Activity when the context is one or directly wraps one, so the
			// load follows that Activity's lifecycle; other contexts use the plain context.
			if (itemView.getContext() instanceof Activity) {
				Glide.with((Activity) itemView.getContext()).load(url).apply(options).into(imageView);
			} else if (itemView.getContext() instanceof ContextWrapper
				&& ((ContextWrapper) itemView.getContext()).getBaseContext() instanceof Activity) {
				Glide.with((Activity) ((ContextWrapper) itemView.getContext()).getBaseContext())
					.load(url).apply(options).into(imageView);
			} else {
				Glide.with(itemView.getContext()).load(url).apply(options).into(imageView);
			}

			removeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at click time, since drags and removals change positions after bind;
					// NO_POSITION means the row is being removed or laid out.
					final int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}

					// The list index is fixed at click time and reused when the listener later
					// runs the callback.
					listener.onRemoveClick(photos.get(position - 1), new Runnable() {
						@Override
						public void run() {
							// remove photo from list
							photos.remove(position - 1);
							// Removing the last photo goes back to the null state with a full
							// refresh; otherwise only that row is animated out.
							if (photos.size() == 0) {
								setPhotos(null);
							} else {
								notifyItemRemoved(position);
							}
						}
					});
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the adapter position, which is one more than the photo's index, so
					// the first photo is 1.
					listener.onPhotoClick(getAdapterPosition());
				}
			});
		}
	}

	private class AddPhotoViewHolder extends RecyclerView.ViewHolder {
		private AddPhotoViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on the add tile only notify the listener; photos arrive through
					// addPhotos or setPhotos.
					listener.onAddClick();
				}
			});
		}
	}

	public interface PhotoActionListener {
		void onAddClick();

		/**
		 * Running the callback deletes the photo and updates the rows; if it is never run, the
		 * photo stays.
		 */
		void onRemoveClick(PropertyImage photo, Runnable callback);

		void onPhotoClick(int position);
	}

}
