/*
 * Lists amenities with checkboxes and tracks which ones are picked. A pick is stored twice, in the
 * Amenity's own selected flag and in selectedAmenities, and the checkbox listener changes both
 * together. updateAmenities seeds an earlier selection by swapping the matching entries for the
 * selected instances. A tap anywhere on a row toggles its checkbox.
 */
package com.solnevel.property.pro.post.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.Amenity;

import java.util.ArrayList;
import java.util.List;

public class AmenityAdapter extends RecyclerView.Adapter<AmenityAdapter.AmenityViewHolder> {

	/**
	 * Kept as given, so updateAmenities changes the caller's list in place.
	 */
	private List<Amenity> amenities;

	private List<Amenity> selectedAmenities = new ArrayList<>();

	public AmenityAdapter(List<Amenity> amenities) {
		this.amenities = amenities;
	}

	public void updateAmenities(List<Amenity> selectedAmenities) {
		// A null or empty selection leaves the current state untouched.
		if (selectedAmenities == null || selectedAmenities.size() <= 0) {
			return;
		}
		// Adopts the caller's list itself as the selection, so later checks and unchecks change
		// that list.
		this.selectedAmenities = selectedAmenities;
		for (Amenity selectedAmenity : this.selectedAmenities) {
			// indexOf matches by equals; each selected amenity must equal one in the full list,
			// since -1 makes set throw.
			int index = this.amenities.indexOf(selectedAmenity);
			// The selected instance replaces its equal, so bind reads that instance's selected
			// flag.
			this.amenities.set(index, selectedAmenity);
		}

		notifyDataSetChanged();
	}

	public List<Amenity> getSelectedAmenities() {
		return selectedAmenities;
	}

	@Override
	public AmenityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_aminities, parent, false);
		return new AmenityViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AmenityViewHolder holder, int position) {
		holder.bind(amenities.get(position));
	}

	@Override
	public int getItemCount() {
		return amenities == null ? 0 : amenities.size();
	}

	public class AmenityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView nameView;
		private CheckBox checkBox;

		public AmenityViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

			// Row clicks go through onClick, which toggles the checkbox and so triggers its change
			// listener.
			itemView.setOnClickListener(this);
		}

		public void bind(final Amenity amenity) {
			nameView.setText(amenity.getName());
			// detach the listener of a previously bound amenity before restoring the state
			checkBox.setOnCheckedChangeListener(null);
			// With no listener attached, restoring the state here adds or removes nothing in
			// selectedAmenities.
			checkBox.setChecked(amenity.isSelected());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					amenity.setSelected(isChecked);
					if (isChecked) {
						// The listener fires only on an actual change of state, so one check adds
						// the amenity once.
						selectedAmenities.add(amenity);
					} else {
						// remove drops the first element equal to the amenity.
						selectedAmenities.remove(amenity);
					}
				}
			});
		}

		/**
		 * Toggling the checkbox fires the listener set in bind, which updates the flag and the
		 * selection list.
		 */
		@Override
		public void onClick(View v) {
			// callback on click listener
			checkBox.setChecked(!checkBox.isChecked());
		}
	}

}
