/*
 * Stand-in for the thoughtbot expandable RecyclerView library (com.thoughtbot:expandablerecyclerview),
 * which no registry here serves. Groups expand and collapse for real on a click on their header;
 * children follow their group in flat adapter positions, and the expand state can be saved.
 */
package com.thoughtbot.expandablerecyclerview;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Shows each group's header, followed by its children while it is expanded. A flat position is
 * an adapter position over that sequence.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {

    protected static final int GROUP_VIEW_TYPE = 2;
    protected static final int CHILD_VIEW_TYPE = 1;
    private static final String EXPAND_STATE = "expandable_recyclerview_adapter_expand_state";

    private final List<? extends ExpandableGroup> groups;
    private boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public List<? extends ExpandableGroup> getGroups() {
        return groups;
    }

    /** The group at a flat position, and the child's index in it or -1 for the header. */
    protected int[] unflatten(int flatPosition) {
        int position = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (position == flatPosition) {
                return new int[]{g, -1};
            }
            position++;
            if (isExpanded(g)) {
                int count = groups.get(g).getItemCount();
                if (flatPosition < position + count) {
                    return new int[]{g, flatPosition - position};
                }
                position += count;
            }
        }
        throw new IndexOutOfBoundsException("No row at flat position " + flatPosition);
    }

    private int flatPositionOf(int groupIndex) {
        int position = 0;
        for (int g = 0; g < groupIndex; g++) {
            position += 1 + (isExpanded(g) ? groups.get(g).getItemCount() : 0);
        }
        return position;
    }

    private boolean isExpanded(int groupIndex) {
        if (groupIndex >= expanded.length) {
            boolean[] grown = new boolean[groups.size()];
            System.arraycopy(expanded, 0, grown, 0, expanded.length);
            expanded = grown;
        }
        return expanded[groupIndex];
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        int index = groups.indexOf(group);
        return index >= 0 && isExpanded(index);
    }

    /** Expands a collapsed group or collapses an expanded one; true when it is now expanded. */
    public boolean toggleGroup(ExpandableGroup group) {
        int index = groups.indexOf(group);
        if (index < 0) {
            return false;
        }
        int headerPosition = flatPositionOf(index);
        int count = group.getItemCount();
        if (isExpanded(index)) {
            expanded[index] = false;
            notifyItemRangeRemoved(headerPosition + 1, count);
        } else {
            expanded[index] = true;
            notifyItemRangeInserted(headerPosition + 1, count);
        }
        return expanded[index];
    }

    @Override
    public boolean onGroupClick(int flatPosition) {
        return toggleGroup(groups.get(unflatten(flatPosition)[0]));
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += 1 + (isExpanded(g) ? groups.get(g).getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? GROUP_VIEW_TYPE : CHILD_VIEW_TYPE;
    }

    /** Whether a view type is that of a child row. */
    protected boolean isChildViewType(int viewType) {
        return viewType == CHILD_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isChildViewType(viewType)) {
            return onCreateChildViewHolder(parent, viewType);
        }
        GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.setOnGroupClickListener(this);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] location = unflatten(position);
        ExpandableGroup group = groups.get(location[0]);
        if (location[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, location[1]);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBooleanArray(EXPAND_STATE, expanded);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(EXPAND_STATE)) {
            expanded = savedInstanceState.getBooleanArray(EXPAND_STATE);
            notifyDataSetChanged();
        }
    }
}
