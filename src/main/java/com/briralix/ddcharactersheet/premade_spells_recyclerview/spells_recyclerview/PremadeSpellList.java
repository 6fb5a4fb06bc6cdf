/*
 * Group model for the premade-spells list: a title plus a list of ParcelableString spell names,
 * handed to the thoughtbot ExpandableGroup base.
 */
package com.briralix.ddcharactersheet.premade_spells_recyclerview.spells_recyclerview;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class PremadeSpellList extends ExpandableGroup<ParcelableString> {

    public PremadeSpellList(String title, List<ParcelableString> items) {
        super(title, items);
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public List<ParcelableString> getItems() {
        return super.getItems();
    }

    @Override
    public int getItemCount() {
        // A null item list counts as zero children instead of throwing.
        return super.getItems() == null ? 0 : super.getItems().size();
    }
}
