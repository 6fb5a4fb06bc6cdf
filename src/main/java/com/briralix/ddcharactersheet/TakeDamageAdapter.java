/*
 * Supplies the rows of the damage screen: one row per attribute of the current player, plus one
 * row for healing, each with an integer kept in values. Each ViewHolder's TextWatcher writes
 * parsed text back into values at the row it was last bound to, and TakeDamageActivity reads
 * getValues on confirm. getItemCount and the values list both use attributes + 1, so they stay the
 * same size only while the attribute count does not change.
 */
package com.briralix.ddcharactersheet;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TakeDamageAdapter extends RecyclerView.Adapter<TakeDamageAdapter.ViewHolder> {
    private List<Integer> values;
    public TakeDamageAdapter() {
        // The capacity argument does not set the size, so the loop adds the zeros that set and get
        // later rely on.
        values = new ArrayList<>(MainActivity.getCurrentPlayer().getAttributes().size() + 1);
        for (int i = 0; i < MainActivity.getCurrentPlayer().getAttributes().size() + 1; i++) {
            values.add(0);
        }
    }
    @Override
    public TakeDamageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_set_damage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TakeDamageAdapter.ViewHolder holder, int position) {
        // should be num of attributes + 1 for healing
        holder.csl.updatePosition(holder.getAdapterPosition());
        // Rows are labeled attribute 0, then "Healing", then attribute p - 1 for each row p from 2
        // on. With three attributes, the four rows read a0, Healing, a1, a2.
        if (holder.getAdapterPosition() == 0)
            holder.textView.setText(MainActivity.getCurrentPlayer().getAttributes().get(0));
        else if (holder.getAdapterPosition() == 1)
            holder.textView.setText("Healing");
        else
            holder.textView.setText(MainActivity.getCurrentPlayer().getAttributes().get(holder.getAdapterPosition() - 1));
        // A zero shows as an empty field, and the "0" hint stands in for it.
        holder.editText.setText(values.get(holder.getAdapterPosition()) == 0 ? "" : Integer.toString(values.get(holder.getAdapterPosition())));
        holder.editText.setHint("0");
    }

    @Override
    public int getItemCount() {
        return MainActivity.getCurrentPlayer().getAttributes().size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CustomDescriptionTextChangedListener csl;
        public TextView textView;
        public EditText editText;
        public ViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.element_damage_textView);
            editText = (EditText) view.findViewById(R.id.element_damage_editText);

            csl = new CustomDescriptionTextChangedListener();
            editText.addTextChangedListener(csl);
        }
    }
    /**
     * One watcher lives for each ViewHolder and follows it through recycling by way of
     * updatePosition.
     */
    private class CustomDescriptionTextChangedListener implements TextWatcher {
        private int position;
        private String lastItem;
        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                // Text that is not a valid int, such as a lone "-" during typing or a number past
                // Integer.MAX_VALUE, throws; the catch leaves the slot at its previous value.
                try {
                    int newValue = Integer.parseInt(s.toString());
                    values.set(position, Integer.valueOf(newValue));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // Clearing the field counts as zero.
                values.set(position, 0);
            }
        }
    }
    /**
     * Returns the live list, so later edits in the rows still show through this reference.
     */
    public List<Integer> getValues() {
        return values;
    }
    /**
     * Rebuilds the list at the current attribute count with every entry zero. It does not notify
     * the RecyclerView, so the caller must do that for the rows to redraw.
     */
    public void onDataSetChanged() {
        values = new ArrayList<>(MainActivity.getCurrentPlayer().getAttributes().size() + 1);
        for (int i = 0; i < MainActivity.getCurrentPlayer().getAttributes().size() + 1; i++) {
            values.add(0);
        }
    }
}
