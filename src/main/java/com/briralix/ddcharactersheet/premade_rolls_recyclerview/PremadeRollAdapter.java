/*
 * Adapter for the premade-rolls list, built on the bignerdranch ExpandableRecyclerAdapter, with
 * ButtonGroup as parents and ButtonEquation as children. The library walks the parent list and
 * calls the create methods to inflate a header or entry layout, then the bind methods hand each
 * item to its holder. The activity given at construction is passed to every child holder so that
 * taps can start an activity for a result.
 */
package com.briralix.ddcharactersheet.premade_rolls_recyclerview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.briralix.ddcharactersheet.ButtonEquation;
import com.briralix.ddcharactersheet.ButtonGroup;
import com.briralix.ddcharactersheet.R;

import java.util.List;

public class PremadeRollAdapter extends ExpandableRecyclerAdapter<ButtonGroup, ButtonEquation, ButtonGroupViewHolder, ButtonSingleViewHolder> {

    private LayoutInflater mInflater;
    private Activity activity;

    /**
     * Context only feeds the inflater; activity is kept separately because child rows need an
     * Activity to call startActivityForResult.
     */
    public PremadeRollAdapter(Activity activity, Context context, List<ButtonGroup> parentList) {
        super(parentList);
        mInflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    @Override
    public ButtonGroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View bookView = mInflater.inflate(R.layout.premade_group_header, parentViewGroup, false);
        return new ButtonGroupViewHolder(bookView);
    }

    @Override
    public ButtonSingleViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View authorView = mInflater.inflate(R.layout.premade_single_entry, childViewGroup, false);
        return new ButtonSingleViewHolder(authorView);
    }

    @Override
    public void onBindParentViewHolder(ButtonGroupViewHolder buttonGroupViewHolder, int parentPosition, ButtonGroup buttonGroup) {
        buttonGroupViewHolder.bind(buttonGroup);
    }

    /**
     * Only the equation and the stored activity are used; parent and child positions are ignored.
     */
    @Override
    public void onBindChildViewHolder(ButtonSingleViewHolder buttonSingleViewHolder, int parentPosition, int childPosition, ButtonEquation button) {
        buttonSingleViewHolder.bind(button, activity);
    }
}
