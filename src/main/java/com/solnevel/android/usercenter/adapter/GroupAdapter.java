/*
 * Shows a paged list of groups on top of LoadMoreAdapter, which supplies entries through getItem
 * and handles the other view types. Group entries get type 12 and a GroupInfoView row that is
 * built in code rather than inflated. After a group row is bound, the holder is also passed to the
 * base class. A tap reports the id of the group last bound to that row to an optional listener.
 */
package com.solnevel.android.usercenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solnevel.android.restfulapi.group.model.Group;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.usercenter.view.GroupInfoView;

public class GroupAdapter extends LoadMoreAdapter {

    private OnGroupClickListener listener;

    public void setListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 12) {
            // The holder takes this view itself as its item view, and GroupViewHolder casts it
            // back.
            GroupInfoView view = new GroupInfoView(parent.getContext());
            return new GroupViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            Group group = (Group) getItem(position);
            ((GroupViewHolder) holder).bind(group);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position){
        Object obj = getItem(position);
        if (obj instanceof Group) {
            return 12;
        } else {
            return super.getItemViewType(position);
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {

        GroupInfoView groupView;
        /**
         * Id of the group last bound to this holder, read when the row is tapped.
         */
        int groupId;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupView = (GroupInfoView) itemView;
        }

        public void bind(Group group) {
            if (groupView != null && group != null) {
                groupView.setData(group);
                // Stored per holder so that a click on a recycled row reports the group it shows
                // now.
                groupId = group.getId();
            }
            // A new click listener replaces the old one on every bind. It reads the groupId field
            // at tap time rather than capturing the group.
            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupClick(groupId);
                    }
                }
            });
        }
    }

    public interface OnGroupClickListener {
        void onGroupClick(int groupId);
    }
}
