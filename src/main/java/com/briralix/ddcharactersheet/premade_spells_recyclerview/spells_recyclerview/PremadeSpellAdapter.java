/*
 * Adapter for the premade-spells list, built on the thoughtbot multi-type expandable adapter, with
 * PremadeSpellList groups holding ParcelableString spell names. Next to the library's own state it
 * keeps a list of expanded flags, one per group and indexed like the group list, which the group
 * holders read and write through getExpanded. Each group holder gets this adapter, and each child
 * holder gets the context and activity it needs to load a spell and finish the screen. The flags
 * are saved into and restored from a Bundle beside the library's state.
 */
package com.briralix.ddcharactersheet.premade_spells_recyclerview.spells_recyclerview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briralix.ddcharactersheet.R;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

public class PremadeSpellAdapter extends MultiTypeExpandableRecyclerViewAdapter<PremadeGroupViewHolder, PremadeSpellNameViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    private List<Boolean> expanded;
    private Activity activity;

    /**
     * Starts with every group marked closed, one flag per group.
     */
    public PremadeSpellAdapter(Context context, List<PremadeSpellList> groups, Activity activity) {
        super(groups);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        expanded = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            expanded.add(false);
        }
        this.activity = activity;
    }

    /**
     * A flag list whose size differs from the group count is discarded and replaced with all
     * false. A matching list is stored as is, not copied, so holder updates write into the
     * caller's list.
     */
    public PremadeSpellAdapter(Context context, List<PremadeSpellList> groups, List<Boolean> expanded, Activity activity) {
        super(groups);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        if (expanded.size() != groups.size()) {
            this.expanded = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                this.expanded.add(false);
            }
        }
        else {
            this.expanded = expanded;
        }
        this.activity = activity;
    }

    @Override
    public PremadeGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View bookView = mInflater.inflate(R.layout.premade_group_header, parent, false);
        // The group holder gets this adapter so it can look up and change the expanded flags by
        // title.
        return new PremadeGroupViewHolder(bookView, this);
    }

    @Override
    public PremadeSpellNameViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View authorView = mInflater.inflate(R.layout.premade_single_entry, parent, false);
        return new PremadeSpellNameViewHolder(authorView, context, activity);
    }

    @Override
    public void onBindGroupViewHolder(PremadeGroupViewHolder holder, int flatPosition,
                                      ExpandableGroup group) {
        holder.bind(group.getTitle());
    }

    @Override
    public void onBindChildViewHolder(PremadeSpellNameViewHolder holder, int flatPosition,
                                      ExpandableGroup group, int childIndex) {
        getItemViewType(flatPosition);

        // Every group item must be a ParcelableString, or this cast throws; childIndex is passed
        // on to bind.
        holder.bind(((ParcelableString)group.getItems().get(childIndex)).string, childIndex);
    }

    /**
     * Every child row uses view type 3, so all spell entries share one layout and holder type.
     */
    @Override
    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        return 3;
    }

    /**
     * This must return true for every value getChildViewType can return, or the library would
     * treat those rows as groups.
     */
    @Override
    public boolean isChild(int viewType) {
        return viewType == 3 || viewType == 4;
    }

    public List<Boolean> getExpanded() {
        return expanded;
    }

    public void setExpanded(List<Boolean> expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bundle has no list-of-Boolean entry, so the flags are stored as a primitive array under
        // expandedList.
        outState.putBooleanArray("expandedList", expandedToBool());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When there is no bundle or no saved key, the current flags stay as they are.
        if (savedInstanceState != null && savedInstanceState.containsKey("expandedList")) {
            boolean[] expandedBool = savedInstanceState.getBooleanArray("expandedList");
            // The list is replaced, not refilled, so a list handed in through the constructor or
            // setExpanded no longer receives updates.
            expanded = new ArrayList<>(expandedBool.length);

            // Now containing elements that are box type
            for(boolean b : expandedBool) {
                expanded.add(b);
            }
        }
    }

    /**
     * Unboxes each flag in order: a list of [false, true] becomes {false, true}.
     */
    private boolean[] expandedToBool() {
        boolean[] retVal = new boolean[expanded.size()];

        for (int i = 0; i < expanded.size(); i++) {
            retVal[i] = expanded.get(i);
        }

        return retVal;
    }

}
