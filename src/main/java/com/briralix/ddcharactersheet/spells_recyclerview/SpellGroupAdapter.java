/*
 * Feeds SpellClass groups, one per spell level, to an expandable RecyclerView. Each group row
 * becomes a SpellGroupViewHolder and each child a SpellSingleViewHolder. The last child of every
 * group is shown as an add button (view type 3), and every other child as a removable spell row
 * (view type 4). The adapter also keeps a list of Boolean flags for each level, one per spell
 * except the last item. These flags are rebuilt when the character changes and are saved to and
 * restored from a Bundle alongside the base class's state.
 */
package com.briralix.ddcharactersheet.spells_recyclerview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briralix.ddcharactersheet.CharacterViewModel;
import com.briralix.ddcharactersheet.MainActivity;
import com.briralix.ddcharactersheet.R;
import com.briralix.ddcharactersheet.Spell;
import com.briralix.ddcharactersheet.SpellClass;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

public class SpellGroupAdapter extends MultiTypeExpandableRecyclerViewAdapter<SpellGroupViewHolder, SpellSingleViewHolder> {
    private LayoutInflater mInflater;

    /**
     * The outer index is the group (level) position and the inner index is the child within it.
     * Each inner list has one entry fewer than its level's item count.
     */
    private List<List<Boolean>> expanded;
    private CharacterViewModel characterViewModel;
    private Context context;
    private Activity activity;

    public SpellGroupAdapter(Activity activity, Context context, List<SpellClass> spellLevels, CharacterViewModel characterViewModel) {
        super(spellLevels);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
        this.characterViewModel = characterViewModel;

        expanded = new ArrayList<>();
        int num = spellLevels.size();

        for (int i = 0; i < num; i++) {
            expanded.add(new ArrayList<Boolean>());
            int num2 = spellLevels.get(i).getSpells().size();
            // j starts at 1, so a level with 3 items gets 2 false flags and a level with 0 or 1
            // items gets none.
            for (int j = 1; j < num2; j++) {
                expanded.get(i).add(false);
            }
        }
    }

    @Override
    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        // The last child index gets type 3. For example, with 4 items, index 3 is type 3 and
        // indexes 0–2 are type 4.
        if (childIndex == group.getItems().size() -1) {
            return 3;
        } else {
            return 4;
        }
    }

    @Override
    public boolean isChild(int viewType) {
        // Only types 3 and 4 count as children; any other view type is treated as a group row.
        return viewType == 3 || viewType == 4;
    }

    @Override
    public SpellGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.spell_slot_view, parent, false);
        return new SpellGroupViewHolder(view, characterViewModel);
    }

    @Override
    public SpellSingleViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // The boolean passed to the holder is false for the add button and true for a spell row.
        if (viewType == 3) {
            View view = mInflater.inflate(R.layout.add_image_button, parent, false);
            return new SpellSingleViewHolder(view, false, characterViewModel, activity, context);
        } else {
            View view = mInflater.inflate(R.layout.spell_view, parent, false);
            return new SpellSingleViewHolder(view, true, characterViewModel, activity, context);
        }
    }

    @Override
    public void onBindGroupViewHolder(SpellGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        SpellClass spellLevel = (SpellClass) group;
        // The level number comes from the group rather than the flat position, and the holder uses
        // it to index the player's spell data.
        holder.bind(spellLevel,  spellLevel.getSpellLevel(), this);
    }


    @Override
    public void onBindChildViewHolder(SpellSingleViewHolder holder, int flatPosition, ExpandableGroup group,
                                       int childIndex) {
        // The type is read back from the flat position, so it agrees with getChildViewType; only
        // spell rows (type 4) are bound with remove set to true.
        int viewType = getItemViewType(flatPosition);
        boolean remove = viewType == 4;

        SpellClass soi = (SpellClass) group;
        Spell spell = (Spell) group.getItems().get(childIndex);
        holder.bind(spell, soi.getSpellLevel(), childIndex, this, remove);
    }

    public List<List<Boolean>> getExpanded() {
        return expanded;
    }

    public void setExpanded(List<List<Boolean>> expanded) {
        this.expanded = expanded;
    }

    public void notifyCharacterChanged() {
        expanded = new ArrayList<>();
        // Rebuilds the flags from the current player's spells rather than from the groups given to
        // the constructor, then redraws every row.
        int num = MainActivity.getCurrentPlayer().getSpells().size();

        for (int i = 0; i < num; i++) {
            expanded.add(new ArrayList<Boolean>());
            int num2 = MainActivity.getCurrentPlayer().getSpells().get(i).getSpells().size();
            for (int j = 1; j < num2; j++) {
                expanded.get(i).add(false);
            }
        }

        notifyDataSetChanged();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int size = expanded.size();

        // Stores the level count under "numBools" and each level's flags under "expandedList" plus
        // its index, for example "expandedList0" and "expandedList1".
        outState.putInt("numBools", size);

        for (int i = 0; i < expanded.size(); i++) {
            outState.putBooleanArray("expandedList" + i, expandedToBool(i));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Without a "numBools" key the existing flags are kept; the list is redrawn either way.
        if (savedInstanceState != null && savedInstanceState.containsKey("numBools")) {
            int size = savedInstanceState.getInt("numBools");
            expanded = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Expects one array for each index below numBools, as onSaveInstanceState writes
                // them.
                boolean[] bools = savedInstanceState.getBooleanArray("expandedList" + i);
                List<Boolean> boolList = new ArrayList<>(bools.length);
                for (boolean b : bools) {
                    boolList.add(b);
                }
                expanded.add(boolList);
            }
        }

        notifyDataSetChanged();
    }

    private boolean[] expandedToBool(int p1) {
        // Copies one level's Boolean list into a primitive array, which is the form
        // Bundle.putBooleanArray takes.
        boolean[] expandedBool = new boolean[expanded.get(p1).size()];

        for (int i = 0; i < expanded.get(p1).size(); i++) {
            expandedBool[i] = expanded.get(p1).get(i);
        }

        return expandedBool;
    }
}
