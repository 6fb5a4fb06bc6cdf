/*
 * Builds one row per entry of the current player's resistance list, each with a label and a
 * four-choice spinner, and writes each spinner choice straight back into that list. Every lookup
 * goes through MainActivity.getCurrentPlayer() at bind or event time, and the adapter keeps no
 * copy of the data. The row count comes from the resistance list, while the labels come from the
 * attribute list.
 */
package com.briralix.ddcharactersheet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter listing the character's resistances, each with a spinner to choose
 * weak, normal, resists or nullifies.
 */

public class ModifyResistancesAdapter extends RecyclerView.Adapter<ModifyResistancesAdapter.ViewHolder> {
    /**
     * Used only to build each row's spinner ArrayAdapter; the row layout itself is inflated from
     * the parent's context.
     */
    private Context context;

    public ModifyResistancesAdapter(Context context) {
        this.context = context;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public Spinner spinner;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.element_set_textView);
            spinner = (Spinner) itemView.findViewById(R.id.element_set_spinner);
        }
    }

    @Override
    public ModifyResistancesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View exportSelect = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_set_weakness, parent, false);
        ViewHolder holder = new ViewHolder(exportSelect);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ModifyResistancesAdapter.ViewHolder holder, int position) {
        // The label is the attribute one past the row's index unless that index would reach the
        // resistance count, in which case the last attribute is shown. Example with 5 resistances:
        // rows 0 to 3 show attributes 1 to 4, and row 4 shows the final attribute.
        if(MainActivity.getCurrentPlayer().getResistances().size() > (holder.getAdapterPosition() + 1)){
            holder.textView.setText(MainActivity.getCurrentPlayer().getAttributes().get(holder.getAdapterPosition() + 1));
        }else{
            holder.textView.setText(MainActivity.getCurrentPlayer().getAttributes().get(MainActivity.getCurrentPlayer().getAttributes().size() -1));
        }

        List<String> spinnerItems = new ArrayList<>(Arrays.asList("Weak", "Normal", "Resists", "Nullifies"));
        ArrayAdapter spinAdapter = new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, spinnerItems);
        holder.spinner.setAdapter(spinAdapter);
        // Preselects using the stored value's ordinal as the spinner index, while the listener
        // below maps spinner indexes 0 to 3 to WEAK, NORMAL, RESIST and NULL in that order.
        holder.spinner.setSelection(MainActivity.getCurrentPlayer().getResistances().get(holder.getAdapterPosition()).ordinal());
        // Each bind installs a fresh listener, so a recycled holder does not keep writing for the
        // row it showed before. The position is read from holder.getAdapterPosition() when the
        // event fires rather than captured at bind.
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getAdapterPosition() returns NO_POSITION (-1) when the holder has no current
                // position; such events, and positions at or above the attribute count, change
                // nothing.
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < MainActivity.getCurrentPlayer().getAttributes().size()) {
                    switch (i) {
                        case 0:
                            MainActivity.getCurrentPlayer().getResistances().set(holder.getAdapterPosition(), Character.ResistWeak.WEAK);
                            break;
                        case 1:
                            MainActivity.getCurrentPlayer().getResistances().set(holder.getAdapterPosition(), Character.ResistWeak.NORMAL);
                            break;
                        case 2:
                            MainActivity.getCurrentPlayer().getResistances().set(holder.getAdapterPosition(), Character.ResistWeak.RESIST);
                            break;
                        case 3:
                            MainActivity.getCurrentPlayer().getResistances().set(holder.getAdapterPosition(), Character.ResistWeak.NULL);
                            break;
                        // With the four-item list this branch is unreachable, but any other index
                        // would store NORMAL.
                        default:
                            MainActivity.getCurrentPlayer().getResistances().set(holder.getAdapterPosition(), Character.ResistWeak.NORMAL);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return MainActivity.getCurrentPlayer().getResistances().size();
    }
}
