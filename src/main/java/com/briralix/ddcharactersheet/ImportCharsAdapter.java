/*
 * RecyclerView adapter that lists characters by player name, with a tick box for each. A parallel
 * Boolean list, checked, holds one tick per character at the same index. Clicks on the box, the
 * name or the row update it, getCheckedMods reads it, and the bundle methods save and restore it
 * as a boolean array under "imModBool". setChars swaps in a new list and clears all ticks.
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

public class ImportCharsAdapter extends RecyclerView.Adapter<com.briralix.ddcharactersheet.ImportCharsAdapter.ViewHolder> {

    private List<Boolean> checked;
    private List<Character> chars;

    public ImportCharsAdapter(List<Character> chars) {
        this.chars = chars;
        // Starts with every character unticked; the extra capacity of 10 only sizes the backing
        // array, and the list holds exactly chars.size() entries.
        checked = new ArrayList<>(chars.size() + 10);
        for (int i = 0; i < chars.size(); i++) {
            checked.add(false);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView textView;
        public ConstraintLayout csl;
        public ViewHolder(View v) {
            super(v);
            csl = (ConstraintLayout) v.findViewById(R.id.optionalModLayout);
            textView = (TextView) v.findViewById(R.id.optionalModifierNameTextView);
            checkBox = (CheckBox) v.findViewById(R.id.optionalModifierEnableCheckBox);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ImportCharsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.optional_mod_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Uses getAdapterPosition for the index, and the listeners below read it again at click
        // time, so a recycled holder updates the entry it currently shows.
        holder.textView.setText(chars.get(holder.getAdapterPosition()).getPlayerName());
        holder.checkBox.setChecked(checked.get(holder.getAdapterPosition()));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself by the time this runs, so its new state is
                // copied straight in.
                checked.set(holder.getAdapterPosition(), holder.checkBox.isChecked());
            }
        });
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the name or the surrounding row flip the box by hand and then store the
                // same state.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                checked.set(holder.getAdapterPosition(), holder.checkBox.isChecked());
            }
        });
        holder.csl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                checked.set(holder.getAdapterPosition(), holder.checkBox.isChecked());
            }
        });
    }

    public List<Character> getCheckedMods() {
        List<Character> mods = new ArrayList<>(chars.size());
        // If the tick list and the character list differ in length, as after restoring ticks saved
        // for another list, an empty list is returned rather than mismatched characters.
        if (checked.size() != chars.size()) return mods;
        for (int i = 0; i < chars.size(); i++) {
            if (checked.get(i)) {
                mods.add(chars.get(i));
            }
        }
        return mods;
    }

    public void setChars(List<Character> chars) {
        this.chars = chars;
        // Every new list starts fully unticked.
        checked = new ArrayList<>(chars.size() + 10);
        for (int i = 0; i < chars.size(); i++) {
            checked.add(false);
        }
        notifyDataSetChanged();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return chars.size();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        final String imModBoolean = "imModBool";
        boolean bools[] = new boolean[checked.size()];
        for (int i = 0; i < checked.size(); i++) {
            bools[i] = checked.get(i);
        }

        savedInstanceState.putBooleanArray(imModBoolean, bools);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        final String imModBoolean = "imModBool";
        if (savedInstanceState != null && savedInstanceState.containsKey(imModBoolean)) {
            boolean[] bools = savedInstanceState.getBooleanArray(imModBoolean);
            // The restored array replaces the tick list outright, whatever its length;
            // getCheckedMods guards against a length mismatch.
            checked = new ArrayList<>(bools.length);
            for (int i = 0; i < bools.length; i++) {
                checked.add(bools[i]);
            }
            notifyDataSetChanged();
        }
    }
}
