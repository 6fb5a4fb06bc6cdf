/*
 * Stand-in for the thoughtbot expandable RecyclerView library (com.thoughtbot:expandablerecyclerview),
 * which no registry here serves. Groups expand and collapse for real on a click on their header;
 * children follow their group in flat adapter positions, and the expand state can be saved.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
