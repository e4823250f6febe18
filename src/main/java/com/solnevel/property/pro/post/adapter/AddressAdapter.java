/*
 * Shows a list of address results in a RecyclerView, each row with a name and either a detail line
 * or a status label. Rows get rounded corners only at the ends of the list. A row click hands the
 * AddressInfo last bound to that row to the registered listener.
 */
package com.solnevel.property.pro.post.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.post.model.AddressInfo;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

	private Context context;
	private List<AddressInfo> addresses;
	private OnAddressSelectListener listener;

	public AddressAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list itself and redraws every row; a null list shows nothing.
	 */
	public void setAddresses(List<AddressInfo> addresses) {
		this.addresses = addresses;
		notifyDataSetChanged();
	}

	public void setListener(OnAddressSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_info, parent, false);
		return new AddressViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AddressViewHolder holder, int position) {
		// Passes the position so bind can pick the corner background from the list size.
		holder.bind(addresses.get(position), position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return addresses != null ? addresses.size() : 0;
	}

	public class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView nameView;
		private TextView detailView;
		private TextView noResultView;

		/**
		 * The item last bound to this holder; onClick reports it, so a recycled holder reports its
		 * current row.
		 */
		private AddressInfo address;

		public AddressViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			detailView = (TextView) itemView.findViewById(R.id.tv_detail);
			noResultView = (TextView) itemView.findViewById(R.id.tv_no_result);
		}

		public void bind(AddressInfo address, int position) {
			if (address == null) {
				return;
			}

			// save address
			this.address = address;

			// set background
			if (position == 0) {
				// A single row gets all corners rounded; otherwise the first row gets the top
				// corners, e.g. with three rows position 0 is top, 1 plain and 2 bottom.
				if (addresses.size() == 1) {
					itemView.setBackgroundResource(R.drawable.selector_item_corners_white);
				} else {
					itemView.setBackgroundResource(R.drawable.selector_item_top_corners_white);
				}
			} else if (position == addresses.size() - 1) {
				// The last of several rows gets the bottom corners.
				itemView.setBackgroundResource(R.drawable.selector_item_bottom_corners_white);
			} else {
				itemView.setBackgroundResource(R.drawable.selector_item_white);
			}

			// display
			if (address.isShowSuggestion()) {
				// A suggestion with a match shows the detail line; a suggestion without one shows
				// the no-result label instead.
				if (!address.isNoResult()) {
					nameView.setText(address.getName());
					// Street and postal code are joined by a comma with no space.
					detailView.setText(address.getStreet() + "," + address.getPostal());
					detailView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				} else {
					nameView.setText(address.getName());
					detailView.setVisibility(View.GONE);
					noResultView.setText(R.string.label_no_result_found);
					noResultView.setVisibility(View.VISIBLE);
				}

			} else {
				// Non-suggestion rows show the name with the search-all label in place of details.
				nameView.setText(address.getName());
				detailView.setVisibility(View.GONE);
				noResultView.setText(R.string.label_search_all);
				noResultView.setVisibility(View.VISIBLE);
			}

			// Set on every bind; the holder is its own listener.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Clicks before a listener is set are ignored.
			if (listener != null) {
				listener.onAddressSelected(address);
			}
		}
	}

	public interface OnAddressSelectListener {
		void onAddressSelected(AddressInfo address);
	}

}
