/*
 * Stand-in for the thoughtbot expandable RecyclerView library (com.thoughtbot:expandablerecyclerview),
 * which no registry here serves. Groups expand and collapse for real on a click on their header;
 * children follow their group in flat adapter positions, and the expand state can be saved.
 */
package com.thoughtbot.expandablerecyclerview;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * An expandable adapter whose children may have view types of their own, given by
 * getChildViewType and recognised by isChild.
 */
public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends ExpandableRecyclerViewAdapter<GVH, CVH> {

    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        return CHILD_VIEW_TYPE;
    }

    public boolean isChild(int viewType) {
        return viewType == CHILD_VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        int[] location = unflatten(position);
        if (location[1] < 0) {
            return GROUP_VIEW_TYPE;
        }
        return getChildViewType(position, getGroups().get(location[0]), location[1]);
    }

    @Override
    protected boolean isChildViewType(int viewType) {
        return isChild(viewType);
    }
}
