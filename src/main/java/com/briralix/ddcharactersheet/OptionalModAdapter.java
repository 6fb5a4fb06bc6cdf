/*
 * Lists compulsory modifiers first and optional ones after them, one checkbox row each, and tracks
 * the ticks in a Boolean list indexed by adapter position across both groups. Compulsory rows are
 * shown checked and locked, while optional rows toggle from the checkbox, its label or the whole
 * row. getCheckedMods returns just the ticked optional modifiers. The two instance-state methods
 * move the tick list in and out of a Bundle as a boolean array.
 */
package com.briralix.ddcharactersheet;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionalModAdapter extends RecyclerView.Adapter<OptionalModAdapter.ViewHolder> {
    private List<RollModifier> mods;
    private List<RollModifier> compulsoryMods;
    /**
     * Holds one entry per row, compulsory positions first. A position p at or above
     * compulsoryMods.size() maps to mods[p - compulsoryMods.size()].
     */
    private List<Boolean> checked;

    public OptionalModAdapter(List<RollModifier> mods, List<RollModifier> compulsoryMods) {
        this.mods = mods;
        // Every row starts unticked, and compulsory entries are set to true when they are bound.
        checked = new ArrayList<>(mods.size() + compulsoryMods.size());
        for (int i = 0; i < mods.size() + compulsoryMods.size(); ++i)
            checked.add(false);
        this.compulsoryMods = compulsoryMods;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public CheckBox checkBox;
        public ConstraintLayout csl;

        public ViewHolder(View itemView) {
            super(itemView);
            csl = (ConstraintLayout) itemView.findViewById(R.id.optionalModLayout);
            textView = (TextView) itemView.findViewById(R.id.optionalModifierNameTextView);
            checkBox = (CheckBox) itemView.findViewById(R.id.optionalModifierEnableCheckBox);
        }
    }

    @Override
    public OptionalModAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View dataManagement = LayoutInflater.from(parent.getContext()).inflate(R.layout.optional_mod_item, parent, false);
        ViewHolder holder = new ViewHolder(dataManagement);
        return holder;
    }

    @Override
    public void onBindViewHolder(final OptionalModAdapter.ViewHolder holder, int position) {
        if (holder.getAdapterPosition() >= compulsoryMods.size()) {
            holder.textView.setText(mods.get(holder.getAdapterPosition() - compulsoryMods.size()).getName());
            holder.checkBox.setChecked(checked.get(holder.getAdapterPosition()));
            // A holder that last showed a compulsory row comes back disabled.
            holder.checkBox.setEnabled(true);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox has already toggled itself on the click, so only its new state
                    // is recorded.
                    checked.set(holder.getAdapterPosition(), holder.checkBox.isChecked());
                }
            });
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Label and row clicks toggle the box in code, then record the result at the
                    // holder's current position.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    checked.set(holder.getAdapterPosition(), holder.checkBox.isChecked());
                }
            });
            holder.csl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    checked.set(holder.getAdapterPosition(), holder.checkBox.isChecked());
                }
            });
        }
        else {
            holder.textView.setText(compulsoryMods.get(holder.getAdapterPosition()).getName());
            holder.checkBox.setChecked(true);
            // Compulsory rows are forced checked and disabled, and their checked entry is set to
            // true. Clicks left from an optional row that used this holder are dropped.
            checked.set(holder.getAdapterPosition(), true);
            holder.checkBox.setEnabled(false);
            holder.textView.setOnClickListener(null);
            holder.csl.setOnClickListener(null);
        }
    }

    void setButtons(List<RollModifier> mods) {
        this.mods = mods;
        // The new list is empty, because the capacity adds no entries. Until it is refilled, the
        // size check in getCheckedMods fails and that method returns an empty list.
        this.checked = new ArrayList<>(mods.size() + 10);
        notifyDataSetChanged();
    }

    public List<RollModifier> getCheckedMods() {
        List<RollModifier> checkedMods = new ArrayList<>(mods.size());
        // A size mismatch, such as after setButtons, yields an empty result.
        if (checked.size() != mods.size() + compulsoryMods.size())
            return checkedMods;
        // checked holds the compulsory mods first, then the optional ones
        for (int i = compulsoryMods.size(); i < compulsoryMods.size() + mods.size(); ++i) {
            // Example: with 2 compulsory and 3 optional mods and checked [true, true, false, true,
            // false], only mods[1] is returned.
            if (checked.get(i))
                checkedMods.add(mods.get(i - compulsoryMods.size()));
        }
        return checkedMods;
    }

    @Override
    public int getItemCount() {
        return mods.size() + compulsoryMods.size();
    }

    /**
     * Writes every entry under "opModBool", compulsory ones included.
     */
    public void onSaveInstanceState(Bundle b) {
        boolean[] temp = new boolean[checked.size()];
        for (int i = 0; i < checked.size(); ++i)
            temp[i] = checked.get(i);
        b.putBooleanArray("opModBool", temp);
    }

    public void onRestoreInstanceState(Bundle b) {
        if (b != null && b.containsKey("opModBool")) {
            boolean[] temp = b.getBooleanArray("opModBool");
            // Replaces the list wholesale with the saved states in their saved order. The saved
            // length decides whether getCheckedMods accepts the list.
            checked = new ArrayList<>(temp.length);
            for (int i = 0; i < temp.length; ++i)
                checked.add(temp[i]);
            notifyDataSetChanged();
        }
    }
}
