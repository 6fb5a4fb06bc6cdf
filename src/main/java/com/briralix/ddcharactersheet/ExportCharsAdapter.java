/*
 * Shows one row per character in MainActivity.player, each with a name and a checkbox, and records
 * ticks in a Boolean list that runs parallel to the player list by index. Tapping the checkbox,
 * the name or the row background updates that list. getCheckedMods builds the export selection
 * from it, and the save/restore methods move it in and out of a Bundle as a boolean array.
 */
package com.briralix.ddcharactersheet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ExportCharsAdapter extends RecyclerView.Adapter<ExportCharsAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ConstraintLayout csl;
        public CheckBox checkBox;

        //each item has a layout holding a textview and a checkbox
        public ViewHolder(View v) {
            super(v);

            csl = v.findViewById(R.id.optionalModLayout);
            textView = v.findViewById(R.id.optionalModifierNameTextView);
            checkBox = v.findViewById(R.id.optionalModifierEnableCheckBox);
        }
    }

    /**
     * Entry i tells whether MainActivity.player.get(i) is ticked; the list is replaced on restore.
     */
    private List<Boolean> checked;

    public ExportCharsAdapter() {
        // The extra 10 only sets initial capacity; the list holds exactly one false per player
        // afterwards.
        checked = new ArrayList<>(MainActivity.player.size() + 10);

        for (int i = 0; i < MainActivity.player.size(); i++){
            checked.add(i, false);
        }
    }

    @NonNull
    @Override
    public ExportCharsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //create the row with a text view and checkbox for a character
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.optional_mod_item, parent, false);
        ExportCharsAdapter.ViewHolder vh = new ExportCharsAdapter.ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ExportCharsAdapter.ViewHolder holder, final int position) {

        // Reads the holder's current adapter position, the same position the listeners below use
        // when the row is clicked.
        holder.textView.setText(MainActivity.player.get(holder.getAdapterPosition()).getPlayerName());
        holder.checkBox.setChecked(checked.get(holder.getAdapterPosition()));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled itself by the time this runs, so its new state
                // is simply copied.
                checked.set(holder.getAdapterPosition(), holder.checkBox.isChecked());
            }
        });

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the name or the row background flip the checkbox by hand first, then
                // store the result the same way.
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

    public List<Character> getCheckedMods(){
        List<Character> mods = new ArrayList<>(MainActivity.player.size());

        // When the restored flags do not match the current player count, the whole player list
        // object is returned instead of a filtered copy.
        if (checked.size() != MainActivity.player.size()){
            return MainActivity.player;
        }

        for (int i = 0; i < MainActivity.player.size(); i++){
            if (checked.get(i)){
                mods.add(MainActivity.player.get(i));
            }
        }

        return mods;
    }

    @Override
    public int getItemCount() {
        return MainActivity.player.size();
    }

    public void onSaveInstanceState(Bundle bundle){
        //save which characters are checked
        boolean[] arrBool = new boolean[checked.size()];

        for (int i = 0; i < checked.size(); i++){
            arrBool[i] = checked.get(i);
        }

        // Stored under "exModBool", which onRestoreInstanceState reads back.
        bundle.putBooleanArray("exModBool", arrBool);
    }

    public void onRestoreInstanceState(Bundle bundle){
        //restore which characters are checked
        if (bundle != null && bundle.containsKey("exModBool")){
            boolean[] arrBool = bundle.getBooleanArray("exModBool");

            // The list is rebuilt at the saved length, so its size follows the saved state, not
            // the current player count.
            checked = new ArrayList<>(arrBool.length);

            for (int i = 0; i < arrBool.length; i++){
                checked.add(i, arrBool[i]);
            }

            //refresh the checkboxes with the restored state
            notifyDataSetChanged();
        }
    }
}
