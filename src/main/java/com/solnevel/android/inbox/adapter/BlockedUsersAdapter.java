/*
 * RecyclerView adapter for one list that mixes String section titles with User rows.
 * getItemViewType tags Strings as 100 and Users as 101. onCreateViewHolder inflates the title or
 * user layout for that tag, and onBindViewHolder casts the holder according to the item's class to
 * fill it. A tap on a user row reaches the listener set through setListener, together with the
 * User last bound to that row.
 */
package com.solnevel.android.inbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.android.inbox.R;
import com.solnevel.android.restfulapi.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class BlockedUsersAdapter extends RecyclerView.Adapter {

    private List<Object> items;

    private OnUserClickListener listener;

    public void setListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the items into a list the adapter owns, created on the first call, so later changes
     * to the caller's list do not reach the adapter. A null argument throws from addAll. Every
     * call ends with a full data-set-changed notice.
     */
    public void setItems(List<Object> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 100:
                View title = View.inflate(parent.getContext(), R.layout.nib_layout_blocked_item_title, null);
                return new TitleViewHolder(title);
            case 101:
                View view = View.inflate(parent.getContext(), R.layout.nib_layout_blocked_item_view, null);
                return new UserViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof String) {
            TitleViewHolder view = (TitleViewHolder) holder;
            view.bind((String) item);
        } else if (item instanceof User) {
            UserViewHolder view = (UserViewHolder) holder;
            view.bind((User) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof String) {
            return 100;
        } else if (item instanceof User) {
            return 101;
        }
        // An item that is neither String nor User falls back to the base type 0, and
        // onCreateViewHolder has no case for it and returns null.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Reports zero before the first setItems call, while the list is still null.
        return this.items != null ? this.items.size() : 0;
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        private User user;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.blocked_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No click is delivered before bind has stored a user; bind with null keeps
                    // the previously stored user.
                    if (listener != null && user != null) {
                        listener.onUserClick(user);
                    }
                }
            });
        }

        public void bind(User user) {
            if (user == null) {
                return;
            }
            this.user = user;
            this.nameView.setText(user.getName());
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.blocked_item_title);
        }

        public void bind(String title) {
            titleView.setText(title);
        }
    }

    public interface OnUserClickListener {
        void onUserClick(User user);
    }
}
