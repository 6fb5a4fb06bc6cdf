/*
 * Stand-in for the thoughtbot expandable RecyclerView library (com.thoughtbot:expandablerecyclerview),
 * which no registry here serves. Groups expand and collapse for real on a click on their header;
 * children follow their group in flat adapter positions, and the expand state can be saved.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A group's header row. A click on it asks the adapter to toggle the group, then shows the new
 * state through expand() or collapse().
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {

    public interface OnGroupClickListener {
        /** Toggles the group at the flat position; true when it is expanded afterwards. */
        boolean onGroupClick(int flatPosition);
    }

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public void setOnGroupClickListener(final OnGroupClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (listener.onGroupClick(getAdapterPosition())) {
                    expand();
                } else {
                    collapse();
                }
            }
        });
    }

    public void expand() {
    }

    public void collapse() {
    }
}
