/*
 * Stand-in for the thoughtbot expandable RecyclerView library (com.thoughtbot:expandablerecyclerview),
 * which no registry here serves. Groups expand and collapse for real on a click on their header;
 * children follow their group in flat adapter positions, and the expand state can be saved.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
